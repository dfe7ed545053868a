/*
 * Persists the user's profile, app options, per-day weights, shopping-list details and reminder
 * times in three Android SharedPreferences files, reached through static getter and setter pairs
 * that take a Context. The main file holds profile values, the selected diet as JSON text, flags
 * and reminder times. A second file holds one weight per calendar day, and a third holds per-meal
 * change counts and the shopping period. Each setter writes with commit(), which saves to disk
 * before returning, so the next getter call sees the value. Each getter returns a fixed default
 * when its key is absent.
 */
package eu.lorvaren.eatfit.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import eu.lorvaren.eatfit.models.ModelDietDescription;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
	/**
	 * Name of the main preferences file; the weight and single file names below keep their data
	 * apart so each can be wiped by itself.
	 */
	private static final String PREFS_NAME = "com.example.eatfit.settings";
	private static final String PREFS_WEIGHT_NAME = "com.example.eatfit.nameweight";
	private static final String PREFS_SINGLE_NAME = "com.example.eatfit.single";
	
	/**
	 * Prefix for per-day weight keys; getWeightForDay and setWeightForDay append the date to it.
	 */
	private static final String PREFS_WEIGHT_DAY = "com.example.eatfit.nameweight.weight";
	
	private static final String PREFS_ACTIVITY = "com.example.eatfit.activity";
	private static final String PREFS_GENDER = "com.example.eatfit.gender";
	private static final String PREFS_HEIGHT = "com.example.eatfit.height";
	private static final String PREFS_WEIGHT = "com.example.eatfit.weight";
	private static final String PREFS_AGE = "com.example.eatfit.age";
	private static final String PREFS_BMR = "com.example.eatfit.bmr";
	private static final String PREFS_UUID = "com.example.eatfit.uuid";
	
	private static final String PREFS_DIET_SELECTED = "com.example.eatfit.selecteddiet";
	
	private static final String PREFS_DATE_BEGIN = "com.example.eatfit.daybegin";

	private static final String PREFS_USER_METRICS = "com.example.eatfit.user.metrics";
	private static final String PREFS_USER_MEAL = "com.example.eatfit.user.meal";
	private static final String PREFS_USER_WATER = "com.example.eatfit.user.water";
	
	/**
	 * Prefix for change-count keys, followed directly by the meal time id and the millisecond
	 * value with no separator.
	 */
	private static final String PREFS_CHANGE_COUNT = "com.example.eatfit.changetcount";
	
	private static final String PREFS_SHOP_LENGTH = "com.example.eatfit.shoplength";
	private static final String PREFS_SHOP_BEGIN = "com.example.eatfit.shopbegin";
	
	/**
	 * Prefixes for reminder time keys; the MEAL_TIME or WATER_TIME code is appended, e.g. SUPPER
	 * gives the meal prefix followed by 4.
	 */
	private static final String PREFS_USER_MEAL_HOUR = "com.example.eatfit.hour.meal";
	private static final String PREFS_USER_WATER_HOUR = "com.example.eatfit.hour.water";
	
	
	/**
	 * Looks up the main file by name in private mode on every call; the two helpers below do the
	 * same for the weight and single files.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	private static SharedPreferences getWeightPrefs(Context context) {
		return context.getSharedPreferences(PREFS_WEIGHT_NAME, Context.MODE_PRIVATE);
	}
	
	private static SharedPreferences getSinglePrefs(Context context) {
		return context.getSharedPreferences(PREFS_SINGLE_NAME, Context.MODE_PRIVATE);
	}
	
	public static int getActivity(Context context) {
		return getPrefs(context).getInt(PREFS_ACTIVITY, 0);
	}
	
	public static void setActivity(Context context, int activity) {
		 getPrefs(context).edit().putInt(PREFS_ACTIVITY, activity).commit();
	}
	
	public static int getGender(Context context) {
		return getPrefs(context).getInt(PREFS_GENDER, 0);
	}
	
	public static void setGender(Context context, int gender) {
		getPrefs(context).edit().putInt(PREFS_GENDER, gender).commit();
	}
	
	public static int getHeight(Context context) {
		return getPrefs(context).getInt(PREFS_HEIGHT, 0);
	}
	
	public static void setHeight(Context context, int height) {
		getPrefs(context).edit().putInt(PREFS_HEIGHT, height).commit();
	}
	
	/**
	 * Weight is stored as a float and widened on read; 0 means none was set.
	 */
	public static double getWeight(Context context) {
		return getPrefs(context).getFloat(PREFS_WEIGHT, 0);
	}
	
	/**
	 * The cast to float drops precision, so a saved 0.1 reads back as about 0.10000000149011612.
	 */
	public static void setWeight(Context context, double weight) {
		getPrefs(context).edit().putFloat(PREFS_WEIGHT, (float)weight).commit();
	}
	
	public static int getAge(Context context) {
		return getPrefs(context).getInt(PREFS_AGE, 0);
	}
	
	public static void setAge(Context context, int age) {
		getPrefs(context).edit().putInt(PREFS_AGE, age).commit();
	}
	
	public static int getBmr(Context context) {
		return getPrefs(context).getInt(PREFS_BMR, 0);
	}
	
	public static void setBmr(Context context, int bmr) {
		getPrefs(context).edit().putInt(PREFS_BMR, bmr).commit();
	}
	
	/**
	 * Returns null until setUuid has stored a value.
	 */
	public static String getUuid(Context context) {
		return getPrefs(context).getString(PREFS_UUID, null);
	}
	
	public static void setUuid(Context context, String uuid) {
		getPrefs(context).edit().putString(PREFS_UUID, uuid).commit();
	}
	
	public static long getDayBegin(Context context) {
		return getPrefs(context).getLong(PREFS_DATE_BEGIN, 0);
	}
	
	public static void setDayBegin(Context context, long date) {
		getPrefs(context).edit().putLong(PREFS_DATE_BEGIN, date).commit();
	}
	
	/**
	 * Rebuilds the diet from the JSON text saved by setSelectedDiet. Returns null both when
	 * nothing was saved and when the text fails to parse, after printing the parse error.
	 */
	public static ModelDietDescription getSelectedDiet(Context context) {
		String modelString = getPrefs(context).getString(PREFS_DIET_SELECTED, null);
		ModelDietDescription model = null;
		if(modelString != null) {
			try {
				model = new ModelDietDescription(new JSONObject(modelString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return model;
	}
	
	/**
	 * Stores the diet as its JSON text; model must be non-null, or calling getJSONObject throws
	 * NullPointerException.
	 */
	public static void setSelectedDiet(Context context, ModelDietDescription model) {
		getPrefs(context).edit().putString(PREFS_DIET_SELECTED, model.getJSONObject().toString()).commit();
	}
	
	public static double getWeightForDay(Context context, Calendar cal) {
		// The key suffix is the year, the 0-based month and the day of month, e.g. 5 March 2026
		// gives "2026-2-5". Returns -1 when no weight was saved for that key.
		return getWeightPrefs(context).getFloat(PREFS_WEIGHT_DAY + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH), -1);
	}
	
	/**
	 * Uses the same year, 0-based month and day key as getWeightForDay, so one weight is kept per
	 * calendar day and a second save that day replaces the first.
	 */
	public static void setWeightForDay(Context context, Calendar cal, double weight) {
		getWeightPrefs(context).edit().putFloat(PREFS_WEIGHT_DAY + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH), (float)weight).commit();
	}
	
	/**
	 * Removes every stored per-day weight at once, since they are the only contents of that file.
	 */
	public static void clearWeightInfo(Context context) {
		getWeightPrefs(context).edit().clear().commit();
	}
	
	public static boolean isMarkedUS(Context context) {
		return getPrefs(context).getBoolean(PREFS_USER_METRICS, false);
	}
	
	public static void setMarkedUS(Context context, boolean marked) {
		getPrefs(context).edit().putBoolean(PREFS_USER_METRICS, marked).commit();
	}
	
	/**
	 * Meal and water reminders default to on, while isMarkedUS defaults to false.
	 */
	public static boolean isMealMarked(Context context) {
		return getPrefs(context).getBoolean(PREFS_USER_MEAL, true);
	}
	
	public static void setMealMarked(Context context, boolean marked) {
		getPrefs(context).edit().putBoolean(PREFS_USER_MEAL, marked).commit();
	}
	
	public static boolean isWaterMarked(Context context) {
		return getPrefs(context).getBoolean(PREFS_USER_WATER, true);
	}
	
	public static void setWaterMarked(Context context, boolean marked) {
		getPrefs(context).edit().putBoolean(PREFS_USER_WATER, marked).commit();
	}
	
	/**
	 * Counts are kept per meal time id and millisecond value; e.g. id 2 and 1000 read the key
	 * prefix followed by 21000, and give 0 if unset.
	 */
	public static int getChangeCount(Context context, int mealTimeId, long milis) {
		return getSinglePrefs(context).getInt(PREFS_CHANGE_COUNT + mealTimeId + milis, 0);
	}
	
	public static void setChangeCount(Context context, int mealTimeId, long milis, int changeCount) {
		getSinglePrefs(context).edit().putInt(PREFS_CHANGE_COUNT + mealTimeId + milis, changeCount).commit();
	}
	
	/**
	 * Wipes change counts and shopping details together, since both live in the single file.
	 */
	public static void clearSinglePrefs(Context context) {
		getSinglePrefs(context).edit().clear().commit();
	}
	
	/**
	 * Begin time and length go in one commit, so they are saved together; begin must be non-null.
	 */
	public static void setShopDetails(Context context, Date begin, int length) {
		getSinglePrefs(context).edit().putLong(PREFS_SHOP_BEGIN, begin.getTime()).putInt(PREFS_SHOP_LENGTH, length).commit();
	}
	
	public static int getShopLength(Context context) {
		return getSinglePrefs(context).getInt(PREFS_SHOP_LENGTH, 0);
	}
	
	public static long getShopBegin(Context context) {
		return getSinglePrefs(context).getLong(PREFS_SHOP_BEGIN, 0);
	}
	
	/**
	 * Returns the saved time for this meal or, if none, its enum default, e.g. BREAKFEST falls
	 * back to 8*DateUtil.HOUR.
	 */
	public static long getMealAlarm(Context context, MEAL_TIME time) {
		return getPrefs(context).getLong(PREFS_USER_MEAL_HOUR + time.getCode(),time.getTime());
	}
	
	public static void setMealAlarm(Context context, MEAL_TIME time, long milis) {
		getPrefs(context).edit().putLong(PREFS_USER_MEAL_HOUR + time.getCode(), milis).commit();
	}
	
	public static long getWaterAlarm(Context context, WATER_TIME time) {
		return getPrefs(context).getLong(PREFS_USER_WATER_HOUR + time.getCode(),time.getTime());
	}
	
	public static void setWaterAlarm(Context context, WATER_TIME time, long milis) {
		getPrefs(context).edit().putLong(PREFS_USER_WATER_HOUR + time.getCode(), milis).commit();
	}
	
	/**
	 * Each code is distinct and forms the key suffix for a stored water reminder time; the second
	 * argument is the default returned until a time is saved.
	 */
	public enum WATER_TIME {
		BEGIN(0, 10*DateUtil.HOUR),
		END(1, 20*DateUtil.HOUR),
		EVERY(2, 2*DateUtil.HOUR);
		
		private int code;
		private long defaultTime;
		WATER_TIME(int code, long defaultTime) {
			this.code = code;
			this.defaultTime = defaultTime;
		}
		public int getCode() {
			return code;
		}
		public long getTime() {
			return defaultTime;
		}
	};
	
	/**
	 * Same scheme as WATER_TIME for the five meal reminders, with codes 0 to 4.
	 */
	public enum MEAL_TIME {
		BREAKFEST(0, 8*DateUtil.HOUR),
		BREAKFEST2(1, 11*DateUtil.HOUR),
		DINNER(2, 14*DateUtil.HOUR),
		DINNER2(3, 17*DateUtil.HOUR),
		SUPPER(4, 20*DateUtil.HOUR);
		
		private int code;
		private long defaultTime;
		MEAL_TIME(int code, long defaultTime) {
			this.code = code;
			this.defaultTime = defaultTime;
		}
		public int getCode() {
			return code;
		}
		public long getTime() {
			return defaultTime;
		}
	};
}
