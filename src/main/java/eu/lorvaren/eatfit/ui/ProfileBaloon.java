/*
 * Builds in code a vertical day badge: a short weekday name on top, a 50 dp square frame in the
 * middle that stacks an image and a hidden weight label, and a day.month date below. Callers fill
 * it through setDates, setPast, setBackground and setWeight, and setWeight with showWeight true
 * shows the label and hides the image. When animation is enabled, startAnimate rotates the frame
 * from 0 to 90 degrees and gives the frame, both children and the label's visibility to a
 * DisplayNextView listener.
 */
package eu.lorvaren.eatfit.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.ui.animation.DisplayNextView;
import eu.lorvaren.eatfit.ui.animation.Flip3dAnimation;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import net.pridalin.eatfit.free.R;

public class ProfileBaloon extends RelativeLayout {
	private static final String LOG = "ProfileBaloon";
	private TextView timeDay, timeMonth, dayWeight;
	private ImageView dayImage;
	private FrameLayout dayContent;
	private boolean animationEnabled;
	private DecimalFormat format = new DecimalFormat("#.#");
	
	public ProfileBaloon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		init(context);
	}

	public ProfileBaloon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProfileBaloon(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
	    timeDay = new TextView(context);
	    // The ids 101, 102 and 103 let the RelativeLayout BELOW rules point at sibling views, so
	    // they must differ from each other within this layout.
	    timeDay.setId(101);
	    params.addRule(ALIGN_PARENT_TOP, TRUE);
	    params.addRule(CENTER_HORIZONTAL, TRUE);
	    timeDay.setTextSize(12);
	    addView(timeDay, params);
	    dayContent = new FrameLayout(context);
	    dayContent.setId(102);
	    // Converts 50 dp to pixels for the current screen, e.g. 100 px at density 2.
	    int eyeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
	    LayoutParams params1 = new LayoutParams(eyeSize, eyeSize);
	    params1.addRule(CENTER_HORIZONTAL, TRUE);
	    params1.addRule(BELOW, timeDay.getId());
	  	addView(dayContent, params1);
	  	// One params object serves both the image and the weight label, so both are centered on
	  	// top of each other in the frame.
	  	FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	  fParams.gravity = Gravity.CENTER;	
	  	dayImage = new ImageView(context);
	  	dayContent.addView(dayImage, fParams);
	    dayWeight = new TextView(context);
	    dayWeight.setTextSize(16);
	    dayWeight.setTextColor(Color.WHITE);
	    dayWeight.setGravity(Gravity.CENTER);
	    // The label starts invisible so the image shows until setWeight with showWeight true swaps
	    // them.
	    dayWeight.setVisibility(INVISIBLE);
	    dayContent.addView(dayWeight, fParams);
	    timeMonth = new TextView(context);
	    timeMonth.setId(103);
	    RelativeLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
	    params2.addRule(CENTER_HORIZONTAL, TRUE);
	    params2.addRule(BELOW, dayContent.getId());
	    timeMonth.setTextSize(12);
	    addView(timeMonth, params2);
	}
		
	
	public void setBackground(int resId){
		dayContent.setBackgroundResource(resId);
		
	}
	
	public void setWeight(double weight, boolean us){
		// -1 means no weight: the label's text and size are left as they were.
		if(weight != -1){
			// The "#.#" pattern keeps at most one decimal, e.g. 72.46 gives "72.5" and 80.0 gives
			// "80", then "lbs" or "kg" is appended.
			StringBuilder text = new StringBuilder(format.format(weight));
			if(us)
				text.append("lbs");
			else
				text.append("kg");				
			dayWeight.setText(text.toString());
			// Values above 99.5 with a fraction get the smaller size, e.g. 105.5 shows at 12 while
			// 105.0 and 99.5 stay at 16.
			if(weight > 99.5 && (weight % 1.0 != 0))
				dayWeight.setTextSize(12);
			else
				dayWeight.setTextSize(16);
		}
	}
	
	public void setWeight(double weight, boolean us, boolean showWeight){
		// With showWeight false the visibility of the label and image is not touched.
		setWeight(weight, us);	
		if(showWeight){
			dayWeight.setVisibility(VISIBLE);
			dayImage.setVisibility(INVISIBLE);
		}
		
	}
	
	public String getWeightText(){
		return dayWeight.getText().toString();
	}
	
	public void startAnimate(){	
		// Does nothing unless enableAnimation(true) was called, since the field starts false.
		if(animationEnabled){
		      // Find the center of the content
		      final float centerX = dayContent.getWidth() / 2.0f;
		      // Width and height are 0 before layout, which would put the rotation pivot at the
		      // frame's corner.
		      final float centerY = dayContent.getHeight() / 2.0f;

		      // Create a new 3D rotation with the supplied parameter
		      // The animation listener is used to trigger the next animation
		      final Flip3dAnimation rotation =  new Flip3dAnimation(0, 90, centerX, centerY);
		      rotation.setDuration(500);
		      // fillAfter keeps the frame at its 90 degree end state once the rotation finishes.
		      rotation.setFillAfter(true);
		      rotation.setInterpolator(new AccelerateInterpolator());		      
		      // The label's visibility is read before the rotation starts and passed to the
		      // listener with the frame and both children.
		      rotation.setAnimationListener(new DisplayNextView(dayWeight.getVisibility() == VISIBLE, dayContent, dayWeight, dayImage));
		      dayContent.startAnimation(rotation);
		}
	}
	public void enableAnimation(boolean enable){
		this.animationEnabled = enable;
	}
	
	public void setPast(boolean past){
		// Resource id 0 clears the image, so days not in the past show no picture.
		if(past)
			dayImage.setImageResource(R.drawable.profile_day_image);
		else
			dayImage.setImageResource(0);
	}
		
	
	public void setDates(Calendar cal){		
		String dayName = cal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault());
		// The day has no padding and the month is padded to two digits after adding 1, since
		// Calendar months start at 0; 5 March gives "5.03".
		String dayMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "." + String.format("%02d", cal.get(Calendar.MONTH) + 1);	
		ZLog.e(LOG, "date: " + dayMonth);
		timeDay.setText(dayName);
		timeMonth.setText(dayMonth);	
		
	}
	

}
