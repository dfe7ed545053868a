/*
 * Runs the shopping-list flow under Robolectric against the local test backend that
 * TestSupport.setUp points the app at. makeListForThreeDaysFromTomorrow picks the first diet and
 * confirms a list on the time screen, then hands back the started intent. openList opens that
 * intent's list screen. rows flattens the adapter so a whole screen can be compared in one
 * assertion. Each test starts from a fresh install because setUp clears the app's singletons
 * before tomorrow's midnight is computed.
 */
package eu.lorvaren.eatfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.models.ModelListProduct;
import eu.lorvaren.eatfit.models.ModelShopItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import net.pridalin.eatfit.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A shopping list for 3 days from tomorrow: fetched with the diet days it needs, then ticked off
 * and added to on the list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

	/** Header titles by category, 0 being the user's own items. */
	private static final int[] HEADERS = { R.string.product_cat_own, R.string.product_cat_fruit,
			R.string.product_cat_meat, R.string.product_cat_drink, R.string.product_cat_dairy,
			R.string.product_cat_loose, R.string.product_cat_spices, R.string.product_cat_bread,
			R.string.product_cat_fish, R.string.product_cat_diff };

	/**
	 * Tomorrow at 00:00:00.000 local time. The tests compare it with the stored list start to the
	 * millisecond, so every field below the day must be zeroed.
	 */
	private Calendar tomorrow;

	@Before
	public void setUp() throws Exception {
		// This must come first so that the next screen does not reuse the previous test's database
		// or context.
		TestSupport.setUp();
		tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * As a new user with the first diet, asks for a 3-day list from tomorrow and returns the screen
	 * that then opens.
	 */
	private Intent makeListForThreeDaysFromTomorrow() throws Exception {
		TestSupport.chooseDiet(0);
		// setup() drives the activity through create, start and resume, so its views and listeners
		// exist before the click.
		TimeChooseActivity time = Robolectric.buildActivity(TimeChooseActivity.class).setup().get();
		time.findViewById(R.id.time_option_two).performClick();
		// The choice on the time screen opens a dialog. Only its negative button is pressed here,
		// and the first test checks that this path stores a 3-day length starting tomorrow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The next screen starts only after the app's requests finish on their own threads, so the
		// looper is run until an activity has been started. peek leaves it queued for the get
		// below, which takes it off the queue.
		TestSupport.waitFor(() -> shadowOf(time).peekNextStartedActivity() != null);
		return shadowOf(time).getNextStartedActivity();
	}

	private static ListView openList(Intent intent) {
		return (ListView) Robolectric.buildActivity(ProductListActivity.class, intent).setup().get()
				.findViewById(R.id.product_listView);
	}

	/** The rows as shown: "[title]" for a header, the name for an item. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ModelListProduct row = (ModelListProduct) list.getAdapter().getItem(i);
			// The brackets keep a header apart from an item with the same text.
			rows.add(row.getType() == ModelListProduct.ITEM_TYPE.HEADER ? "[" + row.getName() + "]" : row.getModel().getName());
		}
		return rows;
	}

	@Test
	public void theMissingDaysAndTheListAreFetchedAndStored() throws Exception {
		Intent next = makeListForThreeDaysFromTomorrow();

		assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
		Calendar fifth = (Calendar) tomorrow.clone();
		fifth.add(Calendar.DAY_OF_YEAR, 4);
		// Five stored days between tomorrow and four days later, inclusive, although the list
		// covers only 3.
		assertEquals(5, DAOFactory.getUniqueDays(RuntimeEnvironment.getApplication(), tomorrow.getTime(), fifth.getTime()));
		assertFalse(DAOFactory.getShopItems(RuntimeEnvironment.getApplication()).isEmpty());
		assertEquals(3, Settings.getShopLength(RuntimeEnvironment.getApplication()));
		// The start is stored as the midnight computed in setUp, not as the moment of the request.
		assertEquals(tomorrow.getTimeInMillis(), Settings.getShopBegin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void itemsStandUnderTheirCategoriesBesideTheAdAndATickedOneMovesToTheEnd() throws Exception {
		ListView list = openList(makeListForThreeDaysFromTomorrow());
		List<ModelShopItem> stored = DAOFactory.getShopItems(RuntimeEnvironment.getApplication());
		// List.sort is stable, so items of one category keep the order the database gave them.
		stored.sort(Comparator.comparingInt(ModelShopItem::getCategory));
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < stored.size(); i++) {
			// A header goes in wherever the category changes. For example, categories 1, 1, 3 give
			// the fruit header, two items, the drink header and the third item. A category outside
			// 0..9 would overrun HEADERS and fail here.
			if (i == 0 || stored.get(i).getCategory() != stored.get(i - 1).getCategory())
				expected.add("[" + list.getContext().getString(HEADERS[stored.get(i).getCategory()]) + "]");
			expected.add(stored.get(i).getName());
		}
		assertEquals(expected, rows(list));

		ViewGroup ad = (ViewGroup) list.getRootView().findViewById(R.id.adview);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The AdView placeholder's loadAd adds a TextView reading "Ad" as its first child.
		assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

		// Position 0 is a header, so position 1 holds the first item.
		ModelShopItem first = ((ModelListProduct) list.getAdapter().getItem(1)).getModel();
		list.performItemClick(null, 1, 1);

		int last = list.getAdapter().getCount() - 1;
		// The ticked item now sits in the last row, and the adapter keeps the same model that the
		// click marked as bought.
		assertEquals(first, ((ModelListProduct) list.getAdapter().getItem(last)).getModel());
		assertTrue(first.isBought());
		for (ModelShopItem item : DAOFactory.getShopItems(RuntimeEnvironment.getApplication()))
			assertEquals(item.getName(), item.getId() == first.getId(), item.isBought());
	}

	@Test
	public void anOwnItemGoesUnderItsHeaderAndIsTickedLikeTheOthersAndAnEmptyOneIsNotAdded() throws Exception {
		ListView list = openList(makeListForThreeDaysFromTomorrow());
		TextView add = (TextView) list.getRootView().findViewById(R.id.product_button_add);
		int count = list.getAdapter().getCount();

		// With no text in the field, Done adds no row.
		add.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(count, list.getAdapter().getCount());

		add.setText("Green tea");
		add.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The user's own category comes before every other header, so a new own item lands in rows
		// 0 and 1.
		assertEquals(List.of("[" + list.getContext().getString(R.string.product_cat_own) + "]", "Green tea"),
				rows(list).subList(0, 2));
		// The field is emptied once the item has been added.
		assertEquals("", add.getText().toString());

		// Ticked like any other item, it is stored as bought.
		list.performItemClick(null, 1, 1);
		assertTrue(DAOFactory.getShopItems(RuntimeEnvironment.getApplication()).stream()
				.anyMatch(item -> item.getName().equals("Green tea") && item.getCategory() == 0 && item.isBought()));
	}
}
