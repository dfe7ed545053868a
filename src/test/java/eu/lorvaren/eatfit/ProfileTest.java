/*
 * Exercises the profile, feedback and share flows for a user whose start weight is 80 kg and who
 * chose diet 0 today. The tests set weights per day through Settings or through the weight slider,
 * whose move and release save with the weight button, then read the balloons, the motive text, the
 * slider and the started activities. Losses are measured against the start weight or against the
 * latest earlier weigh-in. The unit switch is driven by the result code the settings screen
 * returns, and sharing relies on two share targets installed into the shadow package manager
 * before the profile opens.
 */
package eu.lorvaren.eatfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.ui.CustomSlider;
import eu.lorvaren.eatfit.ui.ProfileBaloon;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import net.pridalin.eatfit.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile of a user who chose a diet today with a start weight of 80 kg: weigh-ins, the
 * feedback after the first one, the rate dialog, the unit switch from the settings and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileTest {

	/**
	 * A plain activity that is built but never set up; it serves only as the Context for Settings,
	 * resources and the package manager.
	 */
	private Activity app;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = Robolectric.buildActivity(Activity.class).get();
		// The start weight 80 is the baseline: a weigh-in of 78 reads as 2 kg lost, and 82 as
		// nothing lost.
		Settings.setWeight(app, 80);
		// Called only to store today's diet choice; the returned intent is not needed here.
		TestSupport.chooseDiet(0);
	}

	private static Calendar day(int offset) {
		// Midnight of today shifted by whole days; Calendar.add rolls over into the next or
		// previous year as needed.
		Calendar day = DateUtil.getDatePart(Calendar.getInstance());
		day.add(Calendar.DAY_OF_YEAR, offset);
		return day;
	}

	private ProfileActivity openProfile() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Lets the profile's posted layout and loading work run before the tests read its views.
		TestSupport.idleFor(100);
		return profile;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The balloons end with today and two days ahead. */
	private static ProfileBaloon todaysBalloon(Activity profile) {
		LinearLayout days = (LinearLayout) profile.findViewById(R.id.profile_days);
		// The row ends with today, tomorrow and the day after, so today is the third child from
		// the end.
		return (ProfileBaloon) days.getChildAt(days.getChildCount() - 3);
	}

	/** Moves the slider to the weight's mark and releases it there, as a finger would. */
	private static void weighIn(Activity profile, double weight) {
		CustomSlider slider = (CustomSlider) profile.findViewById(R.id.sliderWeight);
		slider.move(weight);
		release(profile, slider);
	}

	/** Lets go of the slider where it stands and saves the weight it settles on. */
	private static void release(Activity profile, CustomSlider slider) {
		// TestSupport.release lets the slider settle on a mark before the button saves its value.
		TestSupport.release(slider);
		profile.findViewById(R.id.button_weight).performClick();
	}

	@Test
	public void aWeighInFillsTodayStoresItAndOpensTheFeedbackOnce() {
		ProfileActivity profile = openProfile();
		// Today's balloon shows "78kg" with no space, and the motive text ends " 2 kg!" because 80
		// − 78 = 2.
		weighIn(profile, 78);

		assertEquals("78kg", todaysBalloon(profile).getWeightText());
		assertEquals(78, Settings.getWeightForDay(app, day(0)), 0.001);
		assertTrue(text(profile, R.id.motive_textView).endsWith(" 2 kg!"));
		Intent feedback = shadowOf(profile).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

		// A second save today starts nothing, because the feedback opens only once.
		profile.findViewById(R.id.button_weight).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());

		FeedbackActivity shown = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
		assertEquals("Today: 78 kg", text(shown, R.id.feedback_today));
		// The feedback compares with the start weight here, since no earlier weigh-in exists: 2 kg
		// lost.
		assertEquals(app.getString(R.string.feedback_lost, "2", "kg"), text(shown, R.id.feedback_text));
	}

	@Test
	public void aReleaseSettlesOnTheNearestHalfStep() {
		ProfileActivity profile = openProfile();
		CustomSlider slider = (CustomSlider) profile.findViewById(R.id.sliderWeight);
		slider.move(78.5);
		// Scrolling the inner scroller one pixel left moves it off the 78.5 mark; the release must
		// snap back to 78.5, the nearest half step, and not drop to 78.
		slider.getChildAt(0).scrollBy(-1, 0);
		release(profile, slider);

		assertEquals(78.5, Settings.getWeightForDay(app, day(0)), 0.001);
	}

	@Test
	public void eachDayKeepsItsOwnWeight() {
		Calendar february12 = new GregorianCalendar(2026, Calendar.FEBRUARY, 12);
		// These weights are kept apart although they share a day and month with other entries or
		// fall in the same year, so each entry must be stored under its full date.
		Settings.setWeightForDay(app, february12, 79);
		Settings.setWeightForDay(app, new GregorianCalendar(2026, Calendar.DECEMBER, 2), 77);
		Settings.setWeightForDay(app, new GregorianCalendar(2027, Calendar.FEBRUARY, 12), 75);

		assertEquals(79, Settings.getWeightForDay(app, february12), 0.001);
	}

	@Test
	public void theFourthWeighInAsksForARating() {
		ProfileActivity profile = openProfile();
		// The first three weigh-ins show no dialog, and the fourth one shows it.
		for (int i = 0; i < 3; i++)
			weighIn(profile, 78);
		assertNull(ShadowAlertDialog.getLatestDialog());

		weighIn(profile, 78);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void theSettingsResultSwitchesToPoundsAndBack() {
		// Today's 82 is a gain over the start weight of 80.
		Settings.setWeightForDay(app, day(0), 82);
		ProfileActivity profile = openProfile();
		profile.findViewById(R.id.icon_left).performClick();
		// The settings screen is started for a result, and that intent is later fed back to the
		// profile with a chosen result code.
		Intent settings = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		CustomSlider slider = (CustomSlider) profile.findViewById(R.id.sliderWeight);

		// A gain shows as nothing lost, in either unit.
		shadowOf(profile).receiveResult(settings, Activity.RESULT_OK, null);
		TestSupport.idleFor(100);
		assertEquals("176.4 lbs", text(profile, R.id.profile_text_now));
		assertEquals(app.getString(R.string.profile_future_us), text(profile, R.id.profile_future_text));
		assertEquals("180.8lbs", todaysBalloon(profile).getWeightText());
		assertTrue(text(profile, R.id.motive_textView).endsWith(" 0 lbs!"));
		// The slider is only required to be within 2 lbs of 180.8, since it snaps to its own
		// marks.
		assertEquals(180.8, slider.getNumber(), 2);

		// RESULT_CANCELED (returned for metric units) switches back: "80 kg", "82kg" and a slider
		// within half a kilogram of 82.
		shadowOf(profile).receiveResult(settings, Activity.RESULT_CANCELED, null);
		TestSupport.idleFor(100);
		assertEquals("80 kg", text(profile, R.id.profile_text_now));
		assertEquals(app.getString(R.string.profile_future), text(profile, R.id.profile_future_text));
		assertEquals("82kg", todaysBalloon(profile).getWeightText());
		assertTrue(text(profile, R.id.motive_textView).endsWith(" 0 kg!"));
		assertEquals(82, slider.getNumber(), 0.5);
	}

	/** Installs an app whose one activity takes text shares. */
	private void installShareTarget(String packageName, String label) throws Exception {
		// The package gets a non-localized label so the share list can show it by name.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		// An ACTION_SEND filter with the default category and text/plain type makes the activity
		// resolve for a plain-text share query.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Opens the share list from the bar and picks the target of that package. */
	private static void shareWith(Activity profile, String packageName) {
		// The share icon opens a list dialog; the main looper is then idled so the list creates
		// its rows before they are counted.
		profile.findViewById(R.id.icon_right).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly the two installed targets must be offered, identified by their labels in either
		// order.
		assertEquals(2, list.getChildCount());
		Set<String> labels = new HashSet<>();
		for (int i = 0; i < 2; i++)
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.share_text)).getText().toString());
		assertEquals(new HashSet<>(Arrays.asList("Mail", "Facebook Lite")), labels);
		// The targets are matched by package, not by row, because the order of the resolved
		// activities is not fixed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName.equals(packageName))
				list.performItemClick(null, i, i);
	}

	@Test
	public void sharingSendsTheLossToThePickedAppAndFacebookNeedsItsApp() throws Exception {
		installShareTarget("com.example.mail", "Mail");
		installShareTarget("com.facebook.lite", "Facebook Lite");
		Settings.setWeightForDay(app, day(0), 78);
		ProfileActivity profile = openProfile();

		shareWith(profile, "com.example.mail");
		Intent send = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.ShareActivity"), send.getComponent());
		// Today's 78 against the start weight of 80 gives a loss of 2.0, which is formatted into
		// the share text with a fixed link appended.
		assertEquals(app.getString(R.string.profile_share_text, 2.0) + " http://social.example/page",
				send.getStringExtra(Intent.EXTRA_TEXT));

		shareWith(profile, "com.facebook.lite");
		// Picking the second target starts nothing; the test expects the profile_facebook_no toast
		// instead.
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertEquals(app.getString(R.string.profile_facebook_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFeedbackComparesWithTheLatestEarlierWeighIn() {
		// The diet started three days ago, so both earlier weigh-ins count. The feedback takes the
		// latest of them, 79, so the loss is 1 kg rather than 5.
		Settings.setDayBegin(app, day(-3).getTimeInMillis());
		Settings.setWeightForDay(app, day(-2), 83);
		Settings.setWeightForDay(app, day(-1), 79);
		Settings.setWeightForDay(app, day(0), 78);

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("Today: 78 kg", text(feedback, R.id.feedback_today));
		assertEquals(app.getString(R.string.feedback_lost, "1", "kg"), text(feedback, R.id.feedback_text));

		Settings.setMarkedUS(app, true);
		feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// In pounds, 78 kg shows as 172 lbs and the 1 kg loss as 2.2 lbs.
		assertEquals("Today: 172 lbs", text(feedback, R.id.feedback_today));
		assertEquals(app.getString(R.string.feedback_lost, "2.2", "lbs"), text(feedback, R.id.feedback_text));

		// A click on the background closes the feedback screen.
		feedback.findViewById(R.id.background).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void withoutAnEarlierWeighInSinceTheStartTheFeedbackComparesWithTheStartWeight() {
		// The 70 kg entry lies before the diet's start two days ago, so it is ignored. With no
		// earlier weigh-in since the start, 81 is compared with the start weight of 80, a gain of
		// 1 kg.
		Settings.setDayBegin(app, day(-2).getTimeInMillis());
		Settings.setWeightForDay(app, day(-4), 70);
		Settings.setWeightForDay(app, day(0), 81);

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(app.getString(R.string.feedback_gained, "1", "kg"), text(feedback, R.id.feedback_text));

		Settings.setMarkedUS(app, true);
		feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// In pounds, 81 kg shows as 178.6 lbs and the 1 kg gain as 2.2 lbs.
		assertEquals("Today: 178.6 lbs", text(feedback, R.id.feedback_today));
		assertEquals(app.getString(R.string.feedback_gained, "2.2", "lbs"), text(feedback, R.id.feedback_text));
	}
}
