package eu.lorvaren.eatfit.helpers;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Durations in milliseconds.
     */
    public static final long HOUR = 3600000;
    public static final long MINUTE = 60000;

    public static int daysBetween(Date startDate, Date endDate) {
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);
        return daysBetween(sDate, eDate);
    }

    /**
     * Counts calendar-day steps until the start reaches the end, so days shortened or lengthened
     * by clock changes still count as one. The result is 0 if end is not after start. Any partial
     * day counts as a whole, so Monday 10:00 to Tuesday 09:00 gives 1.
     */
    public static int daysBetween(Calendar sDate, Calendar eDate) {
        long daysBetween = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime( sDate.getTime() );
        while (cal.before(eDate)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return (int)daysBetween;
    }

    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);
        getDatePart(cal);
        return cal;
    }

    /**
     * Truncates the given calendar in place and returns that same instance.
     */
    public static Calendar getDatePart(Calendar cal){
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second
        return cal;                                  // return the date part
    }

    /**
     * zwraca dokładniejsza datę niż getDatePart, czyli godzina
     */
    public static Calendar getDateHour(Calendar cal){
        cal.set(Calendar.SECOND, 0);            // set second in minute
        cal.set(Calendar.MILLISECOND, 0);       // set millisecond in second
        return cal;
    }

    public static String formatDate(Calendar cal) {
        // Calendar.MONTH is zero-based, hence +1.
        return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
