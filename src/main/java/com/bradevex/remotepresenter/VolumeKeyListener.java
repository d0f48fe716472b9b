/*
 * Lets the volume keys page through the slides while the dialog it is attached to has focus, by
 * sending the P and N commands.
 */
package com.bradevex.remotepresenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class VolumeKeyListener
  implements DialogInterface.OnKeyListener
{
  final RemotePresenter presenter;

  VolumeKeyListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  // Volume up goes back one slide, volume down goes forward one slide.
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    int action = event.getAction();
    boolean handled;
    switch (event.getKeyCode())
    {
    case KeyEvent.KEYCODE_VOLUME_UP:
      // Only key-down sends a command, so one press moves one slide; both down and up return true,
      // so the key event is consumed.
      if (action == KeyEvent.ACTION_DOWN)
        this.presenter.SendPptCommand("P");
      handled = true;
      break;
    case KeyEvent.KEYCODE_VOLUME_DOWN:
      if (action == KeyEvent.ACTION_DOWN)
        this.presenter.SendPptCommand("N");
      handled = true;
      break;
    default:
      // All other keys return false and keep their normal handling.
      handled = false;
    }
    return handled;
  }
}
