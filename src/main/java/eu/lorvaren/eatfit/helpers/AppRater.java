package eu.lorvaren.eatfit.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.pridalin.eatfit.free.R;

/**
 * Asks the user to rate the app in the store.
 */
public class AppRater {

	/**
	 * The rate button opens the app's store page and the other one closes the dialog. The listener,
	 * when not null, is told which button was pressed.
	 */
	public static void showRateDialog(final Context context, final DialogInterface.OnClickListener listener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
				if (listener != null)
					listener.onClick(dialog, which);
			}
		};

		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_yes, click)
				.setNegativeButton(R.string.rate_no, click)
				.show();
	}
}
