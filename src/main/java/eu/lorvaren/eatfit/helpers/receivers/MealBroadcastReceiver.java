/*
 * Handles meal alarm broadcasts. It holds a partial wake lock while it reads a string extra stored
 * under INTENT. When that extra equals INTENT_MEAL, ignoring case, it shows a meal notification
 * and schedules the next meal alarm.
 */
package eu.lorvaren.eatfit.helpers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import eu.lorvaren.eatfit.helpers.AlarmHelper;
import eu.lorvaren.eatfit.helpers.NotificationHelper;
import eu.lorvaren.eatfit.helpers.ZLog;

public class MealBroadcastReceiver extends BroadcastReceiver {

	public static final String INTENT = "com.example.eatfit.water";
	private static final String LOG = "MealBroadcastReceiver";
	public static final String INTENT_MEAL = "eatfit.meal_intent";

	/**
	 * Metoda wywoływana gdy odebrany intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    // Keeps the CPU running until the notification and the next alarm are set up.
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
	    wl.acquire();
	    
		Bundle extras = intent.getExtras();
		String intentS = null;
		if (extras != null)
			intentS = extras.getString(INTENT);
		
		if(intentS == null)
			ZLog.e(LOG, "intent null");
		else
			ZLog.e(LOG, "intent not null");

		// A missing extra or any other value does nothing beyond the log line.
		if (intentS != null && intentS.equalsIgnoreCase(INTENT_MEAL))
		{
			NotificationHelper.createMealNotification(context, null);
			AlarmHelper.createMealAlarm(context);
		}
		
		// Released on every path through the method, so the lock is never held past onReceive.
		wl.release();
	}

}
