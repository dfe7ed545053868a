package eu.lorvaren.eatfit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import eu.lorvaren.eatfit.helpers.MealDownloader;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.server.BackendServer;
import eu.lorvaren.eatfit.ui.CustomSlider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.pridalin.eatfit.free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * What the tests share: the backend stand-in, a fresh install for each test, and waiting for the
 * app's requests.
 */
public final class TestSupport {

	private static BackendServer server;
	private static int port;

	/**
	 * Starts the backend stand-in once and points the app at it, and drops the app's singletons, which
	 * would keep the previous test's context and database.
	 */
	public static void setUp() throws Exception {
		if (server == null)
			server = BackendServer.start(port);
		System.setProperty("eatfit.api", server.baseUrl());
		for (Class<?> singleton : new Class<?>[] { MealDownloader.class, DAOFactory.class }) {
			Field field = singleton.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Stops the backend stand-in until the next setUp starts it again on the same port, so that the
	 * app's requests fail.
	 */
	public static void stopBackend() {
		port = server.port();
		server.stop();
		server = null;
	}

	/**
	 * Runs the main looper until the condition holds, while the app's requests run on their threads.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Chooses the free diet at this position of the list as a new user does, and returns the intent
	 * that opens the main screen.
	 */
	public static Intent chooseDiet(int position) throws InterruptedException {
		ChooseDietActivity choose = Robolectric.buildActivity(ChooseDietActivity.class).setup().get();
		final ListView list = (ListView) choose.findViewById(R.id.diet_list);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, position, position);
		waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
		Intent main = shadowOf(choose).getNextStartedActivity();
		assertNotNull(main);
		return main;
	}

	/** Lets go of the slider where it stands, as a finger would, and lets it settle. */
	public static void release(CustomSlider slider) {
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 30, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 30, 0));
		idleFor(500);
		slider.getChildAt(0).computeScroll(); // as the next drawn frame does
	}

	/**
	 * The alarm scheduled to wake this receiver, or null when none is.
	 */
	public static ScheduledAlarm alarmFor(Class<?> receiver) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		return null;
	}
}
