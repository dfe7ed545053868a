/*
 * One cell of the CustomSlider strip: the slider background drawable with its number in a text
 * view centered at the bottom, with font padding, view padding and extra line spacing removed.
 */
package eu.lorvaren.eatfit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.pridalin.eatfit.free.R;

public class SliderPart extends FrameLayout{

	public SliderPart(Context context, int number) {
		super(context);
		init(context, number);
	}
	public SliderPart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML constructor has no number argument, so such a cell always shows 1.
		init(context, 1);		
	}
	
	private void init(Context context, int number){
		setBackgroundResource(R.drawable.slider);
		TextView t = new TextView(context);
		t.setText(String.valueOf(number));		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;		
		t.setIncludeFontPadding(false);
		t.setPadding(0, 0, 0, 0);
		t.setLineSpacing(0, 1);
		addView(t, params);
	}

}
