package eu.lorvaren.eatfit.helpers;

import android.content.Context;

/**
 * Unit conversions for the US settings and screen measures.
 */
public class Util {

	private static final double KG_TO_LB = 2.20462;

	public static double convertKgToLb(double kg) {
		return kg * KG_TO_LB;
	}

	public static double convertLbToKb(double lb) {
		return lb / KG_TO_LB;
	}

	/**
	 * Turns the US height slider's reading back into centimetres. The slider shows 160 cm as
	 * convertKgToLb(160), so this divides by the same factor.
	 */
	public static int convertFeetToMeter(int height) {
		return (int) Math.round(height / KG_TO_LB);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
