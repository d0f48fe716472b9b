/*
 * Mail feedback screen with two modes chosen by the FeedbackType extra. A value of 2 sets up a
 * registration request, prefilled with the device id from the DevId extra; any other value sets up
 * a plain feedback form. It sets the title, tip text and mail subject for each mode and hands the
 * send and cancel buttons to their listeners. When request code 2 returns RESULT_OK, it shows a
 * success toast.
 */
package com.bradevex.remotepresenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevex.remotepresenter.util.Flags;

public class Feedback extends BaseActivity {	
	
	EditText contentField = null;
	private TextView tipView = null;
	
	/**
	 * 1 means plain feedback and 2 a registration request; it stays 1 when the intent carries no
	 * extras.
	 */
	int feedbackType = 1;
	String subject = "";
	
	private View.OnClickListener sendListener = new SendFeedbackClickListener(this);
	private View.OnClickListener cancelListener = new CancelFeedbackClickListener(this);
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if(requestCode == 2 && resultCode == RESULT_OK)
    	{
    		Toast.makeText(this, this.getBaseContext().getResources().getText(R.string.SENDMAIL_SUCCESSFUL).toString(), Toast.LENGTH_LONG).show();    		
    	}
    }	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		
		// get views
		try 
		{
			contentField = (EditText)findViewById(R.id.edContent);
			tipView = (TextView)findViewById(R.id.txtFeedbackTip);
			
			Button sendButton = (Button)findViewById(R.id.btnSend);
			sendButton.setOnClickListener(sendListener);
			
			Button cancelButton = (Button)findViewById(R.id.btnCancelFeedback);
			cancelButton.setOnClickListener(cancelListener);
			
			Bundle bundle = this.getIntent().getExtras();
			// getInt yields 0 when the key is missing, and 0 also takes the plain feedback branch.
			if(bundle != null)
				feedbackType = bundle.getInt("FeedbackType");//Feedback or Register

			if(feedbackType == 2) 
			{
				setTitle(R.string.About_Register);
				
				if(Flags.compactEdition)
					tipView.setText(R.string.Tip_Feedback_Register_Jieti);
				else
					tipView.setText(R.string.Tip_Feedback_Register);
				
				//邮件主题
				subject = this.getBaseContext().getResources().getText(R.string.Feedback_Subject_Register).toString();
				if(bundle != null)
				{
					String devId = bundle.getString("DevId");
					String strDev = this.getBaseContext().getResources().getText(R.string.About_Input_DeviceID).toString();			
					contentField.setText(strDev+devId);
				}
			}
			else 
			{
				setTitle(R.string.Feedback_Title);
				tipView.setText(R.string.Tip_Feedback_Basic);
				//邮件主题
				subject = this.getBaseContext().getResources().getText(R.string.Feedback_Subject_Basic).toString();
			}
		} 
		catch (Exception e) 
		{
			// A failed lookup stops the remaining setup, but showAd below still runs.
			Log.e("RemotePresenter", "Feedback::onCreate():e="+e.toString());
		}
		
		showAd();
	}

}
