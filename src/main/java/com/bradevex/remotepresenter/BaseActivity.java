/*
 * Base for the app's ad-capable activities. Each instance adds itself to a shared static list when
 * constructed and removes itself on destroy, so exitApp can finish every one still listed before
 * it ends the process. It also offers a yes/no exit dialog and, for any edition other than 1,
 * inserts an AdView banner into the adLayout container.
 */
package com.bradevex.remotepresenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.LinearLayout;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity implements AdViewInterface {
	/**
	 * Raw static list shared by all subclasses; an entry stays from construction until onDestroy.
	 */
	static List activities = new ArrayList();  
  
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		activities.remove(this);  
	}  
  
	public BaseActivity() {  
		activities.add(this);  
	}  
	
	//关闭所有窗体并退出程序
	static void exitApp() {
		try {
			// Any exception while finishing is logged, and the process still exits.
			for (Activity activity : (List<Activity>) activities) {
				if (!activity.isFinishing())
					activity.finish();
			}
		} catch(Exception e) {
			Log.e("RemotePresenter", "BaseActivity::exitApp():e=" + e.toString());
		}
		System.exit(0);
	}
	
	public final void showExitDialog() {
		//弹出退出对话框		
		try {
			new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.Exit_Info).setMessage(R.string.Exit_Content).setIcon(R.drawable.help).setPositiveButton(R.string.Bradevex_Yes, new ExitYesClickListener(this)).setNegativeButton(R.string.Bradevex_No, new ExitNoClickListener(this)).create().show();
		} catch(Exception e) {
			Log.e("RemotePresenter", "BaseActivity::showExitDialog():e=" + e.toString());
		}
	}
	
	protected final void showAd() {
		try {
			//注册版，不显示广告
			int edition = ((RemotePresenterApp)getApplication()).getEdition();
			// The app object keeps 1 when its own check throws, so no ad is added in that case.
			if(edition != 1)
			{
				LinearLayout layout = (LinearLayout)this.findViewById(R.id.adLayout);
				if(layout != null)
				{
					AdViewLayout adViewLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
					adViewLayout.setAdViewInterface(this);
					layout.addView(adViewLayout);
					layout.invalidate();
				}
			}
		} catch(Exception e) {
			Log.e("RemotePresenter", "BaseActivity::setAdvertise():e=" + e.toString());
		}
	}

	@Override
	public void onClickAd() {}

	@Override
	public void onDisplayAd() {}
}
