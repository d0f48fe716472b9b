/*
 * Splash screen that starts a worker thread once its layout is set. The thread waits 200 ms and,
 * in state 0, makes sure a server port preference exists. It then sends the current state as the
 * what code of an empty message to SplashHandler.
 */
package com.bradevex.remotepresenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

public class Splash extends Activity implements Runnable {
	TextView dynamicInfoView = null;
	Thread loadThread = null;

	private Handler handler = new SplashHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.i("RemotePresenter", "Splash::onCreate()");

		try {
			//创建窗体，并初始化
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);

			TextView softInfoView = (TextView) findViewById(R.id.softinfo);
			softInfoView.setText(R.string.app_name);

			dynamicInfoView = (TextView) findViewById(R.id.dynamicinfo);
			dynamicInfoView.setText(R.string.Check_Version_Info);

			loadThread = new Thread(this);

			//开始线程
			state = 0;
			loadThread.start();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Read by the worker in run; it is set to 0 just before the thread starts.
	 */
	int state;

	// moves the splash to its next state, so the next run of the load thread reports it
	static void startLoading(Splash splash) {
		splash.state = 1;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(200);

			// Only state 0 does any work here; any other state goes straight to sending the
			// message.
			switch(state) {
			//检查默认端口
			case 0:
				//读取SharedPreferences，并修改
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();

				boolean changed = false;
				
				String serverIp = preferences.getString("server_ip", "");
				String serverPort = preferences.getString("server_port", "");

				// An empty string means no port was ever saved, so 63729 becomes the default; a
				// saved port is left unchanged.
				if(serverPort.length() == 0) {
					editor.putString("server_port", "63729");
					changed = true;
				}

				if(changed)	editor.commit();
				break;
			}

			//通知界面
			handler.sendEmptyMessage(state);
		} catch(InterruptedException e) {
			Log.i("RemotePresenter", "e=" + e.toString());
		}
	}
}
