/*
 * Horizontal scroll view that takes every touch sequence for itself and stops ancestors from
 * taking over a drag. When the finger lifts and the direct parent is a CustomSlider, it passes the
 * up event to that slider's onTouch.
 */
package eu.lorvaren.eatfit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollview extends HorizontalScrollView{
	private static final String LOG = "CustomHorizontalScrollview";

	public CustomHorizontalScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public CustomHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public CustomHorizontalScrollview(Context context) {
		super(context);		
	}
	 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {		
		// Returning true intercepts every event, so child views never receive touches and
		// onTouchEvent below handles them all.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {	
			// On move, the request passes up the parent chain, so e.g. an enclosing vertical
			// scroll view cannot take over a horizontal drag.
			if(ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null){
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			else if(ev.getAction() == MotionEvent.ACTION_UP && getParent() instanceof CustomSlider)
				((CustomSlider)getParent()).onTouch(this, ev);
		// The super call runs for every action, so normal scrolling and flinging still work.
		return super.onTouchEvent(ev);
	}

}
