/*
 * Opens the registration dialog from the about screen, prefilled with any saved serial number, and
 * wires its two buttons to the OK and apply listeners.
 */
package com.bradevex.remotepresenter;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevex.remotepresenter.util.Flags;

final class AboutRegisterClickListener implements View.OnClickListener {
	/**
	 * The owning activity; it gives the dialog its context and supplies the preferences.
	 */
	final About about;
	
	AboutRegisterClickListener(About about) {
		this.about = about;
	}

	@Override
	public final void onClick(View v) 
	{
		//弹出注册对话框
		final Dialog dlgRegister = new Dialog(about);
		dlgRegister.setContentView(R.layout.registerdialog);	
		dlgRegister.setTitle(R.string.About_Register);	
		dlgRegister.setCancelable(true);
		dlgRegister.setCanceledOnTouchOutside(true);
		
		TextView txtRegisterTip = (TextView) dlgRegister.findViewById(R.id.txtRegisterTip);
		EditText edSerialNo = (EditText)dlgRegister.findViewById(R.id.edSerialNo);
		// preferences is null until About.onCreate has run; otherwise the value saved under
		// serial_no, or an empty string, fills the field.
		if (about.preferences != null)
			edSerialNo.setText(about.preferences.getString("serial_no", ""));
		Button btnConnect = (Button)dlgRegister.findViewById(R.id.btnRegisterOK);
		Button btnGetSerialNo = (Button)dlgRegister.findViewById(R.id.btnRegisterApply);
		
		//如果是Amazon版本
		if(Flags.amazonEdition)
		{
			// In the amazonEdition build the apply button is relabelled as cancel, but it keeps
			// the same RegisterApplyClickListener.
			btnGetSerialNo.setText(R.string.Bradevex_Cancel);
		}

		dlgRegister.show();

		//处理确定
		btnConnect.setOnClickListener(new RegisterOkClickListener(about, edSerialNo, txtRegisterTip));

		//处理注册
		btnGetSerialNo.setOnClickListener(new RegisterApplyClickListener(about, dlgRegister));
	}

}
