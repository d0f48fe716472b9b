/*
 * Sends the "N" command through the presenter's SendPptCommand each time the bound view is
 * clicked.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class NextClickListener
  implements View.OnClickListener
{
  final RemotePresenter presenter;

  NextClickListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void onClick(View view)
  {
    this.presenter.SendPptCommand("N");
  }
}
