package com.free.flashlight.linterna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import im.delight.apprater.AppRater;

/**
 * Single-screen torch. buttonOn is shown while the torch is lit and turns it off; buttonOff is
 * shown while it is dark and turns it on. The "hasFlash" and "my_first_time" keys in PREFS_NAME
 * carry state across launches.
 */
public class MainActivity extends Activity {
	private Camera camera;
	Camera.Parameters params;
	private static Button buttonOff;
	private Button buttonOn;
	private boolean hasFlash;
	private SoundPool spool;
	int on;
	private Button white;
	int off;
	NotificationCompat.Builder NotiBld;
	private static final int NOTIFY_ME_ID = 12121;
	private NotificationManager MiNotyr = null;
	final String PREFS_NAME = "MyPrefsFile";
	AlertDialog mAlertDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing frees the camera for other apps; nulling it keeps later handlers from using a
		// released instance.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		spool.release();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		buttonOn = (Button) findViewById(R.id.buttonOn);
		buttonOff = (Button) findViewById(R.id.buttonOff);
		white = (Button) findViewById(R.id.button1);

		// Crear el banner de anuncios
		AdView adView = new AdView(MainActivity.this);
		adView.setAdUnitId(getString(R.string.admobBanner));
		adView.setAdSize(AdSize.SMART_BANNER);

		// Get LinearLayout
		LinearLayout adLinLay = (LinearLayout) findViewById(R.id.myAdSpace);

		// Add AdView to LinearLayout
		adLinLay.addView(adView);

		// Iniciar request para el anuncio
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load the adView with the ad request
		adView.loadAd(adRequest);

		WhiteNoFlash();

		// Obteneer acceso a las preferencias.
		// Mantiene informacion del estado del app
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The default of true means only the first launch adds the shortcut and probes for a
		// flash; later launches reuse the stored "hasFlash".
		if (settings.getBoolean("my_first_time", true)) {
			addShortCut();
			flashChecker();

			settings.edit().putBoolean("my_first_time", false).commit();
		} else {
			// Activar layout si no tiene flash
			if (!settings.getBoolean("hasFlash", true)) {
				noFlashLayout();
			}
		}

		// This runs before the click listeners below are attached, so extras on the launch intent
		// do not switch the torch here.
		onNewIntent(getIntent());

		// Set the hardware buttons to control the music
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Load the sound
		spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// These sample IDs are what play() takes; loading is asynchronous, so a sample played
		// before it finishes loading is not heard.
		on = spool.load(this, R.raw.on, 1);
		off = spool.load(this, R.raw.off, 1);

		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// If opening fails, camera and params stay null and both click handlers retry through
			// getCamera.
			try {

				camera = Camera.open(); // Open a Camera

				params = camera.getParameters();

			} catch (RuntimeException ex) {

				ex.printStackTrace();

			}

			// Flash encendido
			buttonOn.setSoundEffectsEnabled(false);
			buttonOn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// This handler turns the torch off. Without a camera it opens one and presses
					// buttonOff instead, which lights the torch.
					if (camera == null || params == null) {

						getCamera();
						buttonOff.performClick();

					} else {
						showNotification();
						// Deshabilitar flashlight
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(params);

						// Hide the button
						buttonOn.setVisibility(View.GONE);
						buttonOff.setVisibility(View.VISIBLE);

						// The camera is handed back while the torch is off; the next buttonOff
						// press reopens it through getCamera.
						camera.stopPreview();
						camera.release();
						camera = null;
						// The "on" sample plays when the torch goes off.
						MainActivity.this.Sound();
						exitNotification();
						clearNotification();
					}
				}
			});

			// Flash apagado
			buttonOff.setSoundEffectsEnabled(false);
			buttonOff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					if (camera == null || params == null) {
						getCamera();
						// Pressed again only once a camera is held; a busy camera leaves the torch dark.
						if (camera != null && params != null)
							buttonOff.performClick();
					} else {
						// Hide the button
						buttonOff.setVisibility(View.GONE);
						buttonOn.setVisibility(View.VISIBLE);

						// enable flashlight
						params = camera.getParameters();
						// Parameters are read fresh from the current camera before the torch mode
						// is set.
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camera.setParameters(params);

						camera.startPreview();
						Soundoff();
						showNotification();
					}

				}
			});

			// See if the device supports flash
			if (settings.getBoolean("hasFlash", true)) {
				buttonOff.performClick();
			}

		} // IF TO CHECK FOR PACKAGEMANAGER.FEATURE CAMERA

		ratingDialog();
	}

	/**
	 * Hides both toggles; the button that opens White is left as it is.
	 */
	public void noFlashLayout() {

		buttonOff.setVisibility(View.GONE);
		buttonOn.setVisibility(View.GONE);

	}

	/**
	 * Probes once for a flash and stores the result under "hasFlash". With no flash, an alert is
	 * shown and its OK hides the toggles.
	 */
	public void flashChecker() {
		// Alertar que el dispositivo no tiene flash
		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		// Obteneer acceso a las preferencias.
		// Mantiene informacion del estado del app
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (hasFlash) {
			// Se guarda si tiene flash
			settings.edit().putBoolean("hasFlash", true).commit();
		} else {
			// Se guarda si no tiene flash y mostrar que el layout sin flash
			settings.edit().putBoolean("hasFlash", false).commit();

			AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
					.create();
			alert.setTitle(getString(R.string.noFlashTitle));
			alert.setMessage(getString(R.string.noFlash));
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					noFlashLayout();
					return;
				}
			});

			alert.show();

		}

	}

	// Boton para pasar al activity White
	public void WhiteNoFlash() {

		white.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, White.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Opens a camera only if none is held. On failure the error is only logged and camera stays
	 * null.
	 */
	private void getCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
				Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
			}
		}
	}

	/**
	 * Posts an ongoing notification under NOTIFY_ME_ID. Tapping it brings this activity back with
	 * a "turnOff" extra, and onNewIntent turns that into a press of buttonOn.
	 */
	public void showNotification() {

		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);

		// Creamos el notification
		NotiBld = new NotificationCompat.Builder(this)
				.setLargeIcon(icon)
				.setSmallIcon(R.drawable.bulb)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.turnOff)) 
				.setOngoing(true);

		/* Creamos el Intent para que se abra en una actividad determinada */
		Intent notIntent = new Intent(this, MainActivity.class);
		
		notIntent.putExtra("turnOff","true");
		// prevents a new activity from being added to stack (top of stack)
		// which results in mulitple instances of the same activity
		notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated calls
		// replace its extras instead of adding more.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		/* Asociamos el Intent al notification */
		NotiBld.setContentIntent(pIntent);

		/* Obtenemos un notification manager y anadimos la notificacion */
		MiNotyr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		/* Entregamos la notificacion */
		MiNotyr.notify(NOTIFY_ME_ID, NotiBld.build());

	}

	/**
	 * After this, clearNotification does nothing until showNotification runs again.
	 */
	public void exitNotification() {
		clearNotification();
		NotiBld = null;
		MiNotyr = null;

	}

	public void clearNotification() {
		if (MiNotyr != null)
			MiNotyr.cancel(NOTIFY_ME_ID);
	}

	public void Sound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		spool.play(on, actualVolume, actualVolume, 1, 0, 1f);
	}

	public void Soundoff() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		spool.play(off, actualVolume, actualVolume, 1, 0, 1f);
	}

	/**
	 * Any extras at all, not only "turnOff", press buttonOn and so switch the torch off.
	 */
	@Override
	public void onNewIntent(Intent intent) {
	    Log.v("Yeah","trunoff -> ejecuta");
		Bundle extras = intent.getExtras();
		if (extras != null) {
		    Log.v("Yeah","trunoff -> performClick");
			buttonOn = (Button) findViewById(R.id.buttonOn);
			buttonOn.performClick();
			

		}
	}

	public void ratingDialog() {
		// Show Rating Dialog
		AppRater appRater = new AppRater(this);

		appRater.setDaysBeforePrompt(3);
		appRater.setLaunchesBeforePrompt(3);
		appRater.setPhrases(R.string.titlevoto, R.string.explicacion,
				R.string.votar_dialog, R.string.mastarde, R.string.nogracias);
		appRater.setTargetUri("market://details?id=" + getString(R.string.packageName));
		mAlertDialog = appRater.show();

	}

	public void addShortCut() {
		// Create Shortcut in Desktop Launcher
		Intent shortcutIntent = new Intent(MainActivity.this, MainActivity.class);
		shortcutIntent.setClassName(
				getString(R.string.packageName),
				getString(R.string.packageName) + ".MainActivity");

		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(
								MainActivity.this,
								R.drawable.ic_launcher));

		addIntent.putExtra("duplicate", false); // May it's already there so
												// don't duplicate
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(addIntent);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// getIntent still returns the intent the activity was started with; its extras switch the
		// torch off on the first resume only, so they are dropped once handled.
		onNewIntent(getIntent());
		getIntent().replaceExtras((Bundle) null);
		

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Si se presiona el boton back borrar el notification
		// Solo se necesita si se quiere salir de la aplicacion cuando se
		// presiona Back
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back only cancels the notification; the camera stays held until onDestroy.
			clearNotification();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return new Mainmenu(this).handleMenuSelect(item);

	}

}
