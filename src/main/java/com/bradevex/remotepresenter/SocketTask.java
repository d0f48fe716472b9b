/*
 * Opens the server socket through the presenter and then, every 250 ms, reads one line and posts
 * each non-empty line to the message handler as message 1001. A null line or a read error becomes
 * CLOSE, which is posted like any other line, marks the presenter disconnected and ends the loop.
 */
package com.bradevex.remotepresenter;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

final class SocketTask extends AsyncTask
{
  final RemotePresenter presenter;

  SocketTask(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  // Reads server lines and hands them to the message handler until the server closes.
  private Object readSocketLoop()
  {
    RemotePresenter.openSocket(this.presenter);
    try
    {
      // Reading continues only while reader is set; if it is null after openSocket, nothing is
      // read and the task ends.
      while (this.presenter.reader != null)
      {
        Thread.sleep(250L);
        // Starts empty, so a timeout or an IOException after cancellation leaves nothing to post.
        String line = "";
        try
        {
          line = this.presenter.reader.readLine();
        }
        catch (SocketTimeoutException e)
        {
          // No line within the read timeout leaves the line empty; it is read again on the next pass.
        }
        catch (IOException e)
        {
          // A broken connection is handled as the server closing it, unless closeSocket cancelled
          // this task first.
          if (!isCancelled())
            line = null;
        }
        if (line == null)
          line = "CLOSE";
        if (line.length() > 0)
        {
          Message message = new Message();
          message.what = 1001;
          message.obj = line;
          this.presenter.messageHandler.sendMessage(message);
          // CLOSE is posted first so the handler runs its close handling, and only then does this
          // task stop reading.
          if (line.equals("CLOSE"))
          {
            Log.i("RemotePresenter", "socketTask: Closed in server side.");
            RemotePresenter.markDisconnected(this.presenter);
            break;
          }
        }
      }
    }
    catch (NullPointerException e)
    {
      // A NullPointerException, such as reader becoming null between the loop check and readLine,
      // is handled as a lost connection.
      RemotePresenter.markDisconnected(this.presenter);
      Log.e("RemotePresenter", "socketTask: e1=" + e.toString());
    }
    catch (InterruptedException e)
    {
      Log.e("RemotePresenter", "socketTask: e2=" + e.toString());
    }
    catch (Exception e)
    {
      Log.e("RemotePresenter", "socketTask: e4=" + e.toString());
    }
    return 0;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return readSocketLoop();
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
