/*
 * Handles water reminder broadcasts in the same way. It holds a partial wake lock while checking
 * the string extra under INTENT. On a case-insensitive match with INTENT_WATER, it shows a water
 * notification and schedules the next water alarm.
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

public class WaterBroadcastReceiver extends BroadcastReceiver {

	public static final String INTENT = "com.example.eatfit.water";
	private static final String LOG = "WaterBroadcastReceiver";
	public static final String INTENT_WATER = "eatfit.water_intent";

	/**
	 * Metoda wywoływana gdy odebrany intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ZLog.e(LOG, "receiver");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    // Stops the device from sleeping while the reminder work runs.
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
	    wl.acquire();
		
		Bundle extras = intent.getExtras();
		String intentS = null;
		if (extras != null)
			intentS = extras.getString(INTENT);

		// A missing or different extra skips both the notification and rescheduling.
		if (intentS != null && intentS.equalsIgnoreCase(INTENT_WATER))
		{
			NotificationHelper.createWaterNotification(context);
			AlarmHelper.createWaterAlarm(context);
		}
		
		if(intentS == null)
			ZLog.e(LOG, "intent null");
		else
			ZLog.e(LOG, "intent not null");
		
		// Released on every path through the method.
		wl.release();

	}

}
