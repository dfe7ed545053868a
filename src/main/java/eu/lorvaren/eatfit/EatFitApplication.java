package eu.lorvaren.eatfit;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import eu.lorvaren.eatfit.helpers.AlarmHelper;

/**
 * Sets up the image loader and counts the app's started screens. When the first one starts, the app
 * has come to the front and the meal and water reminders are scheduled.
 */
public class EatFitApplication extends Application {

	private int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void onActivityStart() {
		if (startedActivities++ == 0) {
			AlarmHelper.createMealAlarm(this);
			AlarmHelper.createWaterAlarm(this);
		}
	}

	public void onActivityStop() {
		if (startedActivities > 0)
			startedActivities--;
	}
}
