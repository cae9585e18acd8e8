/*
 * Runs start-up work behind a splash screen. It stores the global application context, opens an
 * analytics session, sends a one-time installation event and a launch event, sets up crash
 * reporting and starts the download service. It shows the app version and, when there are no POI
 * categories, a warning. After a one-second delay it starts the database initialisation task; when
 * that completes it refreshes each pack's loaded flag, opens the main tab screen and finishes. The
 * tracker opened in onCreate is closed in onDestroy.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.dialogs.InitDatabaseTask;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Image;
import com.syrivan.model.Pack;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Class is used for loading splash screen.
 */
public class SplashActivity extends Activity {

	/** amount of time to show the splash screen for. */
	private final int SPLASH_DISPLAY_LENGTH = 1000;

	/**
	 * Assigned in onCreate and used by sendInstallationInfo, so that call must come after the
	 * assignment; its session is stopped in onDestroy.
	 */
	private GoogleAnalyticsTracker tracker;

	/** packs to be checked */
	private List<Pack> allPacks;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		StringUtils.logHeap("Create", getClass());
		// set application global context
		SyrivanContext.setApplicationContext(getApplicationContext());

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(SyrivanConstants.ANALYTICS_KEY, SyrivanContext.getContext());

		// Must follow the tracker setup, because the installation event is sent through it.
		sendInstallationInfo();

		Context context = SyrivanContext.getContext();
		String category = context.getString(R.string.analytics_usages);
		String subCategory = context.getString(R.string.analytics_usage_launch);

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(SyrivanConstants.TAG, e.getMessage());
		}

		String label = pInfo.versionName + " ";
		Date now = new Date();
		// Launch time is rounded to the nearest half hour: 13:10 becomes 13:00, 13:20 becomes
		// 13:30, and 23:50 rolls over to 0:00 through the modulo.
		int hours = now.getHours();
		int minutes = now.getMinutes();
		// round the launch time to the nearest half hour
		if (minutes < 15) {
			minutes = 0;
		} else if (minutes >= 15 && minutes < 45) {
			minutes = 30;
		} else if (minutes >= 45) {
			minutes = 0;
			hours = (hours + 1) % 24;
		}

		// Minutes are always 0 or 30, so the padding yields 00 or 30. Hours are not padded, giving
		// for example the version name followed by 9:00.
		label += hours + ":" + (minutes < 10 ? "0" : "") + minutes;
		tracker.trackEvent(category, subCategory, label, 1);

		Log.d(SyrivanConstants.TAG, "TRACKER> category : " + category + ", subCategory : " + subCategory + ", label : " + label);

		// set promo showed to false
		SyrivanContext.setPromoShowed(false);

		setContentView(R.layout.splash_view);

		// initialize bug sense handler.
		BugSenseHandler.setup(this, getString(R.string.bugsense));
		startService(new Intent(SyrivanContext.getContext(), DownloadAndInstallService.class));

		InterfaceUtils.isMts();

		try {
			SyrivanManager syrivanManager = SyrivanContext.getSyrivanManager();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Places the version text 40 px below mid-screen through top padding; on an 800 px
			// tall display y is 440.
			int y = (metrics.heightPixels/2) + 40; 
			TextView warningTextView = (TextView) findViewById(R.id.splash_warning);
			TextView versionTextView = (TextView) findViewById(R.id.splash_version);
			PackageInfo version = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionTextView.setText(version.versionName);
			versionTextView.setPadding(0, y, 0, 0);
			
			// With no POI categories the warning text is shown; otherwise the view is set to GONE
			// and takes no space.
			if (syrivanManager.getPoiCategories().size() == 0) {
				warningTextView.setText(R.string.splash_warning);
			} else {
				warningTextView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure here is only logged, and the delayed initialisation below is still
			// scheduled.
			Log.e(SyrivanConstants.TAG, e.getMessage(), e);
		}

		// The task starts only after SPLASH_DISPLAY_LENGTH ms, so the splash stays visible at
		// least that long.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				long time = System.currentTimeMillis();
				initDatabase();
				// Logs whole seconds modulo 60, e.g. 75000 ms prints 15.
				Log.i(SyrivanConstants.TAG, "  initDatabse time: "+  (System.currentTimeMillis() - time)/1000%60);
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	/**
	 * Send installation info to google analytics.
	 */
	private void sendInstallationInfo() {
		// save preferences
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// The flag lives in this activity's private preferences and is committed before the event
		// is sent, so the installation event goes out only on a launch where the flag was still
		// false.
		boolean installed = preferences.getBoolean(SyrivanConstants.INSTALLED, false);
		if (!installed) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(SyrivanConstants.INSTALLED, true);
			// submit data to sharedPreferences
			preferencesEditor.commit();
			Context context = SyrivanContext.getContext();

			String category = context.getString(R.string.analytics_versions);
			String subCategory = context.getString(R.string.analytics_version_new);
			// Manufacturer, model and OS release, separated by spaces.
			String label = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
			tracker.trackEvent(category, subCategory, label, 1);
			Log.d(SyrivanConstants.TAG, "TRACKER> category : " + category + ", subCategory : " + subCategory + ", label: " + label);
		}
	}
	
	/**
	 * Marks each pack as loaded if its first gallery image exists locally.
	 */
	private void checkPacks() {
		long time = System.currentTimeMillis();
		try {
			SyrivanManager manager = SyrivanContext.getSyrivanManager();
			// A list retained from a previous instance is reused instead of querying the manager
			// again.
			if (getLastNonConfigurationInstance() != null) {
				allPacks = (List<Pack>) getLastNonConfigurationInstance();
			} else {
				allPacks = manager.getPacks();
			}

			for (Pack listedPack : allPacks) {
				boolean loaded = false;
				// load a countryPack with an additional info.
				Pack pack = listedPack;
				List<Image> images = null;
				try {
					// The pack is reloaded by id to get its gallery. If that throws, the listed
					// pack is kept, has no images and is saved as not loaded.
					pack = manager.getPackById(listedPack.getId());
					if (pack.getGallery() != null) {
						images = manager.getImagesOfGallery(pack.getGallery().getId());
					} 
				} catch (Exception e) {
					Log.e(SyrivanConstants.TAG, "CountriesActivity.initGIU failure.");
				}

				String icon = null;
				if (images != null && images.size() > 0) {
					// The md5 of the first gallery image's source is the file name looked up in
					// the pack directory.
					icon = StringUtils.md5(images.get(0).getSrc());
				}
				
				if (icon != null) {
					File splashFileInternal = new File(
							FileUtils.getInternalResourcePath(pack
									.getPackDirName(), icon));
					// Internal storage is checked first and external storage only when the SD card
					// is available. A pack with no gallery or no images stays unloaded.
					if (splashFileInternal.exists()) {
						loaded = true;
					} else if (DownloadUtils.isSDCardAvailable()) {
						File splashFileExternal = new File(
								FileUtils.getExternalResourcePath(pack
										.getPackDirName(), icon));
						if (splashFileExternal.exists()) {
							loaded = true;
						}
					}
				}

				pack.setLoaded(loaded);

				try {
					// Save failures are logged per pack so the remaining packs are still
					// processed.
					manager.savePack(pack);
				} catch (Exception e) {
					Log.e(SyrivanConstants.TAG, "SplashActivity.checkPacks failure.");
				}
			}
		} catch (Exception e) {
			// A failure outside the per-pack guards ends the loop, and packs after that point keep
			// their stored flag.
			e.printStackTrace();
			Log.e(SyrivanConstants.TAG, "SplashActivity.checkPacks failure.");
		} finally {
			Log.i(SyrivanConstants.TAG, "  checkPacks time: "+  (System.currentTimeMillis() - time)/1000%60);
		}
	}

	/**
	 * Init database
	 */
	private void initDatabase() {
		try {
			InitDatabaseTask task = new InitDatabaseTask(SyrivanContext
					.getContext(),
					new InitDatabaseTask.CompletionListener() {
						@Override
						public void onComplete(Boolean res) {
							try {
								// checkPacks runs only after the database task reports completion.
								// The main screen opens after it returns, and the splash then
								// finishes.
								checkPacks();
								Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
								startActivity(intent);
								finish();
							} catch (Exception e) {
								Log.e(SyrivanConstants.TAG, e.getMessage(), e);
							}
						}
					});
			try {
				task.execute(new String[0]);
			} catch (Exception e) {
				Log.e(SyrivanConstants.TAG, e.getMessage(), e);
			}
		} catch (Exception e) {
			Log.e(SyrivanConstants.TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Clean up on close.
	 */
	protected void onDestroy() {
		// Stopping the tracker relies on onCreate having assigned it.
		super.onDestroy();
		// Stop the tracker when it is no longer needed.
		tracker.stopSession();
		StringUtils.logHeap("Destroy", getClass());
	}
	
	
}
