/*
 * Turns options-menu selections into outgoing intents: a store search by publisher, a share
 * chooser, this app's store page, and the store page of the packageNamePro package. Each handled
 * id starts an activity through the held Activity and returns true to mark the selection consumed.
 */
package com.free.flashlight.linterna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

public class Mainmenu {
	/**
	 * Used both to read string resources and to start each intent; set only by the constructor.
	 */
	Activity activity;

	public Mainmenu(Activity activity) {
		super();
		this.activity = activity;
	}

	public boolean handleMenuSelect(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.masApps:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:"
					+ activity.getString(R.string.publisherName)));

			activity.startActivity(intent);
			return true;

		case R.id.share:

			// Compartir
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = activity.getString(R.string.share_text);

			// The subject is share_text_Extra followed by a web store link built from packageName,
			// while the body is share_text alone.
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_text_Extra)
							+ "https://play.google.com/store/apps/details?id="
							+ activity.getString(R.string.packageName));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

			activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));

			return true;

		case R.id.voteApp:

			// Votar la App
			Intent intentVote = new Intent(Intent.ACTION_VIEW);
			intentVote.setData(Uri.parse("market://details?id=" + activity.getString(R.string.packageName)));
			activity.startActivity(intentVote);

			return true;

		case R.id.noAds:

			// Comprar para no ads
			Intent intentAds = new Intent(Intent.ACTION_VIEW);
			// Reads packageNamePro rather than packageName, so this opens a separate listing from
			// the voteApp case.
			intentAds
			.setData(Uri.parse("market://details?id="
					+ activity.getString(R.string.packageNamePro)));
			activity.startActivity(intentAds);

			return true;
		default:
			return activity.onOptionsItemSelected(item);

		}

	}
}
