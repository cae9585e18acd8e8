/*
 * Shows the stored country packs in a list that switches between all packs and only loaded packs,
 * and opens a chosen pack's details in the main tab screen. initGUI reads the packs from the
 * manager, wires the two toggle buttons and calls showResults, which picks the all view or the
 * loaded view. The loaded view binds to the download service to install a global completion
 * listener that reports download errors; the all view binds again only to clear that listener. A
 * full-screen search popup filters the same lists as keys are released, and a promo popup built in
 * initGUI is shown once after resume. Each item choice passes the list's scroll position on, so a
 * later instance can restore it through FIRST_POSITION and TOP_POSITION.
 */
package com.syrivan.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.manager.CompleteListener;
import com.syrivan.manager.LoadCountriesListTask;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Pack;
import com.syrivan.ui.PackListAdapter;
import com.syrivan.utils.ComplexProgressListener;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.List;

public class CountriesActivity extends BetterActivity {
	
	/**
	 * Intent extra keys that carry the first visible list row and that row's pixel offset from the
	 * list top, so initGUI can scroll back to the same place.
	 */
	public static final String FIRST_POSITION = "FIRST_POSITION";
	public static final String TOP_POSITION = "TOP_POSITION";

	/**
	 * Bundle key under which onSaveInstanceState stores showAll and onRestoreInstanceState reads
	 * it back.
	 */
	public static String SHOW_ALL_STATE = "SHOW_ALL";

	private ListView countriesListView;

	private ToggleButton leftToggleButton, rightToggleButton;

	private TextView listText;

	private PackListAdapter pla;

	/**
	 * Decides which toggle starts checked: the left one when true, the right one otherwise.
	 */
	private boolean isLeft = true;

	/**
	 * True while the list shows all packs and false while it shows only loaded ones; each toggle
	 * press inverts it, and search, showResults, the completion listener and onDestroy all branch
	 * on it.
	 */
	private boolean showAll = true;

	/**
	 * Packs shown in the all view; a non-empty query passed to showResultsAll replaces it with the
	 * filtered result, and onRetainNonConfigurationInstance hands it to the next instance.
	 */
	private List<Pack> allPacks;

	private Button preferencesButton;

	private ViewGroup downloadButton;

	/**
	 * Full-screen search overlay, set after the first search; showOrHidePopup uses its showing
	 * state to choose between opening and dismissing.
	 */
	private PopupWindow searchPopupWindow;

	/**
	 * Promo overlay built by initGUI when packs exist and the preference allows it; its buttons
	 * dismiss it and set it back to null, so onResume shows it only while it is still set.
	 */
	private PopupWindow popupWindow;
	
	private ConnectivityManager cm;
	
	private GoogleAnalyticsTracker tracker;

	private SyrivanManager manager;

	private boolean inAction = false;

	/**
	 * Holds the latest connection made by addDownloadCompleteListener or
	 * removeDownloadCompleteListener; each unbinds the one before, and onDestroy the last.
	 */
	private ServiceConnection sc;

	/**
	 * The service whose global listener addDownloadCompleteListener set; onDestroy clears that
	 * listener, which refers to this activity, when the screen ends in loaded mode.
	 */
	private DownloadAndInstallService downloadService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts an analytics session, which onDestroy stops, and records one view event for this
		// screen.
		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.startNewSession("UA-00000000-0", SyrivanContext.getContext());
		
		Context ctx = SyrivanContext.getContext();
		String category = ctx.getString(R.string.analytics_views);
		String subCategory = ctx.getString(R.string.analytics_view_main);
		tracker.trackEvent(category, subCategory, "", 1);
		Log.d(SyrivanConstants.TAG, "TRACKER> category : " + category + ", subCategory : " + subCategory);
		
		StringUtils.logHeap("Create", getClass());
		setContentView(R.layout.countries_tab);
		InterfaceUtils.removeShadow(getWindow());
		// Any failure while getting the manager or building the screen is only logged, and the
		// activity stays open with whatever part of the layout was already set up.
		try {
			manager = SyrivanContext.getSyrivanManager();
			cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			initGUI(true);
		} catch (Exception ex) {
			Log.e(SyrivanConstants.TAG, ex.getMessage(), ex);
		}
		
	}

	/**
	 * Fills allPacks and builds the screen without letting initGUI reload it. With no intent
	 * extras, the screen is built only when the manager has packs. With extras, the pack list kept
	 * across a configuration change is reused when present; otherwise the manager is asked again.
	 */
	private void initEmptyGui() throws Exception {
		if (this.getIntent().getExtras() == null) {
			allPacks = manager.getPacks();
			if (allPacks.size() != 0) {
				initGUI(false);
			}
		} else {
			if (getLastNonConfigurationInstance() != null) {
				allPacks = (List<Pack>) getLastNonConfigurationInstance();
			} else {
				allPacks = manager.getPacks();
			}

			initGUI(false);
		}
	}

	/**
	 * Fetches the country list with LoadCountriesListTask while a horizontal progress dialog shows
	 * each step. On success the screen is rebuilt from the manager; on error the task's message,
	 * if any, is shown as a warning. Without a network, only a toast appears.
	 */
	private void downloadCountriesList() {
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (DownloadUtils.isOnline(cm)) {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.loading_countries));
			final LoadCountriesListTask task = new LoadCountriesListTask(
					new ComplexProgressListener() {
						public void onProgressUpdate(int progress,
								String nextProcessName) {
							progressDialog.setSecondaryProgress(0);
							progressDialog.setProgress(progress);
							progressDialog.setMessage(nextProcessName);
							// Once a step reports 100, the bar turns indeterminate and stays that
							// way for the rest of the task, since nothing here sets it back.
							if (progress == 100) {
								progressDialog.setIndeterminate(true);
							}
						}
						public void onProgressUpdate(int progress) {
							progressDialog.setProgress(progress);
						}
						public void onSubProgressUpdate(int progress) {
						}
						public void onComplete(boolean errors,
								String nextProcessName) {
							progressDialog.dismiss();
							if (!errors) {
								InterfaceUtils.toast(getString(R.string.download_complete));
								initGUI(true);
							} else if (nextProcessName != null) {
								InterfaceUtils.showWarningMessage(CountriesActivity.this,
										nextProcessName);
							}
						}
					}, this);
			// Cancel stops the task, shows the download button again and closes the dialog; an
			// error from cancelling is only logged, so the dialog still closes.
			progressDialog.setButton(getString(R.string.btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								task.cancel(true);
							} catch (Exception e) {
								Log.e("SYRIVAN", e.getMessage(), e);
							}
							downloadButton = (ViewGroup) findViewById(R.id.download_button);
							downloadButton.setVisibility(View.VISIBLE);
							progressDialog.dismiss();
						}
					});
			// Because the back key cannot dismiss the dialog, the Cancel button is the only way to
			// end it early and restore the download button.
			progressDialog.setCancelable(false);

			progressDialog.show();
			task.execute();
		} else {
			InterfaceUtils.toast(getString(R.string.network_unavailable));
		}

	}

	/**
	 * Makes a tap on a row open the main tab screen on its country-info action for that pack, then
	 * finishes this activity. The new intent copies this activity's extras, drops the two
	 * CountryInfoActivity scroll extras and adds the list's first visible position and top offset.
	 * A later CountriesActivity started with those extras scrolls back to the same row.
	 */
	private void countriesListInit() {

		countriesListView = (ListView) findViewById(R.id.countries_list);
		countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				Pack selectedPack = (Pack) av.getAdapter().getItem(pos);
				Intent intent = new Intent(SyrivanContext.getContext(),
						MainTabActivity.class);
				intent.putExtras(getIntent());
				intent.putExtra(CountryInfoActivity.SELECTED_PACK_ID_KEY, selectedPack.getId());
				intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
				intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
				intent.removeExtra(CountryInfoActivity.SCROLL_DEST_Y);
				intent.removeExtra(CountryInfoActivity.SCROLL_COUNTRY_Y);

				intent.putExtra(FIRST_POSITION,
						countriesListView.getFirstVisiblePosition());
				View v2 = countriesListView.getChildAt(0);
				// With no row laid out, getChildAt(0) is null and the offset falls back to 0; a
				// row scrolled 40 px above the top gives -40.
				intent.putExtra(TOP_POSITION, (v2 == null) ? 0 : v2.getTop());

				// Passing true only closes an open search overlay and never opens a new one.
				showOrHidePopup(true);
				startActivity(intent);

				CountriesActivity.this.finish();
			}
		});
		
	}

	/**
	 * Builds the list screen; with mightNew true it first reloads allPacks from the manager, and a
	 * failure there keeps the previous list. allPacks must be non-null by this point, because its
	 * size is read below.
	 */
	private void initGUI(boolean mightNew) {
		if (mightNew) {
			try {
				allPacks = manager.getPacks();
			} catch (Exception e) {
				Log.e(SyrivanConstants.TAG, e.getMessage(), e);
			}
		}
		countriesListInit();

		// With no pack stored, the download button offers to fetch the country list.
		downloadButton = (ViewGroup) findViewById(R.id.download_button);
		downloadButton.setVisibility(allPacks.isEmpty() ? View.VISIBLE : View.GONE);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadCountriesList();
			}
		});

		ViewGroup buttonsLayer = (ViewGroup) findViewById(R.id.buttons_layer);
				buttonsLayer.setVisibility(View.VISIBLE);

				leftToggleButton = (ToggleButton) findViewById(R.id.left_button);
				rightToggleButton = (ToggleButton) findViewById(R.id.right_button);
				// The checked toggle is made unclickable, so only the other one can be pressed.
				leftToggleButton.setChecked(isLeft);
				leftToggleButton.setClickable(false);
				rightToggleButton.setChecked(!isLeft);
				leftToggleButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Only the check acts, not the uncheck the other toggle causes
								// through setChecked(false), so one press flips showAll exactly
								// once and rebuilds the list.
								if (isChecked) {
									showAll = !showAll;
									rightToggleButton.setChecked(false);
									leftToggleButton.setClickable(false);
									rightToggleButton.setClickable(true);
									try {
										showResults("");
									} catch (Exception e) {
										Log.e(SyrivanConstants.TAG, e.getMessage(), e);
									}

								}
							}
						});
				rightToggleButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									showAll = !showAll;
									leftToggleButton.setChecked(false);
									rightToggleButton.setClickable(false);
									leftToggleButton.setClickable(true);

									try {
										showResults("");
									} catch (Exception e) {
										Log.e(SyrivanConstants.TAG, e.getMessage(), e);
									}

								}
							}
						});

		// Shows the list for the current mode with no filter, which also binds the service to set
		// or clear the completion listener.
		showResults("");

		// A value of -1 means the intent carries no saved position. For example, FIRST_POSITION 12
		// with TOP_POSITION -40 puts row 12 forty pixels above the list's top edge.
		if (getIntent().getIntExtra(FIRST_POSITION, -1) != -1) {
			countriesListView.setSelectionFromTop(
						getIntent().getIntExtra(FIRST_POSITION, -1),
						getIntent().getIntExtra(TOP_POSITION, 0));
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The promo popup is built only when packs exist. A stored show_popup flag takes
		// precedence; when none was ever saved, InterfaceUtils.isMts() gives the default.
		if (allPacks.size() > 0) {
			final SharedPreferences settings = getSharedPreferences(
					"syrivan_prefs", 0);
			boolean showPopup = settings.getBoolean("show_popup", InterfaceUtils.isMts());
			if (showPopup) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.mts_popup, null);

				Button btnClose = (Button) layout.findViewById(R.id.btn_close);
				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						popupWindow = null;
					}
				});

				Button btnNotShow = (Button) layout
						.findViewById(R.id.btn_not_show);
				btnNotShow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stores false so later screens skip building the popup, then closes it
						// the same way the close button does.
						settings.edit().putBoolean("show_popup", false).commit();
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						popupWindow = null;
					}
				});

				// Created full-screen here but shown only from onResume, after a delay.
				popupWindow = new PopupWindow(layout, dm.widthPixels,
						dm.heightPixels);
			}
		}
	}

	/**
	 * Opens a full-screen, focusable overlay with a text field and its own pack list, starting
	 * from the same list the current mode shows. Choosing a row there behaves like a row in the
	 * main list and carries the main list's scroll position, not the overlay's.
	 */
	private void showSearchPopup() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout2 = inflater.inflate(R.layout.search_popup, null);

		final ListView popupCountriesListView = (ListView) layout2
				.findViewById(R.id.list_popup);
		popupCountriesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v,
							int pos, long id) {
						Pack selectedPack = (Pack) av.getAdapter()
								.getItem(pos);
						Intent intent = new Intent(SyrivanContext
								.getContext(), MainTabActivity.class);
						intent.putExtras(getIntent());
						intent.putExtra(CountryInfoActivity.SELECTED_PACK_ID_KEY, selectedPack
								.getId());
						intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
						intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
						intent.removeExtra(CountryInfoActivity.SCROLL_DEST_Y);
						intent.removeExtra(CountryInfoActivity.SCROLL_COUNTRY_Y);

						intent.putExtra(FIRST_POSITION, countriesListView
								.getFirstVisiblePosition());
						View v2 = countriesListView.getChildAt(0);
						intent.putExtra(TOP_POSITION, (v2 == null) ? 0 : v2
								.getTop());

						// The overlay is showing at this point, so this call dismisses it rather
						// than opening another.
						showOrHidePopup();
						startActivity(intent);

						CountriesActivity.this.finish();
					}
				});

		final EditText searchText = (EditText) layout2
				.findViewById(R.id.search_text);
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the overlay, but the event still runs through the code below and is
				// not consumed, because onKey returns false.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					searchPopupWindow.dismiss();
				}
				int action = event.getAction();
				try {
					// On key up the EditText has already applied the key, so the query read here
					// includes it.
					if (action == KeyEvent.ACTION_UP) {
						List<Pack> searchResult = null;
						String searchViewText = searchText.getText()
								.toString();
						// A non-empty query goes to the manager, which searches all packs or only
						// loaded packs depending on the mode; an empty field restores that mode's
						// unfiltered list.
						if (!searchViewText.equals("")) {

							final SyrivanManager manager = SyrivanContext
									.getSyrivanManager();
							if (showAll) {
								searchResult = manager
										.getPacksByNameQuery(searchViewText);
							} else {
								searchResult = manager
										.getLoadedPacksByNameQuery(searchViewText);
							}
						} else {
							if (showAll) {
								searchResult = allPacks;
							} else {
								searchResult = manager.getLoadedPacks();
							}
						}
						// Each released key builds a new adapter that replaces pla, and focus is
						// requested back on the text field so typing can continue.
						pla = new PackListAdapter(SyrivanContext
								.getContext(), R.layout.record,
								searchResult);
						popupCountriesListView.setAdapter(pla);
						searchText.requestFocus();
					}
				} catch (Exception e) {
					Log.e(SyrivanConstants.TAG, e.getMessage(), e);
				}
				return false;
			}
		});

		List<Pack> searchResult = null;
		try {
			if (showAll) {
				searchResult = allPacks;
			} else {
				searchResult = manager.getLoadedPacks();
			}
		} catch (Exception e) {
			Log.e(SyrivanConstants.TAG, e.getMessage(), e);
		}
		pla = new PackListAdapter(SyrivanContext.getContext(), R.layout.record,
				searchResult);
		popupCountriesListView.setAdapter(pla);

		searchPopupWindow = new PopupWindow(layout2, dm.widthPixels,
				dm.heightPixels);
		// Focusable lets the text field receive key events, which the key listener above depends
		// on.
		searchPopupWindow.setTouchable(true);
		searchPopupWindow.setFocusable(true);
		searchPopupWindow.showAtLocation((View) findViewById(R.id.countries_tab),
				Gravity.FILL, 0, 0);

		searchPopupWindow.getContentView().requestFocus();
	}

	private void showOrHidePopup() {
		showOrHidePopup(false);
	}

	/**
	 * Dismisses the search overlay when it is showing; otherwise opens it, unless onStart is true,
	 * in which case nothing happens.
	 */
	private void showOrHidePopup(boolean onStart) {
		if (searchPopupWindow != null && searchPopupWindow.isShowing()) {
			searchPopupWindow.dismiss();
		} else {
			if (!onStart) {
				showSearchPopup();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item with id icontext toggles the search overlay; returning false leaves the
		// event to normal menu handling.
		switch (item.getItemId()) {
		case R.id.icontext:
			showOrHidePopup();
			break;
		}
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		// The search key opens or closes the overlay instead of the system search; returning false
		// reports that no system search was started.
		showOrHidePopup();
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * Dispatches on showAll; the loaded view acts only on an empty query, and every caller here
	 * passes an empty string.
	 */
	private void showResults(String query) {
		if (showAll) {
			showResultsAll(query);
		} else {
			showFavourites(query);
		}
	}

	/**
	 * Lists allPacks, first replacing it with the manager's name search when query is non-empty.
	 * It then binds the service only to clear the global completion listener, so the all view
	 * shows no download error warnings.
	 */
	private void showResultsAll(String query) {
		if (query.equals("")) {
			pla = new PackListAdapter(SyrivanContext.getContext(),
					R.layout.record, allPacks);
			countriesListView.setAdapter(pla);
			removeDownloadCompleteListener();
		} else {
			try {
				// A failed search is only logged, and allPacks keeps its old contents.
				allPacks = manager.getPacksByNameQuery(query);
			} catch (Exception e) {
				Log.e(SyrivanConstants.TAG, e.getMessage(), e);
			}
			pla = new PackListAdapter(SyrivanContext.getContext(),
					R.layout.record, allPacks);
			countriesListView.setAdapter(pla);
			removeDownloadCompleteListener();
		}
	}

	/**
	 * Lists only loaded packs and shows the not-loaded label when there are none. It then binds
	 * the service so that its completion listener reports download errors while this view is on
	 * screen.
	 */
	private void showFavourites(String query) {

		List<Pack> packs = null;
		if (query.equals("")) {
			try {
				packs = manager.getLoadedPacks();
				if (packs.size() == 0) {
					findViewById(R.id.not_loaded_label)
							.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.not_loaded_label).setVisibility(
							View.GONE);
				}
			} catch (Exception e) {
				Log.e(SyrivanConstants.TAG, e.getMessage(), e);
			}

			pla = new PackListAdapter(SyrivanContext.getContext(),
					R.layout.record, packs);
			countriesListView.setAdapter(pla);

			addDownloadCompleteListener();
		}

	}

	/**
	 * Binds the download service and, once connected, installs a completion listener that shows
	 * warnings for failed downloads while the loaded view is active. The new binding is made
	 * first, and the previous connection is unbound only afterwards.
	 */
	private void addDownloadCompleteListener() {
		Intent serviceIntent = new Intent(SyrivanContext.getContext(),
				DownloadAndInstallService.class);
		ServiceConnection previous = sc;
		sc = new ServiceConnection() {
			public void onServiceConnected(ComponentName name,
					IBinder boundService) {
				DownloadAndInstallService myService = ((DownloadAndInstallService.LocalBinder) boundService)
						.getService();
				downloadService = myService;
				myService.setGlobalCompleteListener(new CompleteListener() {
					public void onComplete(final boolean errorsOccured, final String message) {
							// Posted to the UI thread so the warning dialogs are shown there,
							// whichever thread the service calls back on.
							runOnUiThread(new Runnable() {
								public void run() {
									// Checked when the callback runs, so errors reported after
									// switching to the all view are dropped.
									if (!showAll) {
										if(errorsOccured){
											// A CANCELED_ON_TIMEOUT message shows the server-down
											// text; any other error shows either network
											// unavailable or a generic network error, depending on
											// isOnline.
											if("CANCELED_ON_TIMEOUT".equals(message)){
												InterfaceUtils.showWarningMessage(
														CountriesActivity.this,
														getString(R.string.server_down_message));
											}
											else{
												String errMessage;
												if(!isOnline()){
													errMessage = getString(R.string.network_unavailable);
												}
												else{
													errMessage = getString(R.string.network_error);
												}
												InterfaceUtils.showWarningMessage(CountriesActivity.this, errMessage);
											}
										}
									}
								}
							});
						
					}
				});
			}
			public void onServiceDisconnected(ComponentName name) {
			}

		};

		getApplicationContext().bindService(serviceIntent, sc,
				Context.BIND_AUTO_CREATE);
		if (previous != null) {
			getApplicationContext().unbindService(previous);
		}
	}

	/**
	 * Binds the download service only to set its global completion listener to null, so the all
	 * view stops getting download error warnings.
	 */
	private void removeDownloadCompleteListener() {

		Intent serviceIntent = new Intent(SyrivanContext.getContext(),
				DownloadAndInstallService.class);
		// Each call replaces the previous connection and unbinds it, so onDestroy unbinds only
		// the latest.
		ServiceConnection previous = sc;
		sc = new ServiceConnection() {
			public void onServiceConnected(ComponentName name,
					IBinder boundService) {
				DownloadAndInstallService myService = ((DownloadAndInstallService.LocalBinder) boundService)
						.getService();
				myService.setGlobalCompleteListener(null);
			}

			public void onServiceDisconnected(ComponentName name) {
			}

		};

		getApplicationContext().bindService(serviceIntent, sc,
				Context.BIND_AUTO_CREATE);
		if (previous != null) {
			getApplicationContext().unbindService(previous);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the list mode so onRestoreInstanceState can bring back the same view when the
		// activity is recreated.
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(SHOW_ALL_STATE, showAll);
		}
		inAction = true;
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// The promo is shown at most once while SyrivanContext's flag stays set. Both conditions
		// are checked again after the 500 ms delay.
		if (popupWindow != null && !SyrivanContext.isPromoShowed()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (popupWindow != null && !SyrivanContext.isPromoShowed()) {
								popupWindow.showAtLocation(
										(View) findViewById(R.id.countries_tab),
										Gravity.CENTER, 0, 0);
								SyrivanContext.setPromoShowed(true);
							}
						}
					});
				}
			}, 500);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		showAll = savedInstanceState.getBoolean(SHOW_ALL_STATE);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return allPacks;
	}

	/**
	 * Stops the analytics session, detaches the list's adapter and click listener, drops view and
	 * manager references, then unbinds the latest service connection.
	 */
	protected void onDestroy() {
		super.onDestroy();

		tracker.stopSession();
		pla = null;
		countriesListView.setAdapter(pla);
		countriesListView.setOnItemClickListener(null);
		SyrivanContext.unbindViewReferences(countriesListView);
		countriesListView = null;
		cm = null;
		manager = null;

		if (sc != null) {
			getApplicationContext().unbindService(sc);
			sc = null;
		}
		// Only in the loaded view can the service's listener still refer to this activity, so it
		// is cleared here; the all view has already set it to null.
		if (downloadService != null && !showAll) {
			downloadService.setGlobalCompleteListener(null);
		}

		System.gc();

		StringUtils.logHeap("Destroy", getClass());
	}
	
	/**
	 * Reports whether a network is connected or connecting. With no active network,
	 * getActiveNetworkInfo returns null; the resulting exception, like one from a null cm after
	 * onDestroy, yields false.
	 */
	public boolean isOnline() {
	    boolean res = false;
	    
	    try{
	    	res = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    }
	    catch (Exception e){
	    	//silent
	    }
	    
	    return res;
	}
	
	/**
	 * Back asks for confirmation instead of navigating back; yes stops the download service,
	 * finishes this activity and kills the whole process. Other keys get the default handling,
	 * while back is always reported as handled.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InterfaceUtils.showExitDialog(CountriesActivity.this,
					new InterfaceUtils.ConfirmHandler() {
								public void onNo() {
								}
	
								public void onYes() {
									stopService(new Intent(
											SyrivanContext.getContext(),
											DownloadAndInstallService.class));
									CountriesActivity.this.finish();
									int pid = android.os.Process.myPid();
									android.os.Process.killProcess(pid);
								}
	
							});
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.layout.context_menu, menu);
		return true;
	}
	
}
