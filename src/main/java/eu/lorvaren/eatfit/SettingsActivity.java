/*
 * Reminder and unit settings screen: it loads the stored meal and water flags, times and unit
 * choice from Settings into the views, then wires listeners that write each change back to
 * Settings. After each reminder change it rebuilds the matching alarm through AlarmHelper. Meal
 * and water times are kept as milliseconds since midnight in mealTimes and waterTimes, indexed by
 * each enum's getCode(), and are used to seed the time pickers. Tapping a time field stores its
 * enum in currentMeal or currentWater, and the picker's callback then reads that field to know
 * which slot to update. On back, the result tells the caller whether US units are selected.
 */
package eu.lorvaren.eatfit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdView;

import eu.lorvaren.eatfit.helpers.AlarmHelper;
import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import net.pridalin.eatfit.free.R;

public class SettingsActivity extends EatBaseActivity {
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String LOG = "SettingsActivity";
	private IActionBar actionBar;
	private Spinner usSpinner;
	/**
	 * Set by mealClickListener just before a picker opens and read by mealTimeListener when it
	 * returns, so only one meal slot can be edited at a time.
	 */
	private Settings.MEAL_TIME currentMeal;
	private Settings.WATER_TIME currentWater;
	private LinearLayout foodHours;
	private LinearLayout waterHours;
	private FrameLayout waterBelka;
	/**
	 * Parallel to mealTimes: index i holds the field for the MEAL_TIME whose getCode() is i, so
	 * codes must stay in 0..4.
	 */
	private EditText[] mMeal = new EditText[5];
	private EditText[] mWater = new EditText[2];
	/**
	 * Cached stored alarm times, in milliseconds since midnight, that seed each picker; they are
	 * updated after every accepted change.
	 */
	private long[] mealTimes = new long[5];
	private long[] waterTimes = new long[2];
	private Spinner waterSpinner;
	private TextView rateApp;
	private AdView adView;

	private EasyTracker easyTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		easyTracker = EasyTracker.getInstance(this);

		// Only the positive button acts and opens TimeChooseActivity; any other button just lets
		// the dialog close.
		final DialogInterface.OnClickListener dialogListTwoListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					startActivity(new Intent(SettingsActivity.this, TimeChooseActivity.class));
					break;
				}
			}
		};

		DialogInterface.OnClickListener dialogListOneListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					new AlertDialog.Builder(SettingsActivity.this)
							.setMessage(R.string.list_question2_content)
							.setPositiveButton(R.string.yes, dialogListTwoListener)
							.setNegativeButton(R.string.no, dialogListTwoListener).setTitle("").show();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		actionBar = (IActionBar) findViewById(R.id.actionbar);
		// The left icon goes through onBackPressed, so leaving by the action bar still sets the
		// unit result.
		actionBar.setOnActionBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.icon_left:
					onBackPressed();
					break;
				}
			}
		});
		actionBar.setTitle(getString(R.string.title_settings));
		actionBar.changeIconVisibility(R.id.icon_right, View.GONE);
		actionBar.changeIcon(R.id.icon_left, R.drawable.icon_back);
		final CheckedTextView food = (CheckedTextView) findViewById(R.id.settings_food);
		final CheckedTextView water = (CheckedTextView) findViewById(R.id.settings_water);
		usSpinner = (Spinner) findViewById(R.id.spinnerMetric);
		foodHours = (LinearLayout) findViewById(R.id.settings_food_hours);
		waterHours = (LinearLayout) findViewById(R.id.settings_water_hours);
		waterBelka = (FrameLayout) findViewById(R.id.settings_water_belka);
		rateApp = (TextView) findViewById(R.id.rate_app_info);

		mMeal[0] = (EditText) findViewById(R.id.settings_food_hour1);
		mMeal[1] = (EditText) findViewById(R.id.settings_food_hour2);
		mMeal[2] = (EditText) findViewById(R.id.settings_food_hour3);
		mMeal[3] = (EditText) findViewById(R.id.settings_food_hour4);
		mMeal[4] = (EditText) findViewById(R.id.settings_food_hour5);

		mWater[0] = (EditText) findViewById(R.id.settings_water_hour1);
		mWater[1] = (EditText) findViewById(R.id.settings_water_hour2);
		waterSpinner = (Spinner) findViewById(R.id.settings_water_hour3);

		rateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent("Ekran ustawień", "Przejście do oceny aplikacji", null, null)
						.build());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=net.pridalin.eatfit.free")));
			}
		});

		// The new checked state is saved before the alarm is rebuilt, and the hours panel follows
		// it, shown when checked and hidden otherwise.
		food.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				food.setChecked(!food.isChecked());
				Settings.setMealMarked(SettingsActivity.this, food.isChecked());
				AlarmHelper.createMealAlarm(SettingsActivity.this);
				if (food.isChecked())
					foodHours.setVisibility(View.VISIBLE);
				else
					foodHours.setVisibility(View.GONE);
			}
		});

		// Same flow as the meal toggle, but the interval bar (waterBelka) is shown or hidden
		// together with the water hours.
		water.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				water.setChecked(!water.isChecked());
				Settings.setWaterMarked(SettingsActivity.this, water.isChecked());
				AlarmHelper.createWaterAlarm(SettingsActivity.this);
				if (water.isChecked()) {
					waterHours.setVisibility(View.VISIBLE);
					waterBelka.setVisibility(View.VISIBLE);
				} else {
					waterHours.setVisibility(View.GONE);
					waterBelka.setVisibility(View.GONE);
				}
			}
		});

		// Position 0 stores false and any other position stores true, so position 1 means US
		// units, which matches onBackPressed.
		usSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Settings.setMarkedUS(SettingsActivity.this, false);
				} else {
					Settings.setMarkedUS(SettingsActivity.this, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// spinner positions map to reminder intervals of 30, 45, 60, 90 and 120 minutes
		long tTime = Settings.getWaterAlarm(this, Settings.WATER_TIME.EVERY);
		// An interval that matches none of the five values leaves the spinner on its default item.
		if (tTime == 30 * DateUtil.MINUTE) {
			waterSpinner.setSelection(0);
		} else if (tTime == 45 * DateUtil.MINUTE) {
			waterSpinner.setSelection(1);
		} else if (tTime == 60 * DateUtil.MINUTE) {
			waterSpinner.setSelection(2);
		} else if (tTime == 90 * DateUtil.MINUTE) {
			waterSpinner.setSelection(3);
		} else if (tTime == 120 * DateUtil.MINUTE) {
			waterSpinner.setSelection(4);
		}

		waterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ZLog.e(LOG, "selection:" + position);
				// A position outside 0..4 leaves diff at 0, and 0 is then stored as the interval.
				long diff = 0;
				switch (position) {
				case 0:
					diff = 30 * DateUtil.MINUTE;
					break;
				case 1:
					diff = 45 * DateUtil.MINUTE;
					break;
				case 2:
					diff = 60 * DateUtil.MINUTE;
					break;
				case 3:
					diff = 90 * DateUtil.MINUTE;
					break;
				case 4:
					diff = 120 * DateUtil.MINUTE;
					break;
				}
				Settings.setWaterAlarm(SettingsActivity.this, Settings.WATER_TIME.EVERY, diff);
				AlarmHelper.createWaterAlarm(SettingsActivity.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final TimePickerDialog.OnTimeSetListener mealTimeListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Calls made while the picker view is not on screen are ignored, so only a time
				// the user confirmed is saved.
				if (view.isShown()) {
					ZLog.e(LOG, "onTimeSet");
					// Milliseconds since midnight, e.g. 07:30 gives 27000000.
					long time = hourOfDay * DateUtil.HOUR + minute * DateUtil.MINUTE;
					if (validateMeal(time, currentMeal)) {
						ZLog.e(LOG, "validate");
						Settings.setMealAlarm(SettingsActivity.this, currentMeal, time);
						// Two-digit 24-hour text, e.g. hour 7 and minute 5 become "07:05".
						mMeal[currentMeal.getCode()].setText(String.format("%02d:%02d", hourOfDay, minute));
						// Keeps the cache in step so the next picker for this slot opens at the
						// new time.
						mealTimes[currentMeal.getCode()] = time;
						AlarmHelper.createMealAlarm(SettingsActivity.this);
					}
				}
			}
		};

		final TimePickerDialog.OnTimeSetListener waterTimeListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (view.isShown()) {
					long time = hourOfDay * DateUtil.HOUR + minute * DateUtil.MINUTE;
					if (validateWater(time, currentWater)) {
						Settings.setWaterAlarm(SettingsActivity.this, currentWater, time);
						mWater[currentWater.getCode()].setText(String.format("%02d:%02d", hourOfDay, minute));
						AlarmHelper.createWaterAlarm(SettingsActivity.this);
						waterTimes[currentWater.getCode()] = time;
					}
				}
			}
		};

		View.OnClickListener mealClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentMeal = (Settings.MEAL_TIME) v.getTag();
				// Splits the cached milliseconds back into hour and minute, e.g. 27000000 gives
				// 27000000 / HOUR = 7 and a remainder of 1800000 / MINUTE = 30. The final true
				// turns on 24-hour mode.
				Dialog dialog = new TimePickerDialog(SettingsActivity.this, mealTimeListener,
						(int) (mealTimes[currentMeal.getCode()] / DateUtil.HOUR),
						(int) ((mealTimes[currentMeal.getCode()] % DateUtil.HOUR) / DateUtil.MINUTE), true);
				dialog.show();
			}
		};

		View.OnClickListener waterClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set in the loading loop below tells which water slot was tapped.
				currentWater = (Settings.WATER_TIME) v.getTag();
				Dialog dialog = new TimePickerDialog(SettingsActivity.this, waterTimeListener,
						(int) (waterTimes[currentWater.getCode()] / DateUtil.HOUR),
						(int) ((waterTimes[currentWater.getCode()] % DateUtil.HOUR) / DateUtil.MINUTE), true);
				dialog.show();
			}
		};

		boolean usMetric = Settings.isMarkedUS(this);
		boolean tWater = Settings.isWaterMarked(this);
		boolean tMeal = Settings.isMealMarked(this);

		// Each field gets its enum as a tag and shares one click listener; the tag is what routes
		// the picker result back to the right slot.
		for (Settings.MEAL_TIME meal : Settings.MEAL_TIME.values()) {
			mealTimes[meal.getCode()] = Settings.getMealAlarm(this, meal);
			mMeal[meal.getCode()].setText(String.format("%02d:%02d", mealTimes[meal.getCode()] / DateUtil.HOUR,
					(mealTimes[meal.getCode()] % DateUtil.HOUR) / DateUtil.MINUTE));
			mMeal[meal.getCode()].setTag(meal);
			mMeal[meal.getCode()].setOnClickListener(mealClickListener);
		}

		// EVERY holds an interval rather than a time of day and is shown by waterSpinner. The
		// remaining codes must lie in 0..1 to fit mWater and waterTimes.
		for (Settings.WATER_TIME waterTime : Settings.WATER_TIME.values()) {
			if (waterTime == Settings.WATER_TIME.EVERY)
				continue;
			waterTimes[waterTime.getCode()] = Settings.getWaterAlarm(this, waterTime);
			mWater[waterTime.getCode()].setText(String.format("%02d:%02d", waterTimes[waterTime.getCode()] / DateUtil.HOUR,
					(waterTimes[waterTime.getCode()] % DateUtil.HOUR) / DateUtil.MINUTE));
			mWater[waterTime.getCode()].setTag(waterTime);
			mWater[waterTime.getCode()].setOnClickListener(waterClickListener);
		}

		// Calling setChecked here does not run the click listeners, so restoring the saved state
		// does not rebuild any alarm.
		if (tWater) {
			water.setChecked(true);
			waterHours.setVisibility(View.VISIBLE);
			waterBelka.setVisibility(View.VISIBLE);
		} else {
			waterHours.setVisibility(View.GONE);
			waterBelka.setVisibility(View.GONE);
		}

		if (tMeal) {
			food.setChecked(true);
			foodHours.setVisibility(View.VISIBLE);
		} else {
			foodHours.setVisibility(View.GONE);
		}

		// Only the US case needs a call; otherwise the spinner keeps its default item, position 0.
		if (usMetric) {
			usSpinner.setSelection(1);
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK signals that US units are selected and RESULT_CANCELED that they are not; the
		// result must be set before super.onBackPressed() finishes the activity.
		if (usSpinner.getSelectedItemPosition() == 1)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private boolean validateMeal(long time, Settings.MEAL_TIME meal) {
		return true;
	}

	private boolean validateWater(long time, Settings.WATER_TIME water) {

		return true;

	}
}
