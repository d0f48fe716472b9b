package com.bradevex.remotepresenter;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Touch listener for compactImage that turns a touch inside it into a "C:" command of the touch
 * action and percentage coordinates.
 */
final class CompactTouchListener implements OnTouchListener {
	private final RemotePresenter presenter;

    CompactTouchListener(RemotePresenter presenter) {
		this.presenter = presenter;
    }

	@Override
	public final boolean onTouch(View arg0, MotionEvent ev) {
		int act = ev.getAction();		
        float left = 0, top = 0, right = 0, bottom = 0;
        float x = ev.getX(); 
        float y = ev.getY();       

		try {
			left = presenter.compactImage.getLeft();		        
			top = presenter.compactImage.getTop();
			right = presenter.compactImage.getRight();
			bottom = presenter.compactImage.getBottom();
			
	    	// Strict bounds, so touches on the border or outside compactImage send nothing.
	    	if (x > left && x < right && y > top && y < bottom) {
	    		x -= left;
	    		y -= top;
	    		// Converts to a whole percentage of the view size. Example: left 100, width 200, x
	    		// 150 gives 50 * 100 / 200 = 25.
	    		x *= 100;	        			
	       		x /= presenter.compactImage.getWidth();	        		

	       		y *= 100;	        			
		        y /= presenter.compactImage.getHeight();	        		
		    	StringBuilder builder = new StringBuilder("C:");
		    	builder.append(act).append(",").append((int)x).append(",").append((int)y);
				presenter.SendPptCommand(builder.toString());	        		
	    	}
		} catch (Exception e) {
			Log.e("RemotePresenter", "InitCompactModeDialog().onTouch():e=" + e.toString());
		}		
        
		// Always consumes the event, even when nothing was sent or an exception was logged.
		return true;
	}
}
