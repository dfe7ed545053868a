/*
 * Fetches the diet list when the screen is created and fills the list view once the reply arrives.
 * A row tap goes to chooseDiet, and a row's info button comes back through onDietInfoClicked.
 * chooseDiet sends a create-user request when no UUID is stored and an edit request otherwise,
 * with the profile read from Settings. Only a successful reply reaches onDietChosen, which saves
 * the choice and restarts the task at MainActivity. The diets list is shared by these paths, and
 * list-view positions index straight into it.
 */
package eu.lorvaren.eatfit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.IDietInfoClicked;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.adapters.DietAdapter;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.helpers.http.DownloadCallback;
import eu.lorvaren.eatfit.helpers.http.HttpAsync;
import eu.lorvaren.eatfit.helpers.http.HttpProvider;
import eu.lorvaren.eatfit.models.ModelDietDescription;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.pridalin.eatfit.free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the backend's diets. Choosing a free one creates or edits the user on the backend and
 * starts the diet from today.
 */
public class ChooseDietActivity extends FragmentActivity implements IDietInfoClicked, DownloadCallback {

	private ListView listView;
	/**
	 * Empty until the list reply is parsed. The adapter is built on it only then, so a row
	 * position is always a valid index here.
	 */
	private List<ModelDietDescription> diets = new ArrayList<ModelDietDescription>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_diet);

		IActionBar actionBar = (IActionBar) findViewById(R.id.actionbar);
		actionBar.setOnActionBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.icon_left)
					onBackPressed();
			}
		});
		actionBar.setTitle(getString(R.string.title_choose_diet));
		actionBar.changeIcon(R.id.icon_left, R.drawable.icon_back);
		actionBar.changeIconVisibility(R.id.icon_right, View.GONE);

		listView = (ListView) findViewById(R.id.diet_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseDiet(diets.get(position));
			}
		});

		// This activity is the callback, so the reply comes back to its onDownloadFinished. Each
		// new creation of the screen fetches the list again.
		new HttpAsync(this).execute(HttpProvider.getDiets(this));
	}

	/**
	 * The diet list arrives as a top-level array, which HttpAsync puts under "response".
	 */
	@Override
	public void onDownloadFinished(JSONObject obj, long id) {
		// A null reply, or one carrying a "code" key, counts as a failure. The list then stays
		// without an adapter, so no row can be tapped.
		if (obj == null || obj.has("code")) {
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONArray array = obj.getJSONArray("response");
			for (int i = 0; i < array.length(); i++)
				diets.add(new ModelDietDescription(array.getJSONObject(i)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is set after the catch. A malformed entry stops the loop, but the diets
		// parsed before it are still shown.
		listView.setAdapter(new DietAdapter(this, diets));
	}

	@Override
	public void onDietInfoClicked(int dietId) {
		// Looks the diet up by id, not by position. The first match is shown, and an unknown id
		// shows nothing.
		for (ModelDietDescription diet : diets) {
			if (diet.getId() == dietId) {
				new AlertDialog.Builder(this)
						.setTitle(diet.getName())
						.setMessage(diet.getDescriptionSpecific())
						.setPositiveButton(android.R.string.ok, null)
						.show();
				break;
			}
		}
	}

	private void chooseDiet(final ModelDietDescription diet) {
		// This edition has no purchase path, so only free diets can be chosen.
		if (!diet.isFree()) {
			Toast.makeText(this, R.string.diet_not_free, Toast.LENGTH_SHORT).show();
			return;
		}

		// No stored UUID marks a new user, and a random UUID is generated for createUser. It is
		// saved only in onDietChosen after a good reply, so a failed request leaves no UUID stored
		// and the next try generates a fresh one.
		final boolean newUser = Settings.getUuid(this) == null;
		final String uuid = newUser ? UUID.randomUUID().toString() : Settings.getUuid(this);
		// The cast drops the fraction of the stored weight, so 72.8 is sent as 72.
		int weight = (int) Settings.getWeight(this);
		int height = Settings.getHeight(this);
		int age = Settings.getAge(this);
		int activity = Settings.getActivity(this);
		int bmr = Settings.getBmr(this);
		boolean us = Settings.isMarkedUS(this);

		DownloadCallback callback = new DownloadCallback() {
			@Override
			public void onDownloadFinished(JSONObject obj, long id) {
				// Uses the same failure test as the list reply. On failure nothing is stored and
				// the screen stays open for another choice.
				if (obj == null || obj.has("code")) {
					Toast.makeText(ChooseDietActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
					return;
				}
				onDietChosen(uuid, diet);
			}
		};
		// Both requests carry the same profile and diet id. Only the call chosen by newUser
		// differs.
		new HttpAsync(callback).execute(newUser
				? HttpProvider.createUser(uuid, weight, height, age, activity, bmr, diet.getId(), us)
				: HttpProvider.editUser(uuid, weight, height, age, activity, bmr, diet.getId(), us));
	}

	/**
	 * Stores the user and the diet, which starts today. A replaced diet's days, change counts and
	 * shopping period are dropped.
	 */
	private void onDietChosen(String uuid, ModelDietDescription diet) {
		// Must be read before setSelectedDiet overwrites it. A first choice removes nothing; a
		// later one clears the old diet's days and single prefs.
		boolean replaces = Settings.getSelectedDiet(this) != null;
		Settings.setUuid(this, uuid);
		Settings.setSelectedDiet(this, diet);
		// The diet's first day is today's date part. MainActivity's day list therefore starts at
		// today.
		Settings.setDayBegin(this, DateUtil.getDatePart(Calendar.getInstance()).getTimeInMillis());
		if (replaces) {
			DAOFactory.removeAllDays(this);
			Settings.clearSinglePrefs(this);
		}

		Intent intent = new Intent(this, MainActivity.class);
		// Clearing the task drops the wizard screens and any earlier MainActivity, so Back from
		// the new home screen leaves the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
