/*
 * Opens the About screen when the bound view is clicked, calling the presenter's vibrate first and
 * then starting that activity from the presenter.
 */
package com.bradevex.remotepresenter;

import android.content.Intent;
import android.view.View;

final class AboutClickListener
  implements View.OnClickListener
{
  final RemotePresenter presenter;

  AboutClickListener(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public final void onClick(View view)
  {
    this.presenter.vibrate();
    this.presenter.startActivity(new Intent().setClass(this.presenter, About.class));
  }
}
