/*
 * Drains the presenter's shared commandQueue to its writer on a background thread, checking every
 * 50 ms and sending only the head entry on each pass. A write error reported by checkError marks
 * the presenter disconnected and ends the loop, and any exception also ends it.
 */
package com.bradevex.remotepresenter;

import android.os.AsyncTask;
import android.util.Log;

final class CommandTask extends AsyncTask
{
  final RemotePresenter presenter;

  CommandTask(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  // Sends queued commands to the server one at a time until the output fails.
  private Object runCommandLoop()
  {
    try
    {
      while (true)
      {
        Thread.sleep(50L);
        // Both a writer and a queued entry are required; while writer is null, entries stay queued
        // and are sent once a writer is set.
        if ((this.presenter.writer != null) && (this.presenter.commandQueue.size() > 0))
        {
          this.presenter.writer.write((String)this.presenter.commandQueue.get(0));
          // The entry is removed after the write, so it leaves the queue even when checkError then
          // reports a failure.
          this.presenter.commandQueue.remove(0);
          if (this.presenter.writer.checkError())
          {
            Log.e("RemotePresenter", "commandTask: Output error!");
            RemotePresenter.markDisconnected(this.presenter);
            Log.e("RemotePresenter", "commandTask: Output is null!");
            break;
          }
        }
      }
    }
    catch (NullPointerException e)
    {
      // A NullPointerException, such as writer becoming null between the check and the write, is
      // handled as a lost connection.
      RemotePresenter.markDisconnected(this.presenter);
      Log.e("RemotePresenter", "commandTask: e1=" + e.toString());
    }
    catch (InterruptedException e)
    {
      Log.e("RemotePresenter", "commandTask: e2=" + e.toString());
    }
    catch (Exception e)
    {
      Log.e("RemotePresenter", "commandTask: e3=" + e.toString());
    }
    // The returned value carries no meaning; doInBackground only passes it on.
    return 0;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return runCommandLoop();
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
