/*
 * Sends warnings and errors to the Android log only while debug is true, and here it is false.
 */
package eu.lorvaren.eatfit.helpers;

import android.util.Log;

public class ZLog {
	public static final boolean debug = false;
	
	public static void w(String LOG, String msg) {
		if(debug)  Log.w(LOG, msg);
	}
	public static void e(String LOG, String msg) {
		if(debug) Log.e(LOG, msg);
	}
}
