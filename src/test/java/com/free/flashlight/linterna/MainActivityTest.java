/*
 * Robolectric tests that launch MainActivity on a simulated device and check what it does: the
 * torch state, sounds, ongoing notification, home-screen shortcut broadcast, ad view, dialogs,
 * menu intents and the White screen. Each test first sets the camera and flash features, then
 * launches through the manifest's launcher intent and drives clicks, keys, new intents or
 * lifecycle steps. The helpers read private fields by reflection and read shadow state.
 * Preferences persist across launches within one test, which the no-flash and rating tests rely
 * on.
 */
package com.free.flashlight.linterna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Robolectric gives each test a fresh application, so preferences and notifications never
	 * carry over from one test to the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resolving the launcher intent also checks that the manifest makes MainActivity the launcher
	 * entry; setup() runs the activity through create, start and resume.
	 */
	private ActivityController<MainActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/**
	 * Tests that skip this leave both features at Robolectric's defaults.
	 */
	private void device(boolean camera, boolean flash) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
	}

	/** Reads a private field of the activity: the camera and the sound pool it holds. */
	private static Object field(MainActivity activity, String name) throws Exception {
		// getDeclaredField sees only fields declared in MainActivity itself, and a renamed field
		// throws NoSuchFieldException, which fails the test.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	private static Camera camera(MainActivity activity) throws Exception {
		return (Camera) field(activity, "camera");
	}

	private static boolean played(MainActivity activity, int sound) throws Exception {
		// The shadow records each play by the raw resource id that the sound was loaded from, so
		// the lookup is by R.raw id, not by stream id.
		return shadowOf((android.media.SoundPool) field(activity, "spool")).wasResourcePlayed(sound);
	}

	private List<Notification> notifications() {
		// Lists only notifications still posted, so an empty list means the activity cancelled its
		// notification.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private static boolean shown(MainActivity activity, int id) {
		// GONE and INVISIBLE both count as not shown.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * "On" means all four hold at once: buttonOn visible, buttonOff hidden, torch flash mode in
	 * the activity's params, and the camera previewing.
	 */
	private static void assertTorchOn(MainActivity activity) throws Exception {
		assertTrue(shown(activity, R.id.buttonOn));
		assertFalse(shown(activity, R.id.buttonOff));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.params.getFlashMode());
		assertTrue(shadowOf(camera(activity)).isPreviewing());
	}

	@Test
	public void firstLaunchWithFlashAddsShortcutAndLightsTorch() throws Exception {
		device(true, true);
		MainActivity activity = launch().get();

		// Assumes the shortcut broadcast is the first broadcast the launch sends.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(app.getPackageName(), shortcut.getComponent().getPackageName());
		assertEquals("Linterna", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// my_first_time flips to false after the first launch, and hasFlash records that a flash
		// was found.
		assertFalse(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("my_first_time", true));
		assertTrue(activity.getSharedPreferences("MyPrefsFile", 0).getBoolean("hasFlash", false));

		LinearLayout adSpace = (LinearLayout) activity.findViewById(R.id.myAdSpace);
		assertTrue(adSpace.getChildAt(0) instanceof AdView);
		assertTorchOn(activity);
		// Lighting the torch plays the sound loaded from R.raw.off; turning it off plays R.raw.on.
		assertTrue(played(activity, R.raw.off));
		Notification notification = notifications().get(0);
		// The masked bit is nonzero only if the notification is ongoing, so the user cannot swipe
		// it away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void buttonOnTurnsTorchOffAndButtonOffLightsItAgain() throws Exception {
		device(true, true);
		MainActivity activity = launch().get();
		// Kept because the activity drops or replaces its camera reference, while the released
		// state must be checked on this instance.
		Camera lit = camera(activity);

		activity.findViewById(R.id.buttonOn).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.params.getFlashMode());
		// Turning the torch off releases the camera as well as setting the flash mode off.
		assertTrue(shadowOf(lit).isReleased());
		assertTrue(notifications().isEmpty());
		assertTrue(shown(activity, R.id.buttonOff));
		assertFalse(shown(activity, R.id.buttonOn));
		assertTrue(played(activity, R.raw.on));

		// The toggle names follow what is shown: buttonOff is the one visible while the torch is
		// dark.
		activity.findViewById(R.id.buttonOff).performClick();
		assertTorchOn(activity);
		// Exactly one, so relighting does not leave a second notification beside a stale one.
		assertEquals(1, notifications().size());
	}

	@Test
	public void notificationTapTurnsTorchOff() throws Exception {
		device(true, true);
		ActivityController<MainActivity> controller = launch();
		// The saved intent is the one the notification's PendingIntent wraps; delivering it stands
		// for the user's tap.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

		// Delivers the intent to the running activity's onNewIntent rather than starting a new
		// one.
		controller.newIntent(tap);
		assertTrue(shown(controller.get(), R.id.buttonOff));
		assertNull(camera(controller.get()));
		assertTrue(notifications().isEmpty());

		// Started afresh by the tap, the torch goes off once and stays off when the user comes back.
		MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().pause().resume().get();
		assertTrue(shown(started, R.id.buttonOff));
		assertNull(camera(started));
	}

	/** A camera that another app holds: opening it fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraLeavesTorchDark() {
		// The launch must survive the failed open, leaving the toggle dark and posting no
		// notification.
		device(true, true);
		MainActivity activity = launch().get();
		assertTrue(shown(activity, R.id.buttonOff));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void backKeyCancelsNotificationAndDestroyReleasesCamera() throws Exception {
		device(true, true);
		ActivityController<MainActivity> controller = launch();
		Camera lit = camera(controller.get());

		// Calls the handler directly, so only the activity's own onKeyDown runs, not the
		// framework's back handling.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notifications().isEmpty());
		// Steps through the lifecycle in its real order; by the time destroy has run, the camera
		// must be released with its preview stopped.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lit).isReleased());
		assertFalse(shadowOf(lit).isPreviewing());
	}

	@Test
	public void noFlashAlertHidesTogglesNowAndOnLaterLaunches() {
		// Camera present but no flash, which is the case that raises the no-flash alert.
		device(true, false);
		MainActivity first = launch().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.noFlashTitle), shadowOf(alert).getTitle());
		assertEquals(app.getString(R.string.noFlash), shadowOf(alert).getMessage());
		// buttonOff stays visible while the alert is up; both toggles hide only after OK.
		assertTrue(shown(first, R.id.buttonOff));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, where the dialog's click and dismiss are handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(first, R.id.buttonOff));
		assertFalse(shown(first, R.id.buttonOn));

		// A second launch in the same test hides both toggles too, from what the first launch
		// stored.
		MainActivity later = launch().get();
		assertFalse(shown(later, R.id.buttonOff));
		assertFalse(shown(later, R.id.buttonOn));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void button1OpensWhiteScreen() {
		// No device() call, since this test needs no torch.
		MainActivity activity = launch().get();
		activity.findViewById(R.id.button1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(White.class.getName(), started.getComponent().getClassName());

		White white = Robolectric.buildActivity(White.class, started).setup().get();
		ViewGroup content = (ViewGroup) white.findViewById(android.R.id.content);
		View screen = content.getChildAt(0);
		// 0xFFFFFFFF is opaque white in ARGB; the cast throws ClassCastException if the background
		// is not a plain colour.
		assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) screen.getBackground()).getColor());
	}

	private Intent select(MainActivity activity, int id) {
		// PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill; it is never
		// shown.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.button1)).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(id).getTitle().length() > 0);
		// Selection must return true, meaning the activity handled the item;
		// getNextStartedActivity then pops the one intent it started.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenStoreAndShare() {
		MainActivity activity = launch().get();
		String store = "market://details?id=";

		// The first item searches the store by publisher name; the others open app pages by
		// package id.
		assertEquals("market://search?q=pub:" + app.getString(R.string.publisherName),
				select(activity, R.id.masApps).getDataString());
		assertEquals(store + "com.free.flashlight.linterna", select(activity, R.id.voteApp).getDataString());
		assertEquals(store + app.getString(R.string.packageNamePro), select(activity, R.id.noAds).getDataString());

		// Share starts a chooser that wraps the plain-text send intent, so the text and subject
		// are read from the inner intent.
		Intent chooser = select(activity, R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.share_text_Extra)
				+ "https://play.google.com/store/apps/details?id=com.free.flashlight.linterna",
				send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Three launches, the first of them three days back; returns the third. */
	private MainActivity thirdLaunchThreeDaysOn() {
		// The first two launches must not prompt; each one adds to the launch count that AppRater
		// keeps in its preferences.
		assertNull(launch().get().mAlertDialog);
		assertNull(launch().get().mAlertDialog);
		// Moves the stored first launch back 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, so the
		// third launch is three days on; commit writes it before that launch reads it.
		app.getSharedPreferences("AppRater", 0).edit()
				.putLong("firstLaunch", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).commit();
		return launch().get();
	}

	@Test
	public void ratingPromptAfterThreeLaunchesAndDaysOpensStore() {
		MainActivity activity = thirdLaunchThreeDaysOn();
		AlertDialog prompt = activity.mAlertDialog;
		assertTrue(prompt.isShowing());
		assertEquals(app.getString(R.string.titlevoto), shadowOf(prompt).getTitle());
		assertEquals(app.getString(R.string.explicacion), shadowOf(prompt).getMessage());
		assertEquals(app.getString(R.string.votar_dialog), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.mastarde), prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText());

		// The positive button sets dontShow and starts ACTION_VIEW on the store URI, so no later
		// launch prompts again.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.free.flashlight.linterna", store.getDataString());
		assertNull(launch().get().mAlertDialog);
	}

	@Test
	public void ratingPromptDeclinedDoesNotComeBack() {
		AlertDialog prompt = thirdLaunchThreeDaysOn().mAlertDialog;
		assertEquals(app.getString(R.string.nogracias), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The negative button also sets dontShow; only the neutral "later" button leaves the
		// prompt able to return.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(launch().get().mAlertDialog);
	}
}
