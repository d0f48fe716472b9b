/*
 * Sends the "P" command through the presenter's SendPptCommand each time the bound view is
 * clicked.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class PreviousClickListener
  implements View.OnClickListener
{
  final RemotePresenter presenter;

  PreviousClickListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void onClick(View view)
  {
    this.presenter.SendPptCommand("P");
  }
}
