/*
 * Replaces the AppRater library, which is not served here. Written from its one caller,
 * MainActivity.ratingDialog(), with only the members that it calls: it counts launches and the
 * days since the first one in its own preferences and prompts once both thresholds are met.
 */
package im.delight.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	private static final String PREFS_NAME = "AppRater";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private final Context context;
	private int daysBeforePrompt;
	private int launchesBeforePrompt;
	private int title, explanation, rate, later, noThanks;
	private String targetUri;

	public AppRater(Context context) {
		this.context = context;
	}

	public void setDaysBeforePrompt(int days) {
		daysBeforePrompt = days;
	}

	public void setLaunchesBeforePrompt(int launches) {
		launchesBeforePrompt = launches;
	}

	public void setPhrases(int title, int explanation, int rate, int later, int noThanks) {
		this.title = title;
		this.explanation = explanation;
		this.rate = rate;
		this.later = later;
		this.noThanks = noThanks;
	}

	public void setTargetUri(String uri) {
		targetUri = uri;
	}

	/**
	 * Counts this launch; returns the shown prompt once enough launches and days have passed and
	 * it was not declined or followed, else null.
	 */
	public AlertDialog show() {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontShow", false)) {
			return null;
		}
		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong("firstLaunch", now);
		int launches = prefs.getInt("launches", 0) + 1;
		prefs.edit().putLong("firstLaunch", firstLaunch).putInt("launches", launches).commit();
		if (launches < launchesBeforePrompt || now - firstLaunch < daysBeforePrompt * DAY_MILLIS) {
			return null;
		}

		DialogInterface.OnClickListener stop = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontShow", true).commit();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri)));
				}
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(explanation)
				.setPositiveButton(rate, stop).setNeutralButton(later, null)
				.setNegativeButton(noThanks, stop).create();
		dialog.show();
		return dialog;
	}
}
