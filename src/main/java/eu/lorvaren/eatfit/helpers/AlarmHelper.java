/*
 * Schedules the next meal or water reminder with AlarmManager from times of day stored in
 * Settings, or cancels the pending one when that reminder is switched off. Times of day are kept
 * as milliseconds since midnight, and the current time is put in the same form so it can be
 * compared with each configured slot. The chosen slot is written into a Calendar for today or
 * tomorrow and passed to a private overload, which posts one RTC_WAKEUP broadcast to the matching
 * receiver. Each broadcast uses request code 0 and the same receiver intent, so scheduling again
 * replaces the earlier alarm for that receiver.
 */
package eu.lorvaren.eatfit.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import eu.lorvaren.eatfit.helpers.receivers.MealBroadcastReceiver;
import eu.lorvaren.eatfit.helpers.receivers.WaterBroadcastReceiver;

import java.util.Calendar;

public class AlarmHelper {

    private static final String LOG = "AlarmHelper";

    /**
     * Meal slots are tried in a fixed order: breakfast, breakfast2, dinner, dinner2, supper. The
     * first slot later than now is scheduled for today. For example, at 13:05 a breakfast2 slot at
     * 11:00 is skipped and a dinner slot at 14:00 is set.
     */
    public static void createMealAlarm(Context context) {
        ZLog.e(LOG,"create meal main");
        boolean meal = Settings.isMealMarked(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(meal) {
            Calendar cal = DateUtil.getDateHour(Calendar.getInstance());
            // Seconds and milliseconds were zeroed, so this is the current minute as milliseconds
            // since midnight, plus 10 s. At 13:05 it is 13*3600000 + 5*60000 + 10000 = 47,110,000.
            // The extra 10 s puts a slot at the current minute behind now, so that slot counts as
            // passed.
            long milis = cal.get(Calendar.HOUR_OF_DAY) * DateUtil.HOUR + cal.get(Calendar.MINUTE) * DateUtil.MINUTE + 10000;
            long nextMilis = Settings.getMealAlarm(context, Settings.MEAL_TIME.BREAKFEST);

            if (!checkAlarm(milis, nextMilis, context, alarmManager,true)) {
                // first meal time of the day, used when every meal of today has passed
                long breakfastMilis = nextMilis;
                nextMilis = Settings.getMealAlarm(context, Settings.MEAL_TIME.BREAKFEST2);
                if (!checkAlarm(milis, nextMilis, context, alarmManager,true)) {
                    nextMilis = Settings.getMealAlarm(context, Settings.MEAL_TIME.DINNER);
                    if (!checkAlarm(milis, nextMilis, context, alarmManager,true)) {
                        nextMilis = Settings.getMealAlarm(context, Settings.MEAL_TIME.DINNER2);
                        if (!checkAlarm(milis, nextMilis, context, alarmManager,true)) {
                            nextMilis = Settings.getMealAlarm(context, Settings.MEAL_TIME.SUPPER);
                            if (!checkAlarm(milis, nextMilis, context, alarmManager,true)) {
                                // Every slot today has passed, so the alarm goes to tomorrow at
                                // the breakfast time that was read first.
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                                cal.set(Calendar.HOUR_OF_DAY,(int)(breakfastMilis / DateUtil.HOUR));
                                cal.set(Calendar.MINUTE,(int)((breakfastMilis % DateUtil.HOUR) / DateUtil.MINUTE));
                                createMealAlarm(context,alarmManager,cal);
                            }
                        }
                    }
                }
            }

        } else {
            ZLog.e(LOG,"cancel meal alarm");
            // Intent matching ignores extras, so this plain receiver intent with request code 0
            // finds the alarm posted with the meal extra.
            alarmManager.cancel(PendingIntent.getBroadcast(context,0,new Intent(context, MealBroadcastReceiver.class),0));
        }
    }

    /**
     * Schedules nextAlarm for today only when it is strictly after milis, and returns whether it
     * did. The caller's chain stops at the first true. Seconds and milliseconds are zero, because
     * getDatePart clears the whole time before hour and minute are set.
     */
    private static boolean checkAlarm(long milis,long nextAlarm,Context context,AlarmManager alarmManager,boolean meal) {
        if(milis < nextAlarm) {
            Calendar cal = DateUtil.getDatePart(Calendar.getInstance());
            cal.set(Calendar.HOUR_OF_DAY,(int)(nextAlarm / DateUtil.HOUR));
            cal.set(Calendar.MINUTE,(int)((nextAlarm % DateUtil.HOUR) / DateUtil.MINUTE));
            if(meal)
                createMealAlarm(context,alarmManager,cal);
            else
                createWaterAlarm(context,alarmManager,cal);
            return true;
        }
        return false;
    }

    /**
     * Posts the one meal broadcast. Reusing request code 0 replaces any alarm already set for this
     * receiver.
     */
    private static void createMealAlarm(Context context,AlarmManager alarmManager,Calendar calendar) {
        ZLog.e(LOG,"create meal alarm");
        Intent intent = new Intent(context, MealBroadcastReceiver.class);
        intent.putExtra(MealBroadcastReceiver.INTENT, MealBroadcastReceiver.INTENT_MEAL);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }

    /**
     * Water slots start at BEGIN and repeat every EVERY up to END. For example, with BEGIN 8:00,
     * EVERY 2 h, END 20:00 and now 9:30, the loop steps 8:00 to 10:00 and sets 10:00 today. At
     * 19:00 it reaches 20:00, which is not past END, so 20:00 today is used.
     */
    public static void createWaterAlarm(Context context) {
        boolean water = Settings.isWaterMarked(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(water) {
            Calendar cal = DateUtil.getDateHour(Calendar.getInstance());
            long milis = cal.get(Calendar.HOUR_OF_DAY) * DateUtil.HOUR + cal.get(Calendar.MINUTE) * DateUtil.MINUTE + 10000;
            long nextAlarm = Settings.getWaterAlarm(context, Settings.WATER_TIME.BEGIN);
            long end = Settings.getWaterAlarm(context, Settings.WATER_TIME.END);
            long every = Settings.getWaterAlarm(context, Settings.WATER_TIME.EVERY);

            if(milis <= end) {
                // Steps forward until the slot is at or after now; the 10 s added to now means a
                // slot at the current minute is stepped past.
                while (!(milis <= nextAlarm)) {
                    ZLog.e(LOG, "add");
                    nextAlarm += every;
                }
                // A next slot past the end moves to tomorrow at BEGIN.
                if(nextAlarm > end) {
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    nextAlarm = Settings.getWaterAlarm(context, Settings.WATER_TIME.BEGIN);
                }
                cal.set(Calendar.HOUR_OF_DAY,(int)(nextAlarm / DateUtil.HOUR));
                cal.set(Calendar.MINUTE,(int)((nextAlarm % DateUtil.HOUR) / DateUtil.MINUTE));
                createWaterAlarm(context,alarmManager,cal);
            } else {
                // Now is past END and the loop never ran, so nextAlarm still holds BEGIN, and the
                // alarm is set for tomorrow at that time.
                cal.add(Calendar.DAY_OF_YEAR, 1);
                cal.set(Calendar.HOUR_OF_DAY,(int)(nextAlarm / DateUtil.HOUR));
                cal.set(Calendar.MINUTE,(int)((nextAlarm % DateUtil.HOUR) / DateUtil.MINUTE));
                createWaterAlarm(context,alarmManager,cal);
            }
        } else {
            ZLog.e(LOG, "cancel water alarm");
            // Intent matching ignores extras, so this cancels the alarm posted with the water
            // extra.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, WaterBroadcastReceiver.class), 0));
        }
    }

    /**
     * Logs the day of month and time, then replaces any water alarm already set, since the request
     * code and intent are the same.
     */
    private static void createWaterAlarm(Context context,AlarmManager alarmManager,Calendar calendar) {
        ZLog.e(LOG,"create water alarm: " + calendar.get(Calendar.DATE) +  " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        Intent intent = new Intent(context, WaterBroadcastReceiver.class);
        intent.putExtra(WaterBroadcastReceiver.INTENT, WaterBroadcastReceiver.INTENT_WATER);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }
}
