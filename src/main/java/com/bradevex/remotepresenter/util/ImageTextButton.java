/*
 * Compound view that inflates image_text_button into itself and keeps references to its icon and
 * label views. The only constructor takes an AttributeSet, as used when inflating from XML.
 */
package com.bradevex.remotepresenter.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevex.remotepresenter.R;

public class ImageTextButton extends LinearLayout {
	
	private ImageView iconView;
	private TextView labelView;
	
	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflator = LayoutInflater.from(context);
		inflator.inflate(R.layout.image_text_button, this, true);
		
		iconView = (ImageView) findViewById(R.id.btnIcon);
	    labelView = (TextView) findViewById(R.id.btnLabel);
	}
}
