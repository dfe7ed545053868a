/*
 * Text view whose three constructors each apply the typeface from the FontHelper singleton, so
 * instances made from XML or from code share one font.
 */
package eu.lorvaren.eatfit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.FontHelper;

/**
 * Text View set to Halvetica font 
 */
public class HalveticaTextView extends TextView {

	public HalveticaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		// Set after the super call, so it replaces any typeface applied from XML attributes or a
		// style.
		setTypeface(FontHelper.getInstance(context).getHalvetica());
	}

	public HalveticaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontHelper.getInstance(context).getHalvetica());
	}

	public HalveticaTextView(Context context) {
		super(context);
		setTypeface(FontHelper.getInstance(context).getHalvetica());
	}
	
	
	
	
}
