/*
 * Checks that each control on a freshly set-up settings screen saves its value through Settings at
 * once. The reminder switches and the breakfast time picker must also cancel or reschedule the
 * receivers' alarms, as seen through TestSupport.alarmFor. The spinners store the water interval
 * and the units, and the back press returns RESULT_OK for US units or RESULT_CANCELED for metric,
 * which the profile reacts to. The rate line must start a view intent to the store page.
 */
package eu.lorvaren.eatfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.receivers.MealBroadcastReceiver;
import eu.lorvaren.eatfit.helpers.receivers.WaterBroadcastReceiver;

import java.util.Calendar;

import net.pridalin.eatfit.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen: reminder switches and times, the water interval, the units and the rate
 * link, each saved at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Each test gets a new settings screen built after TestSupport's reset.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void switchingARemindersOffCancelsItsAlarmAndOnSchedulesIt() {
		// Both reminders start switched on, so one click on each turns it off and cancels its
		// alarm.
		settings.findViewById(R.id.settings_food).performClick();
		settings.findViewById(R.id.settings_water).performClick();
		assertFalse(Settings.isMealMarked(settings));
		assertNull(TestSupport.alarmFor(MealBroadcastReceiver.class));
		assertNull(TestSupport.alarmFor(WaterBroadcastReceiver.class));

		// A second click on each switch turns it back on and schedules its alarm again.
		settings.findViewById(R.id.settings_food).performClick();
		settings.findViewById(R.id.settings_water).performClick();
		assertTrue(Settings.isWaterMarked(settings));
		assertNotNull(TestSupport.alarmFor(MealBroadcastReceiver.class));
		assertNotNull(TestSupport.alarmFor(WaterBroadcastReceiver.class));
	}

	@Test
	public void aTimeSetInThePickerIsStoredShownAndMovesTheMealAlarm() {
		// Breakfast two minutes from now, which is then the next meal.
		Calendar at = Calendar.getInstance();
		// Seconds and milliseconds are cleared so the expected trigger time can equal the alarm's
		// exactly. Near midnight the two added minutes roll over into tomorrow, and the alarm is
		// then expected tomorrow.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.MINUTE, 2);
		int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE);

		// Clicking the breakfast time label opens a TimePickerDialog; the new time only takes
		// effect through its positive button.
		settings.findViewById(R.id.settings_food_hour1).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The time is stored as milliseconds after midnight; for example, 8:05 gives 8 × 3600000 +
		// 5 × 60000 = 29100000.
		assertEquals(hour * 3600000L + minute * 60000L, Settings.getMealAlarm(settings, Settings.MEAL_TIME.BREAKFEST));
		assertEquals(String.format("%02d:%02d", hour, minute),
				((TextView) settings.findViewById(R.id.settings_food_hour1)).getText().toString());
		assertEquals(at.getTimeInMillis(), TestSupport.alarmFor(MealBroadcastReceiver.class).getTriggerAtMs());
	}

	@Test
	public void theSpinnersStoreTheWaterIntervalAndTheUnitsWhichBackReturns() {
		((Spinner) settings.findViewById(R.id.settings_water_hour3)).setSelection(0);
		((Spinner) settings.findViewById(R.id.spinnerMetric)).setSelection(1);
		// idleFor(0) runs the spinner selection callbacks, which are posted rather than called at
		// once.
		TestSupport.idleFor(0);
		// Spinner position 0 stands for a 30-minute water interval, stored as 1800000 ms.
		assertEquals(30 * 60000, Settings.getWaterAlarm(settings, Settings.WATER_TIME.EVERY));
		assertTrue(Settings.isMarkedUS(settings));
		settings.onBackPressed();
		// Backing out with US units chosen gives RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Spinner units = (Spinner) again.findViewById(R.id.spinnerMetric);
		// The reopened screen restores the saved units in its spinner; backing out with metric
		// chosen gives RESULT_CANCELED.
		assertEquals(1, units.getSelectedItemPosition());
		units.setSelection(0);
		TestSupport.idleFor(0);
		assertFalse(Settings.isMarkedUS(again));
		again.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void theRateLineOpensTheStorePage() {
		// The rate line must start a view intent to the market details page of the free package.
		settings.findViewById(R.id.rate_app_info).performClick();

		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=net.pridalin.eatfit.free", store.getDataString());
	}
}
