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
    case 24:
      if (action == 0)
        this.presenter.SendPptCommand("P");
      handled = true;
      break;
    case 25:
      if (action == 0)
        this.presenter.SendPptCommand("N");
      handled = true;
      break;
    default:
      handled = false;
    }
    return handled;
  }
}
