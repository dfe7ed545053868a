package eu.lorvaren.eatfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import eu.lorvaren.eatfit.helpers.receivers.MealBroadcastReceiver;
import eu.lorvaren.eatfit.helpers.receivers.WaterBroadcastReceiver;

import java.util.Calendar;

import net.pridalin.eatfit.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Meal and water reminders with their default times: scheduled when the app comes to the front,
 * posted and scheduled again when their alarm arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/** Default slots in minutes after midnight: meals at 8, 11, 14, 17 and 20 h, water every 2 h from 10 to 20 h. */
	private static final int[] MEALS = { 8 * 60, 11 * 60, 14 * 60, 17 * 60, 20 * 60 };
	private static final int[] WATER = { 10 * 60, 12 * 60, 14 * 60, 16 * 60, 18 * 60, 20 * 60 };
	private static final String EXTRA = "com.example.eatfit.water";

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Today's first slot later than the current minute at that instant, else tomorrow's first.
	 */
	private static long nextSlot(long at, int[] slots) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(at);
		int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		int slot = slots[0];
		for (int i = slots.length - 1; i >= 0; i--)
			if (slots[i] > minute)
				slot = slots[i];
		if (slot <= minute)
			cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, slot / 60);
		cal.set(Calendar.MINUTE, slot % 60);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * The receiver's alarm is at the next slot as of the start of the step or its end (a minute may
	 * turn in between).
	 */
	private static void assertAtNextSlot(long before, Class<?> receiver, int[] slots) {
		ScheduledAlarm alarm = TestSupport.alarmFor(receiver);
		assertNotNull(receiver.getSimpleName() + " alarm", alarm);
		long at = alarm.getTriggerAtMs();
		assertTrue(receiver.getSimpleName() + " at " + at,
				at == nextSlot(before, slots) || at == nextSlot(System.currentTimeMillis(), slots));
	}

	@Test
	public void comingToTheFrontSchedulesBothRemindersAtTheirNextSlots() {
		long before = System.currentTimeMillis();
		// Any of the app's screens; this one touches no reminder itself (the settings screen does).
		Robolectric.buildActivity(TimeChooseActivity.class).setup();

		assertAtNextSlot(before, MealBroadcastReceiver.class, MEALS);
		assertAtNextSlot(before, WaterBroadcastReceiver.class, WATER);
	}

	@Test
	public void aMealAlarmPostsItsNotificationAndSchedulesTheNextMeal() {
		long before = System.currentTimeMillis();
		new MealBroadcastReceiver().onReceive(app,
				new Intent(app, MealBroadcastReceiver.class).putExtra(EXTRA, "eatfit.meal_intent"));

		Notification posted = shadowOf(notifications).getNotification(202);
		assertEquals(app.getString(R.string.notif_meal_content), shadowOf(posted).getContentText());
		assertAtNextSlot(before, MealBroadcastReceiver.class, MEALS);
		assertNull(TestSupport.alarmFor(WaterBroadcastReceiver.class));
	}

	@Test
	public void aWaterAlarmPostsItsNotificationAndSchedulesTheNextGlass() {
		long before = System.currentTimeMillis();
		new WaterBroadcastReceiver().onReceive(app,
				new Intent(app, WaterBroadcastReceiver.class).putExtra(EXTRA, "eatfit.water_intent"));

		Notification posted = shadowOf(notifications).getNotification(101);
		assertEquals(app.getString(R.string.notif_water_content), shadowOf(posted).getContentText());
		assertAtNextSlot(before, WaterBroadcastReceiver.class, WATER);
		assertNull(TestSupport.alarmFor(MealBroadcastReceiver.class));
	}

	@Test
	public void aBroadcastWithoutItsExtraDoesNothing() {
		new MealBroadcastReceiver().onReceive(app, new Intent(app, MealBroadcastReceiver.class));
		new WaterBroadcastReceiver().onReceive(app, new Intent(app, WaterBroadcastReceiver.class));

		assertEquals(0, shadowOf(notifications).size());
		assertNull(TestSupport.alarmFor(MealBroadcastReceiver.class));
		assertNull(TestSupport.alarmFor(WaterBroadcastReceiver.class));
	}
}
