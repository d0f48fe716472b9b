/*
 * Shows the server dialog and then starts a new thread from the setting's searchRunnable; a new
 * Thread is built on each click because a started Thread cannot be restarted.
 */
package com.bradevex.remotepresenter;

import android.view.View;

final class SearchServerClickListener
  implements View.OnClickListener
{
  final Setting setting;

  SearchServerClickListener(Setting setting)
  {
    this.setting = setting;
  }

  @Override
  public final void onClick(View view)
  {
    this.setting.displayServerDialog();
    this.setting.searchThread = new Thread(this.setting.searchRunnable);
    this.setting.searchThread.start();
  }
}
