/*
 * Each test starts from TestSupport.setUp and reads stored values through a bare Activity used as
 * a Context. runWizard and accept drive MainActivity into ConfigureActivity and click through its
 * pages, returning the intent the wizard starts; one test follows that intent into
 * ProposeDietActivity. The diet tests open ChooseDietActivity and wait on conditions with
 * TestSupport.waitFor, because replies arrive asynchronously. They cover creating then editing the
 * user, a refused paid diet, the info dialog, and a failed list.
 */
package eu.lorvaren.eatfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import eu.lorvaren.eatfit.conf.ConfigureActivity;
import eu.lorvaren.eatfit.conf.ProposeDietActivity;
import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.ui.CustomSlider;

import java.util.Calendar;

import net.pridalin.eatfit.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A new user from the launcher through the set-up wizard to a chosen diet.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Only a Context for Settings and DAOFactory reads. It is built but never set up.
	 */
	private Activity app;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = Robolectric.buildActivity(Activity.class).get();
	}

	/**
	 * Runs the wizard from the launcher with the sliders where they start (60 kg, 160 cm, 26 years)
	 * for a moderately active woman, and returns the screen it opens.
	 */
	private Intent runWizard() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity with no stored diet starts the wizard for a result, so the intent is taken
		// from the for-result record.
		Intent wizard = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(ConfigureActivity.class.getName(), wizard.getComponent().getClassName());
		return accept(Robolectric.buildActivity(ConfigureActivity.class, wizard).setup().get());
	}

	/** Goes through the wizard's pages as they stand and accepts them. */
	private static Intent accept(ConfigureActivity conf) {
		// The first two next clicks leave the pages before the gender and activity choice at their
		// starting values. The third, after choosing woman and medium activity, finishes the
		// wizard.
		conf.findViewById(R.id.icon_right).performClick();
		conf.findViewById(R.id.icon_right).performClick();
		conf.findViewById(R.id.genderWoman).performClick();
		conf.findViewById(R.id.activity_medium).performClick();
		conf.findViewById(R.id.icon_right).performClick();
		return shadowOf(conf).getNextStartedActivity();
	}

	@Test
	public void wizardStoresTheDailyNeedAndProposesIt() {
		Intent propose = runWizard();

		// (655 + 9.6 * 60 + 1.7 * 160 - 4.7 * 26) * 1.375 = 1898.6
		assertEquals(1898, Settings.getBmr(app));
		assertEquals(60, Settings.getWeight(app), 0.01);
		ProposeDietActivity activity = Robolectric.buildActivity(ProposeDietActivity.class, propose).setup().get();
		assertEquals("1898 kcal", ((TextView) activity.findViewById(R.id.propose_kcal)).getText().toString());
		// The right icon must lead on to the diet choice.
		activity.findViewById(R.id.icon_right).performClick();
		assertEquals(ChooseDietActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void usWizardReadsInchesAndStoresKilogramsAndCentimetres() {
		Settings.setMarkedUS(app, true);
		ConfigureActivity conf = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
		CustomSlider height = (CustomSlider) conf.findViewById(R.id.sliderHeight);
		assertEquals(63, height.getNumber(), 0.5); // 160 cm
		height.move(70);
		accept(conf);

		// The wide tolerance allows for the weight passing through the US units and back.
		assertEquals(60, Settings.getWeight(app), 1);
		// The slider moved to 70 inches converts through convertInchToCm: 70 * 2.54 = 177.8,
		// rounded to 178.
		assertEquals(178, Settings.getHeight(app));
	}

	@Test
	public void aSliderLetGoJustPastAMarkSettlesBackOnIt() {
		ConfigureActivity conf = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
		CustomSlider weight = (CustomSlider) conf.findViewById(R.id.sliderWeight);
		// Scrolls the slider's first child 5 px and releases it. The reading must settle back on
		// 60.
		weight.getChildAt(0).scrollBy(5, 0);
		TestSupport.release(weight);

		assertEquals(60, weight.getNumber(), 0.01);
	}

	@Test
	public void backingOutOfTheWizardClosesTheApp() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent wizard = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		ConfigureActivity conf = Robolectric.buildActivity(ConfigureActivity.class, wizard).setup().get();
		conf.onBackPressed();

		// The result is delivered by hand, because the two activities are built separately.
		shadowOf(main.get()).receiveResult(wizard, shadowOf(conf).getResultCode(), null);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void choosingAFreeDietCreatesTheUserAndASecondChoiceEditsIt() throws Exception {
		Intent main = TestSupport.chooseDiet(0);

		String uuid = Settings.getUuid(app);
		assertNotNull(uuid);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The clear-task flag must be set so that the wizard screens are not left behind the home
		// screen.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("Balanced", Settings.getSelectedDiet(app).getName());
		assertEquals(DateUtil.getDatePart(Calendar.getInstance()).getTimeInMillis(), Settings.getDayBegin(app));

		Calendar today = DateUtil.getDatePart(Calendar.getInstance());
		Robolectric.buildActivity(MainActivity.class, main).setup();
		// Waits until the home screen has stored today's day, so the second choice has a day to
		// remove.
		TestSupport.waitFor(() -> DAOFactory.getDay(app, today.getTime()) != null);
		// A three-day shopping period gives the second choice something to clear; this is checked
		// below as shop length 0.
		Settings.setShopDetails(app, today.getTime(), 3);

		TestSupport.chooseDiet(1);
		// The second choice takes the edit path and keeps the stored UUID.
		assertEquals(uuid, Settings.getUuid(app));
		assertEquals("Vegetarian", Settings.getSelectedDiet(app).getName());
		// The old diet's day is gone after the replacing choice.
		assertNull(DAOFactory.getDay(app, today.getTime()));
		assertEquals(0, Settings.getShopLength(app));
	}

	@Test
	public void aPaidDietIsRefused() throws Exception {
		ChooseDietActivity choose = Robolectric.buildActivity(ChooseDietActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.diet_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Row 2 holds the diet served as paid.
		list.performItemClick(null, 2, 2);
		// Gives any request started by the tap time to answer before checking that nothing was
		// stored.
		TestSupport.idleFor(500);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.diet_not_free), ShadowToast.getTextOfLatestToast());
		assertNull(Settings.getUuid(app));
		assertNull(Settings.getSelectedDiet(app));
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void theInfoButtonShowsThatDiet() throws Exception {
		ChooseDietActivity choose = Robolectric.buildActivity(ChooseDietActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.diet_list);
		// At least two rows must exist, because the info button of row 1 is clicked.
		TestSupport.waitFor(() -> list.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.diet_info).performClick();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Vegetarian", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void aFailingListShowsTheError() throws Exception {
		// With the backend stopped the list request fails, and onDownloadFinished shows the error
		// toast.
		TestSupport.stopBackend();
		Robolectric.buildActivity(ChooseDietActivity.class).setup();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}
}
