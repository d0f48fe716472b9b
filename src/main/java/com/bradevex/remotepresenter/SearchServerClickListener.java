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
    Setting.access$700(this.setting);
    this.setting.searchThread = new Thread(this.setting.searchRunnable);
    this.setting.searchThread.start();
  }
}
