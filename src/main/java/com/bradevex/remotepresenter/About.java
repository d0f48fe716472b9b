/*
 * Shows the about screen. It picks a layout by edition, builds a version line from the installed
 * package and the result of checkSerial, and shows the register button only when that check does
 * not return 1. The preferences read here are the ones the register dialog's listener later reads
 * through the preferences field.
 */
package com.bradevex.remotepresenter;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradevex.remotepresenter.util.DeviceUtils;
import com.bradevex.remotepresenter.util.Flags;

public class About extends BaseActivity {
	/**
	 * Read by AboutRegisterClickListener to prefill the serial number; it stays null until
	 * onCreate runs.
	 */
	SharedPreferences preferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Flags.compactEdition)
			setContentView(R.layout.about_jieti);
		else
			setContentView(R.layout.about);
		
		setTitle(R.string.About_Title);

		//获取配置信息
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		Button btnRegister = (Button)findViewById(R.id.btnRegister);
		if (btnRegister != null)
		{
			// Hidden first, so it becomes visible only in the branch where checkSerial does not
			// return 1; the listener is attached either way.
			btnRegister.setVisibility(View.GONE);
			btnRegister.setOnClickListener(new AboutRegisterClickListener(this));
		}
		
		try { 
			// The package name is fixed here, so a failed lookup jumps straight to the log and
			// leaves the version text unset.
			String verName = "\tVer " + this.getPackageManager().getPackageInfo("com.bradevex.remotepresenter", PackageManager.GET_CONFIGURATIONS).versionName;

			//检查版本
			if(DeviceUtils.checkSerial(this.getBaseContext()) == 1)
			{
				verName += "\t" + this.getBaseContext().getResources().getText(R.string.INFO_USER_REGISTER).toString();
			}
			else
			{
				verName += "\t" + this.getBaseContext().getResources().getText(R.string.INFO_USER_FREE_TRIAL).toString();
				
				//Amazon Version?
				if(Flags.amazonEdition)
					verName += " (Amazon)";
				
				//允许注册
				String deviceid = DeviceUtils.getDeviceSerial(this.getBaseContext());
				verName += "\n\t" + this.getBaseContext().getResources().getText(R.string.About_Input_DeviceID).toString() + deviceid; 
				
				if (btnRegister != null)
					btnRegister.setVisibility(View.VISIBLE);
			}

			TextView txtVersion = (TextView)findViewById(R.id.txtVersion);			
			if (txtVersion != null)
				txtVersion.setText(verName + "\n");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("RemotePresenter", "e=About::onCreate(): "+e.toString());
		}
		
		showAd();
	}
}
