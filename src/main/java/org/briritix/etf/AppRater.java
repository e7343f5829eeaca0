/*
 * Keeps all its state in one private preferences file. app_launched increments and saves a launch
 * count, then opens the dialog once the count reaches the threshold. The dialog's button listeners
 * write back to the same file: either the flag that makes app_launched return early, or a count of
 * zero.
 */
package org.briritix.etf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, from the LAUNCHES_UNTIL_PROMPT-th on, asks to rate the app. Later starts
 * the count again; Rate and No thanks end the asking for good.
 */
public class AppRater {
	private final static String PREFS = "apprater";
	private final static String LAUNCHES = "launch_count";
	private final static String DONT_SHOW = "dontshowagain";
	public final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW, false)) {
			return;
		}
		// The count is saved before the threshold check. Launches whose prompt is dismissed
		// without a button press still add to it: with a threshold of 5, the sixth launch reads 6
		// and prompts again.
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		prefs.edit().putLong(LAUNCHES, launches).commit();
		// Using >= rather than == makes every launch from the fifth onward prompt until one of the
		// three buttons is pressed.
		if (launches >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(mContext, prefs);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.rate_title)
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is committed before the store page is opened, so no later launch
					// prompts, whether or not the user goes on to rate.
					prefs.edit().putBoolean(DONT_SHOW, true).commit();
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + mContext.getPackageName())));
				}
			})
			.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Resetting to zero makes the prompt come back after LAUNCHES_UNTIL_PROMPT
					// further launches: counts 1 to 4 pass quietly, and the fifth prompts.
					prefs.edit().putLong(LAUNCHES, 0).commit();
				}
			})
			.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW, true).commit();
				}
			})
			.show();
	}
}
