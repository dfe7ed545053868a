/*
 * Builds and posts the water and meal reminder notifications. Tapping one opens MainActivity with
 * CLEAR_TOP and dismisses the notification, and each uses the default sound, lights and vibration.
 * Each kind has its own fixed id, so a new water or meal notification replaces any shown
 * notification of the same kind.
 */
package eu.lorvaren.eatfit.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import eu.lorvaren.eatfit.MainActivity;
import eu.lorvaren.eatfit.models.ModelMeal;

import net.pridalin.eatfit.free.R;

public class NotificationHelper {

    /**
     * Separate ids let a water notification and a meal notification be shown at the same time.
     */
    private static final int NOTIF_WATER = 101;
    private static final int NOTIF_MEAL = 202;

    public static void createWaterNotification(Context context) {
        NotificationManager notifManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent nIntent = new Intent(context, MainActivity.class);
        nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both methods build an equal intent with request code 0, so they share one PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, nIntent, 0);
        Notification notif = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.notif_title))
                .setContentText(context.getString(R.string.notif_water_content))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pIntent)
                .setTicker(context.getString(R.string.notif_water_content))
                .setAutoCancel(true).getNotification();
        // The defaults are set on the built Notification, after the builder has run.
        notif.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        notifManager.notify(NOTIF_WATER, notif);
    }

    public static void createMealNotification(Context context,ModelMeal meal) {
        NotificationManager notifManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent nIntent = new Intent(context, MainActivity.class);
        nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, nIntent, 0);
        Notification notif = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.notif_title))
                .setContentText(context.getString(R.string.notif_meal_content))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pIntent)
                .setTicker(context.getString(R.string.notif_meal_content))
                .setAutoCancel(true).getNotification();
        notif.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        notifManager.notify(NOTIF_MEAL, notif);
    }
}
