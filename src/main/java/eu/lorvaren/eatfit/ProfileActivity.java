/*
 * Builds the diet profile screen: a row of day balloons with the weights stored for each day, a
 * slider and button that record today's weight, and a line of text giving the weight lost so far.
 * onCreate reads the start day, the diet, the unit flag and the stored weights from Settings,
 * builds the balloons, and wires the action bar to settings, main screen, shopping list and
 * sharing. Weights are stored in kg and converted to lbs for display when pUS is set. A return
 * from SettingsActivity switches units through setUnits. The Facebook UiLifecycleHelper is created
 * in onCreate and gets every later lifecycle call and any foreign activity result.
 */
package eu.lorvaren.eatfit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lorvaren.eatfit.helpers.AppRater;
import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.Util;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.helpers.adapters.ShareAdapter;
import eu.lorvaren.eatfit.models.ModelDietDescription;
import eu.lorvaren.eatfit.ui.CustomSlider;
import eu.lorvaren.eatfit.ui.ProfileBaloon;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pridalin.eatfit.free.R;

public class ProfileActivity extends EatBaseActivity {

	/**
	 * Planned diet length in days; mDietLength is this minus the current diet day.
	 */
	private static final int DIET_TIME = 30;

	private static final String LOG= "ProfileActivity";
	
	private RelativeLayout layoutDiet;

	private ScrollView scroll; // Sroll z calym UI

	private CustomSlider slider;

	private AdView adView; // reklama

	private ImageView imageBackground;
	private ModelDietDescription dietModel;
	private EasyTracker easyTracker;

	/**
	 * Starting weight in kg, read from Settings in onCreate and used as the base for the
	 * weight-lost text.
	 */
	private double mWeightStart;
	/**
	 * Latest weight in kg; -1 means no weight is known yet, as Settings.getWeightForDay returns -1
	 * for a day without an entry.
	 */
	private double mWeightNow = -1;

	/**
	 * True while weights are shown in lbs; onActivityResult flips it only when the unit returned
	 * from settings differs from the current one.
	 */
	private boolean pUS = false;

	/**
	 * Gender-dependent opening of the motive text; the weight lost and the unit are appended to it
	 * wherever the text is refreshed.
	 */
	private String motiveString;

	private TextView motiveText;

	private IActionBar actionBar;

	private DecimalFormat decimalFormat = new DecimalFormat("#.#");

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Request code for SettingsActivity, told apart in onActivityResult from the codes forwarded
	 * to the Facebook helper.
	 */
	private static final int REQUEST_SETTINGS = 10101;

	private TextView weightBegin;

	private TextView weightNow;

	private UiLifecycleHelper uiHelper;

	private static final String SHARE_LINK = "http://social.example/page";

	private int mDietLength;

	/**
	 * One balloon per shown day: padding and past days first, then today at index length - 3, then
	 * two future days.
	 */
	private ProfileBaloon[] dayBaloon;

	private Date startDate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		easyTracker = EasyTracker.getInstance(this);

		actionBar = (IActionBar) findViewById(R.id.actionbar);
		actionBar.setOnActionBarClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch(v.getId()){
				case R.id.icon_left:

					startActivityForResult(new Intent(ProfileActivity.this , SettingsActivity.class), REQUEST_SETTINGS);

					easyTracker.send(MapBuilder.createEvent("Ekran profilu", "Przejście do ustawień", null, null).build());

					break;

				case R.id.icon_center:

					final Intent intentMain = new Intent(ProfileActivity.this , MainActivity.class);
					// CLEAR_TOP brings back an existing MainActivity and removes the activities
					// above it, rather than stacking a new copy.
					intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentMain);
					overridePendingTransition(R.anim.trans_enter_left_to_right,
							R.anim.trans_exit_left_to_right);

					break;

				case R.id.icon_center_right:

					openShoppingList();

					break;

				case R.id.icon_right:


					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");

					// The chooser is built by hand from the activities that accept plain-text
					// sends, so a Facebook target can be routed to the share dialog.
					List<ResolveInfo> activities = getPackageManager().queryIntentActivities(shareIntent, 0);
					AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
					builder.setTitle("Share with...");

					final ShareAdapter adapter = new ShareAdapter(ProfileActivity.this, activities);
					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							easyTracker.send(MapBuilder.createEvent("Ekran profilu", "Zrobienie \"SHARE\"", null, null).build());


							final ResolveInfo info = adapter.getItem(which);							
							// Weight gained is shown as 0 so the shared text never reports a
							// negative loss.
							double tWeight = (mWeightStart - mWeightNow);
							if(tWeight < 0){
								tWeight = 0;
							}

							final String text = getString(R.string.profile_share_text, tWeight);

							// Any target whose package name contains "facebook" uses the Facebook
							// share dialog; every other target gets an explicit ACTION_SEND with
							// the link appended to the text.
							if(info.activityInfo.packageName.contains("facebook")){

								postToFacebook(text, SHARE_LINK);
							}
							else{

								Intent intent = new Intent(Intent.ACTION_SEND);

								intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text + " " + SHARE_LINK);

								startActivity(intent);
							}

						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();


					break;
				}

			}
		});

		actionBar.setTitle(getString(R.string.title_diet_info));
		actionBar.changeIconState(R.id.icon_center_left, true);
		actionBar.changeIcon(R.id.icon_left, R.drawable.icon_settings);
		actionBar.changeIcon(R.id.icon_right, R.drawable.icon_share);

		scroll = (ScrollView) findViewById(R.id.profile_scroll);

		layoutDiet = (RelativeLayout) findViewById(R.id.dietMain);
		imageBackground = (ImageView) findViewById(R.id.dietBackground);
		final TextView dietName = (TextView) findViewById(R.id.dietName);

		weightBegin = (TextView) findViewById(R.id.profile_text_now);
		weightNow = (TextView) findViewById(R.id.profile_text_future);
		slider = (CustomSlider) findViewById(R.id.sliderWeight);

		final Button buttonWeight = (Button) findViewById(R.id.button_weight);

		motiveText = (TextView) findViewById(R.id.motive_textView);

		final LinearLayout layoutDays = (LinearLayout) findViewById(R.id.profile_days);

		startDate = new Date(Settings.getDayBegin(this));

		dietModel = Settings.getSelectedDiet( this );
		pUS = Settings.isMarkedUS(this);

		final Calendar tStartCal = DateUtil.getDatePart(startDate);
		final Calendar tCurrentCal = DateUtil.getDatePart(Calendar.getInstance());
		// Whole days from the diet start to today, found after DateUtil.getDatePart on both sides.
		final int tDaysBetween = DateUtil.daysBetween(tStartCal, tCurrentCal);

		int tSpecialPreviousDays = 0;

		// At least four balloons come before today, so a diet started under four days ago is
		// padded with earlier days that are not marked as past.
		if(tDaysBetween < 4){
			tSpecialPreviousDays = 4 - tDaysBetween;
		}

		int currentDayCount = 0;
		// Example: start yesterday gives tDaysBetween 1, padding 3 and daySize 7 (four earlier
		// days, today, two future days); start ten days ago gives padding 0 and daySize 13.
		final int daySize = tDaysBetween + tSpecialPreviousDays + 3;

		// The calendar moves back by the padding so the first balloon's date falls that many days
		// before the start; the loops then step it forward one day per balloon.
		tStartCal.add(Calendar.DAY_OF_YEAR, (tSpecialPreviousDays * -1));

		dayBaloon = new ProfileBaloon[ daySize ];

		final LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tParams.setMargins(8, 0, 8, 0);

		// Dni poprzedzajace dzien dzisiejszy
		for(int i = 0; i < (daySize - 3); i++){

			dayBaloon[currentDayCount] = new ProfileBaloon(this);
			dayBaloon[currentDayCount].setBackground(R.drawable.profile_day_back);
			dayBaloon[currentDayCount].enableAnimation( true );

			double tWeight = Settings.getWeightForDay(this, tStartCal);
			// A missing weight (-1) is passed on unconverted so the balloon still sees the -1
			// marker.
			if(tWeight != -1 && pUS){
				tWeight = Util.convertKgToLb(tWeight);
			}	

			dayBaloon[currentDayCount].setWeight(tWeight, pUS);

			// Only days from the start day on are marked past; the padding days before it are not.
			if(i >= tSpecialPreviousDays){
				dayBaloon[currentDayCount].setPast(true);
			}

			dayBaloon[currentDayCount].setDates(tStartCal);

			layoutDays.addView(dayBaloon[currentDayCount], tParams);
			currentDayCount++;
			tStartCal.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Dzien dzisiejszy
		dayBaloon[currentDayCount] = new ProfileBaloon(this);
		dayBaloon[currentDayCount].setBackground(R.drawable.profile_day_back);
		dayBaloon[currentDayCount].setDates(tStartCal);

		double tWeight = Settings.getWeightForDay(this, tStartCal);
		if(tWeight != -1 && pUS){
			tWeight = Util.convertKgToLb(tWeight);
		}
		// The extra true argument is used for the today balloon, here and again when the weight
		// button sets it.
		dayBaloon[currentDayCount].setWeight(tWeight, pUS, true);

		layoutDays.addView(dayBaloon[currentDayCount], tParams);
		currentDayCount++;
		tStartCal.add(Calendar.DAY_OF_YEAR, 1);

		// Dwa kolejne dni
		for(int i = 0; i < 2; i++){

			dayBaloon[currentDayCount] = new ProfileBaloon(this);

			if(i == 0){
				dayBaloon[currentDayCount].setBackground(R.drawable.profile_day_back_n);
			}
			else{
				dayBaloon[currentDayCount].setBackground(R.drawable.profile_day_back_nn);
			}

			dayBaloon[currentDayCount].setDates(tStartCal);
			layoutDays.addView(dayBaloon[currentDayCount], tParams);

			currentDayCount++;
			tStartCal.add(Calendar.DAY_OF_YEAR, 1);
		}

		final View.OnClickListener baloonClick = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				for(int i = 0; i < daySize; i++){
					dayBaloon[i].startAnimate();
				}
			}
		};

		for(int i = 0 ; i < (daySize); i++){
			dayBaloon[i].setOnClickListener( baloonClick );
		}

		final HorizontalScrollView horizontalScroll = (HorizontalScrollView) findViewById(R.id.daysLayoutZ); 
		// Posted so fullScroll runs after the row is laid out, leaving the right end (today and
		// the next days) in view.
		layoutDays.post(new Runnable() {
			public void run() {
				horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

		layoutDiet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this , ChooseDietActivity.class));
			}
		});

		dietName.setText(dietModel.getName());

		// Obliczanie informacji o wadze

		final Date currentDate = Calendar.getInstance().getTime();

		// The +1 makes the start day count as day 1; for example, starting today gives 1 and
		// mDietLength 29.
		final int daysBetween = DateUtil.daysBetween(startDate, currentDate) + 1;
		mDietLength = (DIET_TIME - daysBetween);

		// This view shows the current diet day count, not a weight.
		weightNow.setText(getResources().getQuantityString(R.plurals.profile_length_days, daysBetween, daysBetween));

		String metrics = "kg";


		if(pUS){
			metrics = "lbs";
		}

		buttonWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A counter in the "apprater" preferences rises on each press; when it already
				// holds 3 (the fourth press from 0) it resets and the rate dialog opens.
				final SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();

				if(prefs.getInt("profileCounter", 0) == 3 ){

					edit.putInt("profileCounter", 0); 
					edit.commit();
					AppRater.showRateDialog(ProfileActivity.this, null);

					easyTracker.send(MapBuilder.createEvent("Ekran profilu", "Zapytanie o ocenę", null, null).build());
				}

				else{

					edit.putInt("profileCounter", prefs.getInt("profileCounter", 0) + 1);
					edit.commit();
				}

				easyTracker.send(MapBuilder.createEvent("Ekran profilu", "Odznaczenie dnia", null, null).build());

				// The slider value is in the unit on show, so it is converted to kg below before
				// it is stored.
				double currentWeight = slider.getNumber();

				String tMetrics = "kg";
				if(pUS){
					tMetrics = "lbs";
				}

				// An empty weight text on today's balloon means no weight was recorded today
				// before this press, and in that case FeedbackActivity is opened.
				if(dayBaloon[dayBaloon.length - 3].getWeightText().length() == 0){
					startActivity(new Intent(ProfileActivity.this , FeedbackActivity.class));
				}

				dayBaloon[dayBaloon.length - 3].setWeight(currentWeight, pUS, true);

				if( pUS ) currentWeight = Util.convertLbToKg(currentWeight);

				Settings.setWeightForDay(ProfileActivity.this, Calendar.getInstance(), currentWeight);

				if(scroll != null) scroll.fullScroll(ScrollView.FOCUS_DOWN);

				// mWeightNow holds the kg value; only the loss shown in the text is converted back
				// to lbs.
				mWeightNow = currentWeight;

				double tWeight = (mWeightStart - mWeightNow);

				if(pUS){
					tWeight = Util.convertKgToLb(tWeight);
				}

				if(tWeight < 0){
					tWeight = 0;
				}

				ZLog.e(LOG, "motive: " + tWeight);

				motiveText.setText( motiveString +" " + decimalFormat.format(tWeight) + " " + tMetrics + "!");
			}

		});

		mWeightStart = Settings.getWeight(this);
		weightBegin.setText(decimalFormat.format(mWeightStart) + " " + metrics);

		// Today's stored weight, or the start weight when none exists yet, so the first loss shown
		// is 0.
		mWeightNow = Settings.getWeightForDay(this,  Calendar.getInstance());

		if(mWeightNow == -1){
			mWeightNow = mWeightStart;
		}

		ImageLoader.getInstance().displayImage(dietModel.getPictureUrl(), imageBackground);	

		final StringBuilder motivePartOne = new StringBuilder();

		switch(Settings.getGender(this)){
		case R.id.genderMan:

			motivePartOne.append( getString(R.string.profile_motive_man) );
			break;

		default:

			motivePartOne.append( getString(R.string.profile_motive_woman) );
			break;
		}

		motiveString = motivePartOne.toString();

		double weightLost = (mWeightStart - mWeightNow);
		if(weightLost < 0){
			weightLost = 0;
		}

		motiveText.setText( motiveString +" " + decimalFormat.format(weightLost) + " " + metrics + "!");

		// The weight argument is false because the balloons were already filled in lbs by the
		// loops above; only the labels, slider and texts need changing.
		if( pUS ) setUnits(true, false);

		adView = (AdView) findViewById(R.id.adview);

		if(adView != null){

			// Create an ad request.
			final AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd( adRequest );
			adView.setVisibility(View.VISIBLE);
		}

		// Posted so the slider is moved after it has been laid out; 60 kg is the fallback position
		// when mWeightNow is -1.
		slider.post( new Runnable() { 

			@Override
			public void run() {

				double tWeight = mWeightNow;
				if(mWeightNow == -1){
					tWeight = 60;
				}

				if(pUS){
					slider.move(Util.convertKgToLb(tWeight));
				}
				else{
					slider.move(tWeight);
				}
			}
		});

		// The null callback means this helper reports nothing on session changes; it is used for
		// tracking the Facebook share dialog.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		switch (requestCode) {
		case REQUEST_SETTINGS:

			// Settings answers RESULT_OK for lbs and RESULT_CANCELED for kg; setUnits runs only
			// when that differs from pUS, with true so the balloon weights are redrawn.
			if( ( resultCode == RESULT_OK ) && !pUS ) {

				setUnits( true, true );
				pUS = true;

			}
			else if( ( resultCode == RESULT_CANCELED ) && pUS ){

				setUnits( false, true );
				pUS = false;

			}

			break;

		default:

			// Any other request code is taken as a Facebook dialog result and handed to the
			// helper, which reports through this callback.
			if(uiHelper != null){
				uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {

					@Override
					public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

						ZLog.e(LOG, String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

						ZLog.e(LOG, "Success!");
					}
				});
			}

			super.onActivityResult(requestCode, resultCode, data);
			break;

		}
	}

	/**
	 * Switches the unit labels, the slider's visible parameters and position, the motive text, the
	 * start weight and, when weight is true, the balloon weights to lbs or kg; mWeightStart and
	 * mWeightNow stay in kg and are converted here.
	 */
	private void setUnits(final boolean us, final boolean weight){

		TextView tWeightNow = (TextView) findViewById(R.id.profile_now_text);
		TextView tWeightFuture = (TextView) findViewById(R.id.profile_future_text);

		double tWeight = (mWeightStart - mWeightNow);
		String metrics = "kg";

		if(us){
			if(tWeightNow != null) tWeightNow.setText(R.string.profile_now_us);
			tWeightFuture.setText(R.string.profile_future_us);
			slider.setVisibleParams(44, 270, 2);

			metrics = "lbs";
			tWeight = Util.convertKgToLb(tWeight);
		}
		else{
			tWeightNow.setText(R.string.profile_now);
			tWeightFuture.setText(R.string.profile_future);
			slider.setVisibleParams(22, 138, 1);
		}
		// Posted, as in onCreate, so the slider moves once its new parts are laid out.
		slider.post(new Runnable() {

			@Override
			public void run() {
				slider.move(us ? Util.convertKgToLb(mWeightNow) : mWeightNow);
			}
		});

		if(tWeight < 0){
			tWeight = 0;
		}

		motiveText.setText( motiveString +" " + decimalFormat.format(tWeight) + " " + metrics + "!");

		if(weight){ // jezeli przeliczamy wage w baloonach

			// Same start-day and padding calculation as in onCreate, so index i meets the same
			// date the balloon was built for.
			Calendar tStartCal = DateUtil.getDatePart(startDate);
			Calendar tCurrentCal = DateUtil.getDatePart(Calendar.getInstance());
			int tDaysBetween = DateUtil.daysBetween(tStartCal, tCurrentCal);

			int tSpecialPreviousDays = 0;

			if(tDaysBetween < 4){
				tSpecialPreviousDays = 4 - tDaysBetween;
			}

			tStartCal.add(Calendar.DAY_OF_YEAR, (tSpecialPreviousDays * -1));

			// length - 2 covers all earlier days plus today; the two future days have no weight.
			for(int i = 0 ; i < (dayBaloon.length - 2); i++){

				tWeight = Settings.getWeightForDay(this, tStartCal);

				// Days without a stored weight keep their current balloon text.
				if(tWeight != -1){

					if(us){
						tWeight = Util.convertKgToLb(tWeight);
					}

					dayBaloon[i].setWeight(tWeight, us);
				}

				tStartCal.add(Calendar.DAY_OF_YEAR, 1);

			}

		}

		// Read again from Settings rather than from mWeightStart, then converted when showing lbs.
		double wBegin = Settings.getWeight(this);

		if(us){
			wBegin = Util.convertKgToLb(wBegin);
		}

		weightBegin.setText(decimalFormat.format(wBegin) + " " + metrics);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// The ad view and the Facebook helper are resumed along with the activity.
		if(adView != null) adView.resume();
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);

	}

	@Override
	public void onPause() {

		// The ad is paused before super.onPause, and the helper after it.
		if(adView != null) adView.pause();
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {

		// The pending image load is cancelled so the loader does not write into this activity's
		// view after it is destroyed.
		ImageLoader.getInstance().cancelDisplayTask(imageBackground);
		uiHelper.onDestroy();
		if(adView != null) adView.destroy();
		super.onDestroy();
	}

	/**
	 * Opens the Facebook share dialog with the link and the text as its description, or shows a
	 * toast when that dialog cannot be presented.
	 */
	private void postToFacebook(final String text, final String link) {

		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
			.setLink(link)
			.setDescription(text).build();
			// The pending call is tracked so its result comes back through the default branch of
			// onActivityResult.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		}
		else{
			Toast.makeText(this, R.string.profile_facebook_no, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Plays the right-to-left pair of animations, the opposite direction to the pair used when
		// leaving for MainActivity.
		overridePendingTransition(R.anim.trans_enter_right_to_left,
				R.anim.trans_exit_right_to_left);
	}
}
