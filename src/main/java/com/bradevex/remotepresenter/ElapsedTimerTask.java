/*
 * Posts message 1002 to the presenter's message handler on every timer tick, and the handler then
 * advances and shows the elapsed time.
 */
package com.bradevex.remotepresenter;

import android.os.Message;

import java.util.TimerTask;

final class ElapsedTimerTask extends TimerTask
{
  final ResponseHandler handler;

  ElapsedTimerTask(ResponseHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public final void run()
  {
    Message message = new Message();
    message.what = 1002;
    this.handler.presenter.messageHandler.sendMessage(message);
  }
}
