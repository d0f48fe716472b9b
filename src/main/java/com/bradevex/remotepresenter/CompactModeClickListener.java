/*
 * Click handler that vibrates for feedback and then hands its stored presenter to the static
 * helper that shows the compact dialog.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class CompactModeClickListener
  implements View.OnClickListener
{
  final RemotePresenter presenter;

  CompactModeClickListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void onClick(View view)
  {
    this.presenter.vibrate();
    RemotePresenter.showCompactDialog(this.presenter);
  }
}
