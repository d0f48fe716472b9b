/*
 * Receives Bluetooth discovery broadcasts for the settings screen. For each device found, a
 * separate thread attempts an RFCOMM connection and, only if it succeeds, adds a map with id,
 * icon, name and address to the setting's newServers and posts message 0 to searchHandler. When
 * discovery finishes, message 1 is posted instead. In debug builds the connection attempt is
 * skipped, so every device found is listed.
 */
package com.bradevex.remotepresenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bradevex.remotepresenter.util.Flags;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class ServerBluetoothReceiver extends BroadcastReceiver
{
  final Setting setting;

  ServerBluetoothReceiver(Setting setting)
  {
    this.setting = setting;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (BluetoothDevice.ACTION_FOUND.equals(action))
    {
      final BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      Log.v("RemotePresenter", "Found bluetooth device: " + device.getName() + "::" + device.getAddress());
      // The RFCOMM probe blocks, so it runs on its own thread, not on the main thread.
      new Thread()
      {
        @Override
        public void run()
        {
          // Declared outside the try so that the IOException path can close a socket whose connect
          // failed.
          BluetoothSocket socket = null;
          try
          {
            // Probe the serial port service before listing the device.
            if (!Flags.debug)
            {
              socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
              socket.connect();
            }
            Map server = new HashMap();
            // The id continues after the entries already in both lists; with 2 bluetoothServers
            // and 1 entry in newServers, the new server gets id 3.
            server.put("id", setting.bluetoothServers.size() + setting.newServers.size());
            server.put("icon", R.drawable.server);
            server.put("name", device.getName());
            server.put("address", device.getAddress());
            setting.newServers.add(server);
            // Message 0 tells searchHandler that newServers has gained an entry.
            setting.searchHandler.sendEmptyMessage(0);
            // The socket serves only as a probe and is closed once the device has been listed.
            if (socket != null)
              socket.close();
            return;
          }
          catch (IOException e)
          {
            // A failed connect means the device is not listed; errors while closing are ignored
            // because the device is dropped anyway.
            try
            {
              if (socket != null)
                socket.close();
            }
            catch (IOException e2)
            {
            }
            Log.e("RemotePresenter", "BroadcastReceiver: e1:(" + device.getName() + ")=" + e.toString());
            return;
          }
          catch (SecurityException e)
          {
            e.printStackTrace();
            return;
          }
          catch (IllegalArgumentException e)
          {
            e.printStackTrace();
            return;
          }
        }
      }.start();
      return;
    }
    if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
    {
      // Message 1 is posted when discovery ends, even if probe threads are still running and may
      // add servers afterwards.
      this.setting.searchHandler.sendEmptyMessage(1);
      if (Flags.debug)
        Toast.makeText(this.setting.getApplicationContext(), "Search bluetooth device finished.", Toast.LENGTH_LONG).show();
    }
  }
}
