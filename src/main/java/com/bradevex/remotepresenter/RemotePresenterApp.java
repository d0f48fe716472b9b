/*
 * Application object that decides the edition once at startup from DeviceUtils.checkSerial and
 * exposes it to activities; BaseActivity uses it to decide whether to show ads.
 */
package com.bradevex.remotepresenter;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.bradevex.remotepresenter.util.DeviceUtils;

public class RemotePresenterApp extends Application {
	
	/**
	 * Static and null here; nothing in this class assigns it.
	 */
	public static Handler handler = null;	

	//1: 已注册
	private int edition = 1;

	public final int getEdition() {
		return edition;
	}

	public final void setEdition(int edition) {
		this.edition = edition;
	}

	@Override
    public void onCreate() {  
		Log.i("RemotePresenter", "RemotePresenterApp::onCreate()");
         try {  
            // If super.onCreate or the check throws, edition keeps its default of 1.
            super.onCreate();
            
    		//检查版本
    		edition = DeviceUtils.checkSerial(this.getBaseContext());
         }   catch (Exception e) {  
             e.printStackTrace();  
         }  
    } 
	
	@Override
    public void onTerminate()   
    {
		Log.i("RemotePresenter", "RemotePresenterApp::onTerminate()");
		super.onTerminate();
    }  
 
}
