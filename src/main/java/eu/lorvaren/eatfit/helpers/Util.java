package eu.lorvaren.eatfit.helpers;

import android.content.Context;

/**
 * Unit conversions for the US settings and screen measures.
 */
public class Util {

	private static final double KG_TO_LB = 2.20462;
	private static final double INCH_TO_CM = 2.54;

	public static double convertKgToLb(double kg) {
		return kg * KG_TO_LB;
	}

	public static double convertLbToKg(double lb) {
		return lb / KG_TO_LB;
	}

	/**
	 * Turns the US height slider's reading in inches into centimetres.
	 */
	public static int convertInchToCm(int inch) {
		return (int) Math.round(inch * INCH_TO_CM);
	}

	public static double convertCmToInch(double cm) {
		return cm / INCH_TO_CM;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
