/*
 * Drives the main screen under Robolectric against a local backend whose data file setUp also
 * parses, so the tests can predict which meals the app should show. Each test opens the screen
 * with diet 0, waits until the meal adapter holds five meals, then drives it with synthetic
 * touches (drag, tap) or lifecycle calls. The tests check row names, the day stored through
 * DAOFactory, swipe replacement and restore, navigation to the meal detail and nutrition picture,
 * the rating dialog, and the error toast when the backend is stopped. The predictions come from
 * todaysMeals and next, which rebuild the app's meal choice from the same data.
 */
package eu.lorvaren.eatfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.adapters.MealAdapter;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.models.ModelMeal;
import eu.lorvaren.eatfit.server.BackendServer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import net.pridalin.eatfit.free.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/**
 * The main screen with the "Balanced" diet: today's meals, swiping a meal away and back, a meal's
 * detail with its nutrition picture, and the rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

	/**
	 * Context used for string resources, shared preferences and the DAO lookup in storedIds.
	 */
	private Context app;
	/**
	 * Midnight of today, the key storedIds uses to read the app's persisted day.
	 */
	private Date today;
	/** Diet 1's meals as the backend stand-in has them: eat time -> meals sorted by id. */
	private TreeMap<Integer, TreeMap<Integer, JSONObject>> diet = new TreeMap<>();

	@Before
	public void setUp() throws Exception {
		// Runs before the data file is read so every test starts from TestSupport's common state.
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		today = DateUtil.getDatePart(Calendar.getInstance()).getTime();
		// The whole data file is decoded as UTF-8 and only its "meals" array is kept here;
		// productOf rereads the same file for "products".
		JSONArray meals = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DATA_FILE)), "UTF-8")).getJSONArray("meals");
		for (int i = 0; i < meals.length(); i++) {
			JSONObject m = meals.getJSONObject(i);
			// Only diet_type 1 is kept; meals are grouped by eat_time_id, and the inner TreeMap
			// keeps each group ascending by meal_id, so list indexes in todaysMeals follow id
			// order.
			if (m.getInt("diet_type") == 1)
				diet.computeIfAbsent(m.getInt("eat_time_id"), t -> new TreeMap<>()).put(m.getInt("meal_id"), m);
		}
	}

	/** Today's meal of each eat time: the one at epoch day mod count. */
	private List<JSONObject> todaysMeals() {
		// The outer TreeMap iterates eat times in ascending order, so the list lines up with
		// adapter positions 0 to 4.
		List<JSONObject> day = new ArrayList<>();
		for (TreeMap<Integer, JSONObject> choices : diet.values())
			day.add(new ArrayList<>(choices.values()).get((int) (LocalDate.now().toEpochDay() % choices.size())));
		return day;
	}

	/** The meal the backend gives instead of this one: the next id of its eat time, wrapping. */
	private JSONObject next(JSONObject meal) throws Exception {
		// Finds the group of the meal's own eat time, so the replacement always comes from the
		// same slot.
		TreeMap<Integer, JSONObject> choices = diet.get(meal.getInt("eat_time_id"));
		// higherKey is null when the meal has the largest id; for example, with ids 4, 7 and 9,
		// next of 9 wraps to 4. With a single choice the meal is its own replacement.
		Integer id = choices.higherKey(meal.getInt("meal_id"));
		return choices.get(id != null ? id : choices.firstKey());
	}

	private static SwipeListView mealList(MainActivity main) {
		return (SwipeListView) main.findViewById(R.id.main_meals);
	}

	private static String rowName(SwipeListView list, int position) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one. An off-screen position gives null here and fails on the next call.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.meal_name)).getText().toString();
	}

	private List<Integer> storedIds() {
		List<Integer> ids = new ArrayList<>();
		// Collects the meal ids in the order the stored day returns its models, which the tests
		// compare with eat-time order.
		for (ModelMeal m : DAOFactory.getDay(app, today).getModels())
			ids.add(m.getMealId());
		return ids;
	}

	/** Opens the main screen and waits until today's meals are laid out. */
	private static MainActivity open(Intent intent) throws Exception {
		// setup() runs the activity through create, start and resume, so its meal load has begun
		// by the time this returns.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		SwipeListView list = mealList(main);
		// The meals arrive asynchronously, so the method polls until all five are in the adapter;
		// then a short idle lets the list lay out its rows.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		TestSupport.idleFor(100);
		// drag needs a measured width and real child rows, so the method fails here instead of
		// later with a null row.
		assertTrue(list.getWidth() > 0 && list.getChildCount() > 0);
		return main;
	}

	/** A finger on the row's middle moved from x to toX and lifted; the row then settles. */
	private static void drag(SwipeListView list, int position, float x, float toX) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Every event is sent at the row's vertical middle, so the list attributes the whole
		// gesture to that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves cover the distance in equal quarters 10 ms apart, then the finger lifts at 50
		// ms. For example, from 50 to 330 the moves land at 120, 190, 260 and 330.
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
		// Gives the row's settle animation and any posted work time to finish before the caller
		// checks the result.
		TestSupport.idleFor(300);
	}

	private static void tap(SwipeListView list, int position) {
		// With start and end x equal there is no horizontal travel, so the list treats the gesture
		// as a click on the row.
		drag(list, position, 100, 100);
	}

	@Test
	public void todaysFiveMealsAreShownAndStored() throws Exception {
		Intent intent = TestSupport.chooseDiet(0);
		// The controller is kept so the first activity can be fully destroyed before the second
		// launch.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
		SwipeListView list = mealList(first.get());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		TestSupport.idleFor(100);

		List<JSONObject> expected = todaysMeals();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Adapter order must equal eat-time order, one predicted meal per position.
			assertEquals(expected.get(i).getString("name"), ((ModelMeal) list.getAdapter().getItem(i)).getName());
			ids.add(expected.get(i).getInt("meal_id"));
		}
		// Only rows currently on screen are checked, since getChildCount may be below five.
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(expected.get(i).getString("name"), rowName(list, i));
		// The shown meals must also have been persisted for today, in the same order.
		assertEquals(ids, storedIds());

		first.pause().stop().destroy();
		// With the backend stopped, the reopened screen can only fill its five meals from what the
		// first launch stored.
		TestSupport.stopBackend();
		MainActivity second = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.idleFor(600);
		SwipeListView again = mealList(second);
		assertEquals(5, again.getAdapter().getCount());
		assertEquals(expected.get(4).getString("name"), ((ModelMeal) again.getAdapter().getItem(4)).getName());
	}

	@Test
	public void aRecycledDayRowIsBoldOnlyForToday() throws Exception {
		ListView days = (ListView) open(TestSupport.chooseDiet(0)).findViewById(R.id.main_days);
		// A null convertView makes the adapter inflate a fresh row for position 0, today's row,
		// which the test expects in bold.
		View row = days.getAdapter().getView(0, null, days);
		assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.leftDayNumber)).getTypeface().getStyle());

		// Passing the bold row back as convertView checks that the adapter resets the typeface for
		// a day other than today.
		row = days.getAdapter().getView(1, row, days);
		assertEquals(Typeface.NORMAL, ((TextView) row.findViewById(R.id.leftDayNumber)).getTypeface().getStyle());
	}

	@Test
	public void swipingRightReplacesAMealAndSwipingLeftRestoresIt() throws Exception {
		SwipeListView list = mealList(open(TestSupport.chooseDiet(0)));
		MealAdapter adapter = (MealAdapter) list.getAdapter();
		JSONObject breakfast = todaysMeals().get(0);
		JSONObject other = next(breakfast);
		int width = list.getWidth();

		// A drag from near the left edge to 20 px short of the right edge is a right swipe, which
		// should bring in next(breakfast).
		drag(list, 0, 50, width - 20);
		// The replacement arrives asynchronously, so the test waits until the visible row shows
		// the new name.
		TestSupport.waitFor(() -> rowName(list, 0).equals(other.optString("name")));
		assertEquals(other.getInt("meal_id"), adapter.getItem(0).getMealId());
		assertEquals(other.getInt("meal_id"), (int) storedIds().get(0));

		// Lets the first swipe's animation finish so the second gesture starts on a settled row.
		TestSupport.idleFor(300);
		// The reverse drag is a left swipe, which must bring back the original meal both in the
		// adapter and in storage.
		drag(list, 0, width - 20, 20);
		TestSupport.waitFor(() -> rowName(list, 0).equals(breakfast.optString("name")));
		assertEquals(breakfast.getInt("meal_id"), adapter.getItem(0).getMealId());
		assertEquals(breakfast.getInt("meal_id"), (int) storedIds().get(0));
	}

	@Test
	public void aTappedMealShowsItsDetailAndNutritionPicture() throws Exception {
		MainActivity main = open(TestSupport.chooseDiet(0));
		JSONObject lunch = todaysMeals().get(2);
		int id = lunch.getInt("meal_id");

		tap(mealList(main), 2);
		// getNextStartedActivity removes the intent it returns, so each call sees only activities
		// started since the last call.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MealDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The meal id travels as an int extra; 0 is only the default returned when the extra is
		// absent.
		assertEquals(id, intent.getIntExtra(MealDetailActivity.MEAL_INTENT, 0));
		MealDetailActivity detail = Robolectric.buildActivity(MealDetailActivity.class, intent).setup().get();
		StringBuilder products = new StringBuilder();
		JSONArray items = lunch.getJSONArray("products");
		for (int i = 0; i < items.length(); i++) {
			JSONObject p = items.getJSONObject(i);
			JSONObject product = productOf(p.getInt("product_id"));
			// Each product line is "n. name, amount unit". stripTrailingZeros then toPlainString
			// drops the decimal zeros, so 150.0 shows as "150", 100.0 as "100" rather than 1E+2,
			// and 0.5 as "0.5".
			products.append(i + 1).append(". ").append(product.getString("name")).append(", ")
					.append(BigDecimal.valueOf(p.getDouble("amount")).stripTrailingZeros().toPlainString())
					.append(' ').append(product.getString("unit")).append('\n');
		}
		assertEquals(products.toString(), ((TextView) detail.findViewById(R.id.meal_prod)).getText().toString());
		assertEquals(lunch.getString("preparation"), ((TextView) detail.findViewById(R.id.meal_prep)).getText().toString());

		// clickOn returns false when the view cannot be clicked, so the assertion also checks that
		// the icon is clickable.
		assertTrue(ShadowView.clickOn(detail.findViewById(R.id.actionbar).findViewById(R.id.icon_right)));
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(NuttrActivity.class.getName(), intent.getComponent().getClassName());
		NuttrActivity nuttr = Robolectric.buildActivity(NuttrActivity.class, intent).setup().get();
		View image = nuttr.findViewById(R.id.dialog_image);
		// The picture loads asynchronously, and the image only becomes visible once it has loaded.
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		// The private url field is read by reflection to check that the picture is requested for
		// this meal's id under the API base from the eatfit.api system property.
		Field url = NuttrActivity.class.getDeclaredField("url");
		url.setAccessible(true);
		assertEquals(System.getProperty("eatfit.api") + "/pictures/nutr/" + id + ".png", url.get(nuttr));
	}

	private static JSONObject productOf(int id) throws Exception {
		// Rereads the data file on each call and searches its products linearly; an id with no
		// product ends the test with an AssertionError.
		JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DATA_FILE)), "UTF-8")).getJSONArray("products");
		for (int i = 0; i < products.length(); i++)
			if (products.getJSONObject(i).getInt("product_id") == id)
				return products.getJSONObject(i);
		throw new AssertionError("no product " + id);
	}

	@Test
	public void theTenthOpenedMealAsksForARating() throws Exception {
		MainActivity main = open(TestSupport.chooseDiet(0));
		// The test taps rows 1, 2, 3, 0, then repeats (n mod 4), so row 4 is never opened. Before
		// each open it asserts that no dialog has appeared yet.
		for (int n = 1; n <= 10; n++) {
			assertNull("before open " + n, ShadowAlertDialog.getLatestDialog());
			tap(mealList(main), n % 4);
			// Each detail is built from the started intent and run to destroy, so every open goes
			// through a complete detail lifecycle.
			Robolectric.buildActivity(MealDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
		}

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no dialog after the tenth meal", dialog);
		assertEquals(app.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
		// After the dialog is shown, mealCounter in the "apprater" preferences is back to 0; the
		// default of -1 would reveal a missing key.
		assertEquals(0, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getInt("mealCounter", -1));
	}

	@Test
	public void aDayTheBackendCannotGiveShowsTheError() throws Exception {
		Intent intent = TestSupport.chooseDiet(0);
		// The backend is stopped before the activity is built, so the very first meal load fails.
		TestSupport.stopBackend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The failure is reported asynchronously through a toast, so the test waits for it to
		// appear.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, mealList(main).getAdapter().getCount());
	}
}
