/*
 * Subclasses inherit the start/stop reporting and a shopping-list shortcut. The shortcut reads the
 * stored shop length: zero goes through a confirm dialog to TimeChooseActivity, and any other
 * value opens ProductListActivity directly.
 */
package eu.lorvaren.eatfit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import eu.lorvaren.eatfit.helpers.Settings;

import net.pridalin.eatfit.free.R;

/**
 * Base of the app's main screens: tells EatFitApplication when a screen starts and stops, and
 * opens the shopping list from the bar.
 */
public class EatBaseActivity extends FragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		((EatFitApplication) getApplication()).onActivityStart();
	}

	@Override
	protected void onStop() {
		((EatFitApplication) getApplication()).onActivityStop();
		// Each increment made in onStart is matched by this decrement, so the application's count
		// stays equal to the number of started screens.
		super.onStop();
	}

	protected void openShoppingList() {
		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				// Only OK opens the chooser. Cancel matches no case, so the dialog simply closes.
				case DialogInterface.BUTTON_POSITIVE:
					startActivity(new Intent(EatBaseActivity.this, TimeChooseActivity.class));
					break;
				}
			}
		};

		if(Settings.getShopLength(this) == 0){

			new AlertDialog.Builder(this)
			.setTitle(R.string.list_empty_title)
			.setMessage(R.string.list_empty_content)
			.setPositiveButton(android.R.string.ok, dialogClickListener)
			.setNegativeButton(android.R.string.cancel, dialogClickListener).show();
		}
		else{

			final Intent intent = new Intent(this, ProductListActivity.class);
			// CLEAR_TOP finishes any screens above an existing ProductListActivity in the back
			// stack, rather than adding another copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_enter_left_to_right,
					R.anim.trans_exit_left_to_right);
		}
	}
}
