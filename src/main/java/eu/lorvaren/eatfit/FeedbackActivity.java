package eu.lorvaren.eatfit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.Util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import net.pridalin.eatfit.free.R;

/**
 * Shown after the first weigh-in of a day: today's weight and how it compares with the previous
 * weigh-in. Tapping anywhere closes it.
 */
public class FeedbackActivity extends Activity {

	private DecimalFormat decimalFormat = new DecimalFormat("#.#");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Stored weights are in kg. The previous weigh-in is the latest earlier day since the
		// diet's start with a weight, else the start weight.
		Calendar day = DateUtil.getDatePart(Calendar.getInstance());
		double today = Settings.getWeightForDay(this, day);
		Calendar start = DateUtil.getDatePart(new Date(Settings.getDayBegin(this)));
		double previous = -1;
		day.add(Calendar.DAY_OF_YEAR, -1);
		while (previous == -1 && !day.before(start)) {
			previous = Settings.getWeightForDay(this, day);
			day.add(Calendar.DAY_OF_YEAR, -1);
		}
		if (previous == -1)
			previous = Settings.getWeight(this);

		String units = "kg";
		if (Settings.isMarkedUS(this)) {
			today = Util.convertKgToLb(today);
			previous = Util.convertKgToLb(previous);
			units = "lbs";
		}

		String change = decimalFormat.format(Math.abs(previous - today));
		String message;
		if (change.equals("0"))
			message = getString(R.string.feedback_kept);
		else if (today < previous)
			message = getString(R.string.feedback_lost, change, units);
		else
			message = getString(R.string.feedback_gained, change, units);

		((TextView) findViewById(R.id.feedback_today)).setText(getString(R.string.feedback_today, decimalFormat.format(today), units));
		((TextView) findViewById(R.id.feedback_text)).setText(message);
	}
}
