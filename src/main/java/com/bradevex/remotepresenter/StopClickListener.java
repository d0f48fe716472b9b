/*
 * Sends the "S" command through the presenter's SendPptCommand each time the bound view is
 * clicked.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class StopClickListener
  implements View.OnClickListener
{
  final RemotePresenter presenter;

  StopClickListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void onClick(View view)
  {
    this.presenter.SendPptCommand("S");
  }
}
