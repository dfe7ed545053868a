/*
 * Describes one calendar day for display: a two-digit day-of-month string, a localized weekday
 * name, and past, listed and today flags that callers set after construction through the setters.
 */
package eu.lorvaren.eatfit.models;

import java.util.Calendar;
import java.util.Locale;

public class ModelDay {
	private String dayNumber, dayName;
	private boolean past, isOnToBuyList, isToday;
	private Calendar calendar;
	
	/**
	 * Leaves calendar null, so getCalendar returns null for days built this way.
	 */
	public ModelDay(String dayNumber, String dayName) {
		super();
		this.dayNumber = dayNumber;
		this.dayName = dayName;
	}
	public ModelDay( Calendar dayBegin) {
		// Both strings come from the given Calendar in the default locale, e.g. the 5th gives
		// "05"; the time is then copied into a fresh Calendar so later changes to dayBegin do not
		// move this day.
		this(String.format("%02d", dayBegin.get(Calendar.DAY_OF_MONTH)), dayBegin.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
		calendar = Calendar.getInstance();
		calendar.setTime(dayBegin.getTime());
	}
	public void setPast(boolean past) {
		this.past = past;
	}

	public void setOnList(boolean isOnList) {
		this.isOnToBuyList = isOnList;
	}
	
	public String getDayNumber() {
		return dayNumber;
	}

	public String getDayName() {
		return dayName;
	}

	public boolean isPast() {
		return past;
	}

	public boolean isOnList() {
		return isOnToBuyList;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public boolean isToday() {
		return isToday;
	}
	
	public void setToday(boolean today) {
		isToday = today;
	}
	
}
