/*
 * onCreate either hands off to ConfigureActivity for a result or builds the day and meal lists,
 * registers with the MealDownloader from getInstance, and selects today. Selecting a day clears
 * the meals and asks the downloader for that day. Replies come back through onMealDownloaded,
 * onMealChange and onMealUpdate, each with an id that must equal the selected day's millis, so
 * replies for a day no longer shown are dropped. A right swipe asks for a substitute meal, a left
 * swipe on a row with a replaced meal asks to swap it back, and replaceInRow applies both kinds of
 * reply.
 */
package eu.lorvaren.eatfit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;

import eu.lorvaren.eatfit.conf.ConfigureActivity;
import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.DownloaderListener;
import eu.lorvaren.eatfit.helpers.MealDownloader;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.adapters.MealAdapter;
import eu.lorvaren.eatfit.helpers.adapters.SliderAdapter;
import eu.lorvaren.eatfit.models.ModelChangeMeal;
import eu.lorvaren.eatfit.models.ModelDay;
import eu.lorvaren.eatfit.models.ModelDietDescription;
import eu.lorvaren.eatfit.models.ModelDietDay;
import eu.lorvaren.eatfit.models.ModelMeal;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pridalin.eatfit.free.R;

/**
 * The launcher and home screen: the diet's days and the meals of the chosen day. A meal swiped to
 * the right is changed for another one, and swiped to the left it gets back the one it replaced.
 * With no diet chosen yet it opens the set-up wizard.
 */
public class MainActivity extends EatBaseActivity implements DownloaderListener, SwipeListViewListener {

	/**
	 * Request code for the wizard. onActivityResult matches it to finish the app when the wizard
	 * is cancelled.
	 */
	private static final int REQUEST_CONFIGURE = 1;
	/**
	 * The day list runs from the diet's first day to this many days after today.
	 */
	private static final int DAYS_AHEAD = 4;

	private MealDownloader downloader;
	private SwipeListView mealList;
	private MealAdapter mealAdapter;
	private ListView dayList;
	/**
	 * Filled once by createDays. Positions in dayList index straight into it.
	 */
	private List<ModelDay> days = new ArrayList<ModelDay>();
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<ModelMeal> meals = new ArrayList<ModelMeal>();
	/**
	 * The meal each row replaced last, keyed by row position, so a swipe to the left restores it.
	 */
	private Map<Integer, ModelMeal> replaced = new HashMap<Integer, ModelMeal>();
	/**
	 * The chosen day's date part. Its millis are the id that downloader replies are matched
	 * against.
	 */
	private Calendar selectedDay;
	/**
	 * Sent with every change and restore request. It is set only on the path where a diet is
	 * stored.
	 */
	private int dietId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing diet means set-up is unfinished. The layout and fields are then never set, so
		// the rest of onCreate must not run.
		ModelDietDescription diet = Settings.getSelectedDiet(this);
		if (diet == null) {
			startActivityForResult(new Intent(this, ConfigureActivity.class), REQUEST_CONFIGURE);
			return;
		}
		dietId = diet.getId();
		setContentView(R.layout.activity_main);

		IActionBar actionBar = (IActionBar) findViewById(R.id.actionbar);
		actionBar.setOnActionBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.icon_center_left:
					startActivity(new Intent(MainActivity.this, ProfileActivity.class));
					overridePendingTransition(R.anim.trans_enter_right_to_left, R.anim.trans_exit_right_to_left);
					break;
				case R.id.icon_center_right:
					openShoppingList();
					break;
				}
			}
		});
		actionBar.changeIconState(R.id.icon_center, true);
		actionBar.changeIconVisibility(R.id.icon_left, View.GONE);
		actionBar.changeIconVisibility(R.id.icon_right, View.GONE);

		// createDays fills days and returns today's index. That index is selected at the end,
		// after the downloader listener is registered.
		int todayPosition = createDays();
		dayList = (ListView) findViewById(R.id.main_days);
		dayList.setAdapter(new SliderAdapter(this, days));
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseDay(position);
			}
		});

		mealList = (SwipeListView) findViewById(R.id.main_meals);
		mealAdapter = new MealAdapter(this, meals);
		mealList.setAdapter(mealAdapter);
		mealList.setSwipeListViewListener(this);
		mealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, MealDetailActivity.class);
				// Only the meal id goes into the intent.
				intent.putExtra(MealDetailActivity.MEAL_INTENT, meals.get(position).getMealId());
				startActivity(intent);
			}
		});

		// Registered before chooseDay, because the request chooseDay sends replies through this
		// listener.
		downloader = MealDownloader.getInstance(getApplicationContext());
		downloader.registerListener(this);
		chooseDay(todayPosition);
	}

	/**
	 * Fills the day list and returns today's position.
	 */
	private int createDays() {
		Calendar today = DateUtil.getDatePart(Calendar.getInstance());
		Calendar last = (Calendar) today.clone();
		// Example: a diet begun 3 days ago gives rows for those 3 days, today and 4 days ahead.
		// That is 8 rows, with today at position 3.
		last.add(Calendar.DAY_OF_YEAR, DAYS_AHEAD);
		Calendar shopBegin = DateUtil.getDatePart(new Date(Settings.getShopBegin(this)));
		Calendar shopEnd = (Calendar) shopBegin.clone();
		// shopEnd is exclusive. A list starting on the 10th with length 3 marks the 10th, 11th and
		// 12th as on the list.
		shopEnd.add(Calendar.DAY_OF_YEAR, Settings.getShopLength(this));

		// Stays 0, the first row, when today is not among the days.
		int todayPosition = 0;
		Calendar cal = DateUtil.getDatePart(new Date(Settings.getDayBegin(this)));
		while (!cal.after(last)) {
			ModelDay day = new ModelDay(cal);
			day.setPast(cal.before(today));
			day.setToday(cal.equals(today));
			day.setOnList(!cal.before(shopBegin) && cal.before(shopEnd));
			if (day.isToday())
				todayPosition = days.size();
			days.add(day);
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		return todayPosition;
	}

	private void chooseDay(int position) {
		dayList.setItemChecked(position, true);
		selectedDay = days.get(position).getCalendar();
		// Meals and replaced are cleared together, so a swap remembered for the previous day
		// cannot be restored into this day's rows. The adapter is notified at once, so the old
		// meals vanish while the new ones load.
		meals.clear();
		replaced.clear();
		mealAdapter.notifyDataSetChanged();
		downloader.downloadMealForDay(selectedDay);
	}

	/**
	 * A reply for a day that is no longer selected does not match and is ignored.
	 */
	private boolean isSelectedDay(long id) {
		return selectedDay != null && selectedDay.getTimeInMillis() == id;
	}

	/**
	 * Replies name a meal by id, so the row is found again because the list may have changed
	 * meanwhile. Returns -1 when no row holds that meal.
	 */
	private int positionOf(int mealId) {
		for (int i = 0; i < meals.size(); i++)
			if (meals.get(i).getMealId() == mealId)
				return i;
		return -1;
	}

	/**
	 * Turns a list position into a child index. getChildAt gives null for a row scrolled out of
	 * view.
	 */
	private View rowAt(int position) {
		return mealList.getChildAt(position - mealList.getFirstVisiblePosition());
	}

	/**
	 * Marks a row's meal and its view holder opened or not; a row out of sight has no view.
	 */
	private void setOpened(int position, boolean opened) {
		meals.get(position).setOpened(opened);
		View row = rowAt(position);
		if (row != null)
			((MealAdapter.ViewHolder) row.getTag()).opened = opened;
	}

	/**
	 * Puts the meal in the row, remembers the one it replaced and closes the row.
	 */
	private void replaceInRow(int position, ModelMeal meal) {
		setOpened(position, false);
		// A null meal, as from a failed change, only resets the opened flag and closes the row,
		// leaving meals and replaced as they were.
		if (meal != null) {
			// meals.set returns the outgoing meal, which is stored for that row. After a restore,
			// the substitute becomes the stored one, so repeated left swipes toggle between the
			// two meals.
			replaced.put(position, meals.set(position, meal));
			View row = rowAt(position);
			if (row != null)
				mealAdapter.updateView(row, position);
		}
		// Runs in every case, so the row is closed after any reply that reaches here.
		mealList.closeAnimate(position);
	}

	@Override
	public void onOpened(int position, boolean toRight) {
		ModelMeal meal = meals.get(position);
		// A right swipe always asks for a substitute. A left swipe asks for a restore only when
		// the row has a replaced meal; otherwise the row just closes.
		if (toRight) {
			setOpened(position, true);
			downloader.changeMealForDay(selectedDay, dietId, meal.getMealId());
		} else if (replaced.containsKey(position)) {
			setOpened(position, true);
			downloader.updateMeal(selectedDay, meal, replaced.get(position), false, dietId);
		} else {
			mealList.closeAnimate(position);
		}
	}

	@Override
	public void onMealDownloaded(ModelDietDay dietDay, long id) {
		// The day check comes before the null check, so a failure for an earlier day shows no
		// toast.
		if (!isSelectedDay(id))
			return;
		if (dietDay == null) {
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			return;
		}
		meals.clear();
		meals.addAll(dietDay.getModels());
		mealAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMealChange(ModelMeal meal, int mealId, long id) {
		int position = positionOf(mealId);
		// Dropped when the day has changed or no row holds the meal id any more.
		if (!isSelectedDay(id) || position < 0)
			return;
		if (meal == null)
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		replaceInRow(position, meal);
	}

	@Override
	public void onMealUpdate(ModelChangeMeal mealChange, int mealId, long id) {
		int position = positionOf(mealId);
		if (!isSelectedDay(id) || position < 0)
			return;
		// The reply's new meal goes into the row, and the row's current meal moves into replaced.
		replaceInRow(position, mealChange.getNewMeal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the wizard closes the app.
		if (requestCode == REQUEST_CONFIGURE && resultCode == RESULT_CANCELED)
			finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// downloader is null when onCreate took the wizard path, so there is nothing to
		// unregister.
		if (downloader != null)
			downloader.unregisterListener(this);
		super.onDestroy();
	}
}
