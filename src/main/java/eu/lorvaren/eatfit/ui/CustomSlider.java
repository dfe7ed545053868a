/*
 * Horizontal number picker: a strip of SliderPart cells, one per value from min up to but not
 * including max in steps of progress, scrolls inside a CustomHorizontalScrollview, and the value
 * is read at the view's horizontal center. Bounds come from XML attributes or from
 * setVisibleParams, which rebuilds the strip. move scrolls to a value, getNumber reads it back,
 * and onTouch, called by the scroll view on finger up, snaps to a half-cell grid. All three use
 * the first cell's width, so the strip needs at least one cell and a finished layout.
 */
package eu.lorvaren.eatfit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.pridalin.eatfit.free.R;

public class CustomSlider extends FrameLayout implements View.OnTouchListener{
	private static final String LOG = "CustomSlider";
	private static final int BLUE_WIDTH = 5;
	private LinearLayout layoutContent;
	private CustomHorizontalScrollview scroll;
	private int min = 0;
	/**
	 * With these defaults the strip has ten cells labeled 0 to 9.
	 */
	private int max = 10;
	private int progress = 1;
	
	public CustomSlider(Context context) {
		super(context);
		init(context, null);
	}
	public CustomSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public CustomSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}	
	
	private void init(Context context, AttributeSet attrs){		
		if(attrs != null){
			final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomSlider);
			int indexes = attributes.getIndexCount();
			for(int i = 0;i<indexes;i++){
				int attr = attributes.getIndex(i);
				// Only attributes set in XML are visited, so unset ones keep the field defaults
				// above.
				switch(attr){	
				case R.styleable.CustomSlider_min:
					min = attributes.getInt(attr, 0);
					break;
				case R.styleable.CustomSlider_max:
					max = attributes.getInt(attr, 0);
					break;
				case R.styleable.CustomSlider_progress:
					progress = attributes.getInt(attr, 0);
					break;
				default:
					break;
				}
			}
					
			// The TypedArray goes back to the system here and must not be read afterwards.
			attributes.recycle();
		}
		setBackgroundResource(R.drawable.slider_background);
		LayoutParams param = new LayoutParams(BLUE_WIDTH*2, 40);
		param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		scroll = (CustomHorizontalScrollview) inflate(context,R.layout.slider_scroll, null);				
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// findViewById searches this view's children, so scrollMain is found only after the
		// inflated scroll view has been added.
		layoutContent = (LinearLayout) findViewById(R.id.scrollMain);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		// The loop ends only for a positive progress; with min 2, max 8 and progress 2 it adds
		// cells 2, 4 and 6.
		for(int i = min;i<max;i+=progress)				
			layoutContent.addView(new SliderPart(context, i), params);
	}
	
	public double getNumber(){
		int width = layoutContent.getChildAt(0).getWidth();
		int scrollWidth = scroll.getWidth();
		int x = scroll.getScrollX();			
		// Turns the scroll offset into cell widths from the first cell's center to the view
		// center, times progress; e.g. cell width 100, view width 300, scrollX 250, progress 1 and
		// min 0 give (250 + 150 - 50) / 100 = 3.5.
		double calcPosition = (x + scrollWidth/2.0 - width/2.0) * progress/width;		
		calcPosition += min;
		double returnPosition = Math.round(calcPosition);
		// With step 1 the value is rounded to halves: 3.2 stays 3, 3.4 becomes 3.5, and 3.7 rounds
		// to 4, then drops to 3.5; other steps return whole numbers only.
		if(progress == 1){
			double checkProgress = (calcPosition - returnPosition);
			if(checkProgress < -0.25)
				returnPosition -= 0.5;
			else if(checkProgress > 0.25)
				returnPosition += 0.5;
		}
		return returnPosition;
	}
	public void setVisibleParams(int min, int max, int progress){
		this.min = min;
		this.max = max;
		this.progress = progress;
		// Old cells go first so the strip holds only the new range; the scroll position is left as
		// it is.
		layoutContent.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		for(int i = min;i<max;i+=progress)				
			layoutContent.addView(new SliderPart(getContext(), i), params);
		
	}
	public void move(double number){
		int width = layoutContent.getChildAt(0).getWidth();
		// Inverse of getNumber: with cell width 100, view width 300, min 0 and progress 1, number
		// 3.5 gives 350 + 50 - 150 = 250.
		double scrollX = width*(number - min)/progress + width/2.0 - scroll.getWidth()/2.0;
		int x = (int)scrollX;
		scroll.scrollTo(x, 0);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		    final int scrollX = scroll.getScrollX();
		    // Half a cell width is the snap spacing, matching the half steps that getNumber
		    // returns for step 1.
		    int width = layoutContent.getChildAt(0).getWidth()/2;		    
		    // The grid offset is where a cell center or edge sits under the view center, modulo
		    // half a cell; e.g. cell 100 and view 330 give (50 - 30 / 2) % 50 = 35.
		    int last = (width - scroll.getWidth() % layoutContent.getChildAt(0).getWidth()/2) % width;
		    int row = scrollX % width;
		    if(row != last){
		        int shift = last - row;
		        // Takes the shorter way to the grid: with width 50 and row 0, a shift of 35
		        // becomes -15, so scrollX 250 goes to 235, which getNumber reads as 3.5.
		        if(shift > width/2) shift -= width;
		        else if(shift < -width/2) shift += width;
		        final int newX = scrollX + shift;//snap to the nearest part
		        // Posting runs the smooth scroll after the scroll view's own handling of this up
		        // event, which follows this call in its onTouchEvent.
		        scroll.post(new Runnable() {
		            @Override
		            public void run() {
		                scroll.smoothScrollTo(newX, 0);
		            }
		        });
		    }
		// Reports the event as not consumed; CustomHorizontalScrollview ignores the result.
		return false;
	}

}
