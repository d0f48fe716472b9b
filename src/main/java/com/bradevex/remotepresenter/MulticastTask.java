/*
 * Creates the presenter's multicastReceiver and then, every 50 ms, receives one packet and prints
 * its data to standard output. Any exception, including one thrown while creating the receiver, is
 * logged and ends the task.
 */
package com.bradevex.remotepresenter;

import android.os.AsyncTask;
import android.util.Log;

import com.bradevex.remotepresenter.net.MulticastReceiver;

import java.net.DatagramPacket;

final class MulticastTask extends AsyncTask
{
  /**
   * No constructor sets this field, so it must be assigned before the task runs; otherwise the
   * first access throws and the task ends at once.
   */
  RemotePresenter presenter;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return runMulticastLoop();
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }

  private Object runMulticastLoop()
  {
    try
    {
      this.presenter.multicastReceiver = new MulticastReceiver();
      while (true)
      {
        Thread.sleep(50L);
        DatagramPacket packet = this.presenter.multicastReceiver.receive();
        String text = new String(packet.getData());
        System.out.println(text);
      }
    }
    catch (Exception e)
    {
      Log.e("RemotePresenter", "MulticastTask: e=" + e.toString());
      return 0;
    }
  }
}
