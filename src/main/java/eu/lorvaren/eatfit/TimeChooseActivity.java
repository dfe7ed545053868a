/*
 * Shopping-list length and start picker: the user picks 1, 3 or 5 days, then today or tomorrow,
 * and the activity then fetches the list for that range. When fewer than five diet days for the
 * range are stored, MealDownloader first fetches meals, and onMealDownloaded sends the shop-list
 * request once the start day arrives. Otherwise the request is sent at once through HttpAsync.
 * onDownloadFinished parses the response into ModelShopItem rows, stores them with the start date
 * and length, and opens ProductListActivity. dietLength and beginDate are set in startDownloading
 * and read by both callbacks, and downloadAsync tracks the running request so it can be cancelled.
 */
package eu.lorvaren.eatfit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.DownloaderListener;
import eu.lorvaren.eatfit.helpers.MealDownloader;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.helpers.http.DownloadCallback;
import eu.lorvaren.eatfit.helpers.http.HttpAsync;
import eu.lorvaren.eatfit.helpers.http.HttpProvider;
import eu.lorvaren.eatfit.models.ModelChangeMeal;
import eu.lorvaren.eatfit.models.ModelDietDay;
import eu.lorvaren.eatfit.models.ModelMeal;
import eu.lorvaren.eatfit.models.ModelShopItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pridalin.eatfit.free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeChooseActivity extends EatBaseActivity implements DownloadCallback, DownloaderListener {
	private static final String LOG = "TimeChooseActivity";
	/**
	 * Day counts offered to the user; the last entry also sets how many stored diet days must
	 * exist before the list can be requested.
	 */
	private static final int[] DIETS_TIME = new int[] { 1, 3, 5 };
	private HttpAsync downloadAsync;
	private Dialog downloadDialog;
	private int dietLength;
	/**
	 * Set by the option click before showDialog, then passed to startDownloading by the dialog
	 * buttons.
	 */
	private int selectedTime;
	/**
	 * Midnight of the first list day; onMealDownloaded compares its date with this value's
	 * milliseconds.
	 */
	private Calendar beginDate;
	private EasyTracker easyTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_time);

		easyTracker = EasyTracker.getInstance(this);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.time_option_one:
					selectedTime = DIETS_TIME[0];

					easyTracker.send(MapBuilder.createEvent("Lista zakupów", selectedTime + " dzień", null, null)
							.build());
					break;
				case R.id.time_option_two:
					selectedTime = DIETS_TIME[1];
					easyTracker.send(MapBuilder.createEvent("Lista zakupów", selectedTime + " dni", null, null).build());
					break;
				case R.id.time_option_three:
					selectedTime = DIETS_TIME[2];
					easyTracker.send(MapBuilder.createEvent("Lista zakupów", selectedTime + " dni", null, null).build());
					break;
				}

				showDialog();
			}
		};

		TextView optionOne = (TextView) findViewById(R.id.time_option_one);
		TextView optionTwo = (TextView) findViewById(R.id.time_option_two);
		TextView optionThree = (TextView) findViewById(R.id.time_option_three);

		optionOne.setOnClickListener(onClickListener);
		optionTwo.setOnClickListener(onClickListener);
		optionThree.setOnClickListener(onClickListener);

		LinearLayout background = (LinearLayout) findViewById(R.id.time_background);
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Stored shop items are cleared each time this screen is created, before any new list is
		// fetched.
		DAOFactory.removeAllShopItems(getApplicationContext());
	}

	private void showDialog() {
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					startDownloading(selectedTime, false);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					startDownloading(selectedTime, true);
					break;
				}
			}
		};

		// Positive starts today, negative starts tomorrow; cancelling the dialog starts nothing.
		new AlertDialog.Builder(this)
				.setCancelable(true).setPositiveButton(R.string.list_product_time_today, dialogListener)
				.setNegativeButton(R.string.list_product_time_tom, dialogListener)
				.setMessage(R.string.list_product_time_q).show();
	}

	private void startDownloading(int time, boolean isNextDay) {
		dietLength = time;
		// Replaces any earlier progress dialog so that only one is shown.
		if (downloadDialog != null)
			downloadDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_custom, null);
		builder.setView(view);
		downloadDialog = builder.create();
		downloadDialog.setCancelable(true);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog stops the request and clears the reference, so
				// onDestroy does not cancel it again.
				if (downloadAsync != null) {
					downloadAsync.cancel(true);
					downloadAsync = null;
				}
			}
		});
		downloadDialog.show();
		if (downloadAsync != null) {
			downloadAsync.cancel(true);
		}

		// Start date without time of day; for tomorrow both it and cal move ahead one day.
		beginDate = DateUtil.getDatePart(Calendar.getInstance());

		Calendar cal = Calendar.getInstance();

		if (isNextDay) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			beginDate.add(Calendar.DAY_OF_YEAR, 1);
		}

		Date tBegin = DateUtil.getDatePart(cal).getTime();
		// The range checked always covers DIETS_TIME[2] days from the start, whatever length was
		// chosen.
		cal.add(Calendar.DAY_OF_YEAR, DIETS_TIME[2]);

		Date tEnd = cal.getTime();
		int count = DAOFactory.getUniqueDays(getApplicationContext(), tBegin, tEnd);
		ZLog.e(LOG, "days in database: " + count);
		// missing diet days have to be fetched before the shop list can be requested
		if (count < DIETS_TIME[2]) {
			// This activity is the listener, so the shop-list request waits for onMealDownloaded.
			MealDownloader.getInstance(getApplicationContext()).downloadFiveMeals(beginDate, this);
		} else {
			downloadAsync = new HttpAsync(this);
			downloadAsync.execute(HttpProvider.getShopList(dietLength, DateUtil.formatDate(beginDate),
					Settings.getUuid(this)));
		}
	}

	@Override
	public void onDownloadFinished(JSONObject obj, long id) {
		downloadAsync = null;
		// A null result counts as a failed download: the dialog closes and an error toast is
		// shown.
		if (obj != null) {
			try {
				List<ModelShopItem> items = new ArrayList<ModelShopItem>();
				// Expects a "response" array with one object per item; any JSONException drops the
				// whole list and shows the error toast.
				JSONArray array = obj.getJSONArray("response");
				for (int i = 0; i < array.length(); i++) {
					items.add(new ModelShopItem(array.getJSONObject(i)));
				}

				DAOFactory.setShopItems(getApplicationContext(), items);
				// The start date and length are saved with the items before the list screen opens,
				// and this screen then finishes.
				Settings.setShopDetails(getApplicationContext(), beginDate.getTime(), dietLength);
				downloadDialog.dismiss();
				startActivity(new Intent(this, ProductListActivity.class));
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				downloadDialog.dismiss();
				Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		} else {
			downloadDialog.dismiss();
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a running request so its callback does not reach a destroyed activity.
		if (downloadAsync != null) {
			downloadAsync.cancel(true);
			downloadAsync = null;
		}
		super.onDestroy();
	}

	@Override
	public void onMealChange(ModelMeal model, int previousMealId, long date) {

	}

	@Override
	public void onMealDownloaded(ModelDietDay model, long date) {
		// Only the callback for the start day sends the request; callbacks for other dates are
		// ignored.
		if (date == beginDate.getTimeInMillis()) {
			downloadAsync = new HttpAsync(this);
			downloadAsync.execute(HttpProvider.getShopList(dietLength, DateUtil.formatDate(beginDate),
					Settings.getUuid(this)));
		}
	}

	@Override
	public void onMealUpdate(ModelChangeMeal model, int previousMealId, long date) {

	}
}
