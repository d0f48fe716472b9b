/*
 * Vibrates and then opens the settings screen, expecting a result under request code 1; in debug
 * builds it shows the debug dialog instead.
 */
package com.bradevex.remotepresenter;

import android.content.Intent;
import android.view.View;

import com.bradevex.remotepresenter.util.Flags;

final class SettingClickListener
  implements View.OnClickListener
{
  final RemotePresenter presenter;

  SettingClickListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void onClick(View view)
  {
    this.presenter.vibrate();
    if (Flags.debug)
    {
      RemotePresenter.showDebugDialog(this.presenter);
      return;
    }
    // Only connection type 2 closes the socket here; other types keep their connection while the
    // settings are shown.
    if (this.presenter.connectionType == 2)
      this.presenter.closeSocket();
    Intent intent = new Intent().setClass(this.presenter, Setting.class);
    this.presenter.startActivityForResult(intent, 1);
  }
}
