/*
 * Shows the info screen for either a pack (country) or a single destination, chosen by whether the
 * launching intent carries a destination id. onCreate loads the model through the manager from the
 * intent extras. checkDownload then either builds the UI at once or first binds to
 * DownloadAndInstallService to learn whether this pack's file is already downloading. Pressing the
 * download button fetches the file size on a worker thread, asks the user to confirm, then starts
 * the download with a progress notification; its completion swaps the button for the destination
 * list and category menu. Every menu action, list tap and the Back key forward the current extras
 * plus a scroll offset to MainTabActivity and finish this activity.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syrivan.R;
import com.syrivan.manager.CompleteListener;
import com.syrivan.manager.ProgressManager;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.manager.SyrivanNotificationManager;
import com.syrivan.model.Destination;
import com.syrivan.model.Image;
import com.syrivan.model.Pack;
import com.syrivan.model.wrapper.DestinationWrapper;
import com.syrivan.model.wrapper.Info;
import com.syrivan.model.wrapper.PackWrapper;
import com.syrivan.ui.DestinationListAdapter;
import com.syrivan.ui.PageIndicator;
import com.syrivan.ui.SmallGallery;
import com.syrivan.utils.DownloadUtils;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.ProgressListener;
import com.syrivan.utils.StringUtils;
import com.syrivan.utils.Typefaces;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CountryInfoActivity extends Activity
{
	private static final int NOTIFY_ID = 1;
	private int mCurrentPhotoIndex = 0;
	/**
	 * Analytics session started in onCreate and stopped in onDestroy; the download confirmation
	 * also dispatches its queued events.
	 */
	private GoogleAnalyticsTracker tracker;
	
	public static final String SELECTED_PACK_ID_KEY = "selected_pack_id_key";
	public static final String SELECTED_DESTINATION_ID_KEY = "selected_destination_id";
	public static final String COUNTRY = "country";
	public static final String IS_COUNTRY = "IS_COUNTRY";
	/**
	 * Scroll offsets of the details ScrollView, put into outgoing intents and read back 100 ms
	 * after initGUI. Country and destination screens use separate keys, so returning from a
	 * destination to its pack can restore the pack's own position.
	 */
	public static final String SCROLL_COUNTRY_Y = "SCROLL_COUNTRY_Y";
	public static final String SCROLL_DEST_Y = "SCROLL_DEST_Y";
	private ConnectivityManager cm;
	private SyrivanManager manager;
	/**
	 * Built from SyrivanContext when the instance is created; used to inflate menu items and to
	 * fetch strings inside download callbacks.
	 */
	public Context context = SyrivanContext.getContext();
	private int orientation = 0;
	/**
	 * True when the service already knows a download for this pack's file; initGUI then hides the
	 * download button instead of offering a second download. It is reset to false when the user
	 * declines or space is short.
	 */
	private boolean packIsLoading = false; 
	private String packId = "";
	/**
	 * Current binding to DownloadAndInstallService: null until checkDownload or
	 * downloadAndInstallPack binds, and released in onDestroy.
	 */
	private ServiceConnection sc;
	/**
	 * False between onPause and onResume; completion callbacks check it before touching views or
	 * showing warnings.
	 */
	private boolean isActive = true;

	/**
	 * Either a PackWrapper or a DestinationWrapper; code that casts it to PackWrapper runs only on
	 * pack screens.
	 */
	private Info model;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		StringUtils.logHeap("Create", this.getClass());
		
		tracker = GoogleAnalyticsTracker.getInstance();
	    tracker.startNewSession(SyrivanConstants.ANALYTICS_KEY, SyrivanContext.getContext());
		
		Context context = SyrivanContext.getContext();
        String category =  context.getString(R.string.analytics_views);
        String subCategory =  context.getString(R.string.analytics_view_destination);
		
		// The layout must be set before initGUI, which finds every view by id.
		setContentView(R.layout.country_info);
		
		InterfaceUtils.removeShadow(getWindow());

		try
		{
			manager = SyrivanContext.getSyrivanManager();
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// initModel must run before trackEvent, which reads the model's string id. If anything
			// in this block throws, the catch only logs and the screen keeps the bare layout.
			initModel();
	        
			tracker.trackEvent(category, subCategory, model.getStringId(), 1);
			Log.d(SyrivanConstants.TAG,"TRACKER> category : "+category+", subCategory : "+subCategory+", label : "+model.getStringId());

	        checkDownload();
		}
		catch(Exception e)
		{
			Log.e(SyrivanConstants.TAG,e.getMessage(),e);
		}
	}

	/**
	 * Only an unloaded pack needs the service. The UI must know whether a download of its file is
	 * already running before choosing whether to show the button, so initGUI is deferred to
	 * onServiceConnected. Loaded packs and destinations build the UI immediately.
	 */
	private void checkDownload() throws Exception
	{
		if (isCountry() && !((PackWrapper) this.model).getWrappedObject().isLoaded())
        {
			Intent intent = new Intent(SyrivanContext.getContext(), DownloadAndInstallService.class);

			final PackWrapper wrapper = (PackWrapper) this.model;
			
			sc = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName className, IBinder binder)
				{
					DownloadAndInstallService downloadAndInstallService = ((DownloadAndInstallService.LocalBinder) binder).getService();
					
					String fileName = FileUtils.getFileNameFromUrl(wrapper.getWrappedObject().getUrl());
					String resFilePath = FileUtils.getExternalStoragePath()+"/"+fileName;
					
					// getCurrentProgress gives -1 when the service has no download for that path.
					// The file may target external or internal storage, so both paths are tried,
					// external first.
					int result = downloadAndInstallService.getCurrentProgress(resFilePath);
					
					if (result == -1)
					{
						resFilePath = FileUtils.getInternalStoragePath()+"/"+fileName;
						result = downloadAndInstallService.getCurrentProgress(resFilePath);
					}
					
					packIsLoading = result != -1;
					
					if (packIsLoading)
					{
						// Registers for completion of the running download. On success the
						// destination list and menu appear; on failure the button comes back with
						// a warning.
						downloadAndInstallService.addCompleteListener(resFilePath,  new CompleteListener(){
							public void onComplete(final boolean isError, final String errorCode)
							{
								// Views may only be changed on the UI thread, so the result is
								// posted there.
								runOnUiThread(new Runnable()
								{
									
									public void run()
									{
										if (isActive)
										{
											if (!isError)
											{
												showMenu();
											}
											else
											{
												showButton();
												
												if ("CANCELED_ON_TIMEOUT".equals(errorCode)) 
												{
													InterfaceUtils.showWarningMessage(CountryInfoActivity.this, getString(R.string.server_down_message));
												}
												else
												{
													String errorMessage = "";
													// Without a network the warning says so; otherwise
													// it reports a generic network error.
													if (!isOnline())
													{
														errorMessage = getString(R.string.network_unavailable);
													}
													else
													{
														errorMessage = getString(R.string.network_error);
													}
													InterfaceUtils.showWarningMessage(CountryInfoActivity.this, errorMessage);
												}
											}
										}
									}
								});
							}
							
						});
					}
					
					// Runs after the listener is registered. onServiceConnected cannot throw
					// checked exceptions, so failures are rethrown unchecked.
					try
					{
						initGUI();
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}

				public void onServiceDisconnected(ComponentName arg0)
				{
				}
			};
			// Binds through the application context from SyrivanContext; onDestroy unbinds sc
			// through the same context.
			SyrivanContext.getContext().bindService(intent, sc, Context.BIND_AUTO_CREATE);

        }
		else
		{
			initGUI();
		}
		
	}

	/**
	 * Fills the header, flag, headline, HTML description and gallery pager, and decides between
	 * the download button and the details tab. On every path it ends by restoring the saved scroll
	 * offset.
	 */
	private void initGUI() throws Exception
	{
		Typeface tf = Typefaces.get(SyrivanConstants.PHILOSOPHER_OTF);
		
		TextView countryTV = (TextView) findViewById(R.id.textViewCountry);
		countryTV.setTypeface(tf);
		countryTV.setText(model.getHeader());

		ImageView countryFlagImageView = (ImageView) findViewById(R.id.flag_image_h);
		TextView headlineTextView = (TextView) findViewById(R.id.headline);
		ViewGroup btnViewGroup = (ViewGroup) findViewById(R.id.pack_download_button);
		ViewGroup dViewGroup = (ViewGroup) findViewById(R.id.destinations_list_layout);
		
		// Worked example: pack id "a/New Land" keeps the text after the first slash, giving "New
		// Land". Destination id "a/New Land/x" keeps the text between the first and second slash,
		// also "New Land". Either becomes "new_landh", so a destination shows its pack's flag. A
		// destination id needs a second slash or substring throws.
		String fileCode = model.getStringId(); 
		if (isCountry())
		{
			fileCode = fileCode.substring(fileCode.indexOf('/') + 1);
		}
		else
		{
			fileCode = fileCode.substring(fileCode.indexOf('/') + 1, fileCode.indexOf('/', fileCode.indexOf('/')+1));
		}
		fileCode = fileCode.replace(" ", "_").toLowerCase() + "h";
		// getIdentifier returns 0 when no drawable has that name.
		int resId = getResources().getIdentifier(fileCode, "drawable", "com.syrivan");
		countryFlagImageView.setImageResource(resId);
		
		if (isCountry()) // if this is a pack
		{
			// An unloaded pack has no destinations yet, so the list stays hidden until showMenu
			// reveals it after a successful download.
			if (model.isLoaded() == false)
			{
				dViewGroup.setVisibility(View.GONE);
				
				if (packIsLoading)
				{
					hideButton();	
				}
				else
				{
					showButton();
					
					btnViewGroup.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							Pack pkg = ((PackWrapper)model).getWrappedObject();
							// The click starts the size check and confirmation flow; the download
							// itself begins only after the user agrees.
							showLoadPackDialog(pkg.getTitle(), pkg.getUrl(), pkg.getId());
						}
					});
				}
			}
			else // if installed
			{
				// An installed pack shows its destinations and the category menu straight away.
				dViewGroup.setVisibility(View.VISIBLE);
				btnViewGroup.setVisibility(View.GONE);
				
				initDetailsTab();
			}
			
		}
		else // if this is a destination
		{
			// Destinations are never downloaded separately, so the button is hidden.
			btnViewGroup.setVisibility(View.GONE);
			
			initDetailsTab();
		}

		WebView descr = ((WebView) findViewById(R.id.description));

		WebSettings webSettings = descr.getSettings();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The default font size is 11 dp turned into pixels; for example, density 1.5 gives 16.5,
		// truncated to 16.
		Float logical_density = dm.density;
		int fontSizeDP = 11;
		webSettings.setDefaultFontSize((int) (fontSizeDP * logical_density));

		headlineTextView.setTypeface(tf);
		headlineTextView.setText(model.getHeadLine());
		
		SmallGallery dg = (SmallGallery) findViewById(R.id.dest_gallery);
		PageIndicator pi = (PageIndicator) findViewById(R.id.indicator);
		pi.setPager(dg);
		
		// The description is an HTML string with no base URL.
		descr.loadDataWithBaseURL(null, model.getDescription(), "text/html", "utf-8", null);
		
		final ScrollView sv = (ScrollView) findViewById(R.id.details); 
		// Scrolling is posted 100 ms later so the content has been laid out. scrollTo on a
		// ScrollView whose child has no height yet would be clamped to 0.
		sv.postDelayed(new Runnable()
		{
			
			public void run()
			{
				if (isCountry())
				{
					sv.scrollTo(0, getIntent().getIntExtra(SCROLL_COUNTRY_Y, 0)); 
				}
				else
				{
					sv.scrollTo(0, getIntent().getIntExtra(SCROLL_DEST_Y, 0)); 
				}
				
			}
		},100);
	}

	/**
	 * A screen is a destination exactly when the intent holds SELECTED_DESTINATION_ID_KEY.
	 * onKeyDown removes that key to return to the pack. The intent must carry extras, or
	 * getExtras() is null here.
	 */
	private boolean isCountry()
	{
		return !getIntent().getExtras().containsKey(SELECTED_DESTINATION_ID_KEY);
	}

	/**
	 * Binds to the service and starts the download into res. It shows a progress notification that
	 * a ProgressListener updates, and on completion posts a result notification and refreshes this
	 * screen if it is active.
	 */
	private void downloadAndInstallPack(final String country, final Integer packId,final String url,final File res,final int size)
	{
		Intent intent = new Intent(SyrivanContext.getContext(), DownloadAndInstallService.class);

		// The connection made by checkDownload (or an earlier download) is unbound once this one
		// is bound.
		ServiceConnection previous = sc;
		sc = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName className, IBinder binder)
			{
				// we build item specific extras 
				final Bundle extras = getIntent().getExtras();
				// The notification carries the current extras plus the CANCEL command and this
				// file's path, so it can address this one download in the service.
				extras.putInt(DownloadAndInstallService.COMMAND, DownloadAndInstallService.CANCEL);
				extras.putString(DownloadAndInstallService.FILE_PATH,res.getAbsolutePath());
				
				final Notification progressNotification = SyrivanNotificationManager.showProgressNotification(DownloadAndInstallService.class, getString(R.string.notification_download), extras);
				
				DownloadAndInstallService downloadAndInstallService = ((DownloadAndInstallService.LocalBinder) binder).getService();
				
				downloadAndInstallService.downloadFileAndInstallFile(packId, url, res,size,
						new CompleteListener()
						{
							public void onComplete(final boolean isError, final String errorCode)
							{
								runOnUiThread(new Runnable()
								{
									
									public void run()
									{
										SyrivanNotificationManager.updateNotificationProgress(progressNotification, -1, "");
										String message = "";
										// Success reports the pack name as details; failure
										// reports the server-down text.
										if (!isError)
										{
											message = context.getString(R.string.pack_installed);
										}
										else
										{
											message = context.getString(R.string.pack_not_installed);
										}
										String details = "";
										if (isError)
										{
											details = getString(R.string.server_down);
										}
										else
										{
											details = country;
										}
										// The result notification reopens MainTabActivity on this
										// pack's info. The scroll keys are removed so that screen
										// opens at the top.
										Bundle extras = getIntent().getExtras();
										extras.putInt(SELECTED_PACK_ID_KEY, packId);
										extras.putString(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
										extras.putInt(MainTabActivity.SELECTED_TAB, 0);
										extras.remove(SCROLL_DEST_Y);
										extras.remove(SCROLL_COUNTRY_Y);
										SyrivanNotificationManager.notifyProgressComplete(MainTabActivity.class,message,details,extras);
										
										if (isActive)
										{
											if (!isError)
											{
												showMenu();
											}
											else
											{
												showButton();

												// Unlike the listener in checkDownload, this one
												// also reports a missing SD card.
												if ("CANCELED_ON_TIMEOUT".equals(errorCode)) 
												{
													InterfaceUtils.showWarningMessage(CountryInfoActivity.this, getString(R.string.server_down_message));
												}
												else if ("SD_CARD_NOT_AVAILABLE".equals(errorCode)) 
												{

													InterfaceUtils.showWarningMessage(CountryInfoActivity.this, getString(R.string.no_sd_card));
												}
												else
												{
													String errorMessage = "";
													if (!isOnline())
													{
														errorMessage = getString(R.string.network_unavailable);
													}
													else
													{
														errorMessage = getString(R.string.network_error);
													}
													InterfaceUtils.showWarningMessage(CountryInfoActivity.this, errorMessage);
												}
											}
										}
									}
								});
							}
							
						});

				// The listener is keyed by the file's absolute path, the same path used for the
				// notification extras.
				ProgressManager.getInstance().addProgressListener(
						
						new ProgressListener()
						{
							public void onProgressUpdate(int p)
							{
								// A progress of -1 is skipped, so the notification keeps its last
								// text.
								if (p == -1)
								{
									return;
								}

								String desc = "";
								String op = "";
								// Values above 100 mark the install phase. For example, p = 42
								// gives "<download> - <country> : 42%", and p = 101 gives
								// "<install> - <country>" with no percentage.
								if (p > 100)
								{
									op = getString(R.string.install);
								}
								else
								{
									op =  getString(R.string.download);
								}
									
								String percent = p > 100 ?  "" : " : "+Integer.toString(p)+"%";
								
								desc = op+" - "+country+percent;

								SyrivanNotificationManager.updateNotificationProgress(progressNotification, p, desc); 
							}

							
							public void onComplete(boolean fail, String errorCode)
							{
							}
						},res.getAbsolutePath());
			}

			public void onServiceDisconnected(ComponentName arg0)
			{
			}
		};
		getApplicationContext().bindService(intent, sc, Context.BIND_AUTO_CREATE);
		// The new binding is made before the old one is released, so the auto-created service is
		// never left with no binding between the two calls.
		if (previous != null)
		{
			SyrivanContext.getContext().unbindService(previous);
		}
	}

	/**
	 * Runs when a download finishes without error. It reveals and fills the destination list, then
	 * reloads the model so it reflects the installed pack before building the gallery and menu.
	 */
	private void showMenu()
	{
		
		ViewGroup destinationsViewGroup = (ViewGroup) findViewById(R.id.destinations_list_layout);
		if (destinationsViewGroup != null)
		{
			destinationsViewGroup.setVisibility(View.VISIBLE);
		}
		
		final ListView lv = (ListView) findViewById(R.id.destinations_list);

		List<Destination> destinations = new ArrayList<Destination>(); 
		try
		{
			// A failed lookup leaves the list empty, and the empty branch below hides the section.
			destinations = manager.getDestinationsOfPack(model.getId());
		}
		catch(Exception e)
		{
			Log.e(SyrivanConstants.TAG,e.getMessage(),e);
		}
		
		if (destinations.size() > 0)
		{
			final ListAdapter listAdapter = new DestinationListAdapter(this, R.layout.destination_record, destinations);
			
			lv.setAdapter(listAdapter);

			InterfaceUtils.setListViewHeightBasedOnChildren(lv);
			
			lv.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
				{
					try
					{
						Pack pkg =  ((PackWrapper)model).getWrappedObject();
						final Destination dst = (Destination) listAdapter.getItem(pos);
	
						Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
						// The new screen receives this intent's extras plus the destination id, so
						// it opens as a destination screen. The country scroll offset travels with
						// it, so Back from there can return here at the same position.
						intent.putExtras(getIntent());
						
						intent.putExtra(SELECTED_PACK_ID_KEY, pkg.getId());
						intent.putExtra(SELECTED_DESTINATION_ID_KEY, dst.getId());
						intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
						intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
						
						
						final ScrollView sv = (ScrollView) findViewById(R.id.details);
						intent.putExtra(SCROLL_COUNTRY_Y, sv.getScrollY()); 
						
						startActivity(intent);
						finish();
					}
					catch (Exception e)
					{
						Log.e(SyrivanConstants.TAG,e.getMessage(),e);
					}
				}
			});
		}
		else
		{
			destinationsViewGroup = (ViewGroup) findViewById(R.id.destinations_list_layout);
			destinationsViewGroup.setVisibility(View.GONE);

		}
		
		try
		{
			// The model is rebuilt from the manager, since the wrapper made in onCreate still
			// describes the pack before installation.
			initModel();
			initGallery();
			createCategoryMenu();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Adds menu items in a fixed order: gallery always; details only on pack screens; places when
	 * the model has top POIs; then events and roaming only on pack screens when isMts holds, with
	 * events needing at least one event. Each item after the first is preceded by a divider, so
	 * dividers fall only between items.
	 */
	private void createCategoryMenu() throws Exception 
	{
		boolean isMts = InterfaceUtils.isMts();
		
		ViewGroup menuContainer = (ViewGroup) findViewById(R.id.menu_view_group);

		addMenuItem(menuContainer, R.drawable.icon_gallery, R.string.photogallery,  new OnClickListener()
		{
			public void onClick(View v)
			{
				onGalleryClickAction();
			}
		});
		
		if (isCountry())
		{
			addMenuDivider(menuContainer);

			addMenuItem(menuContainer, R.drawable.icon_info, R.string.details,  new OnClickListener()
			{
				public void onClick(View v)
				{
					onInfoClickAction();
				}
			});			
		}
		

		if (model.getTopPois().size() > 0)
		{
			addMenuDivider(menuContainer);

			addMenuItem(menuContainer, R.drawable.icon_places, R.string.places,  new OnClickListener()
			{
				public void onClick(View v)
				{
					onMustSeeClickAction();
				}
			});
		}
		
		
		if (isCountry() && isMts && manager.getEventsOfPack(model.getId()).size()>0)
		{
			addMenuDivider(menuContainer);

			addMenuItem(menuContainer, R.drawable.icon_events, R.string.events,  new OnClickListener()
			{
				public void onClick(View v)
				{
					onEventsClickAction();
				}
			});
		}
		
		
		if (isCountry() && isMts)
		{
			addMenuDivider(menuContainer);

			addMenuItem(menuContainer, R.drawable.icon_roaming, R.string.roaming,  new OnClickListener()
			{
				public void onClick(View v)
				{
					onRoamingClickAction();
				}
			});
		}
	}

	private void onGalleryClickAction()
	{
		Intent intent = new Intent(SyrivanContext.getContext(), GalleryActivity.class);
		intent.putExtras(getIntent());
		// The gallery is opened for this model's gallery id, carrying the offset under the key
		// that matches the screen type.
		intent.putExtra(GalleryActivity.GALLERY_ID, model.getGalleryId());

		final ScrollView sv = (ScrollView) findViewById(R.id.details);
		
		if (isCountry())
		{
			intent.putExtra(CountryInfoActivity.SCROLL_COUNTRY_Y, sv.getScrollY());
		}
		else
		{
			intent.putExtra(CountryInfoActivity.SCROLL_DEST_Y, sv.getScrollY());
		}
		startActivity(intent);
		finish();
	}


	/**
	 * Inflates one menu row, sets its icon, title and click handler, and appends it to the
	 * container.
	 */
	private void addMenuItem(ViewGroup menuContainer, int image, int name, OnClickListener listener)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup detailsMenuItem  = (ViewGroup) inflater.inflate(R.layout.menu_item, null);
		
		ImageView icon = (ImageView) detailsMenuItem.findViewById(R.id.menu_icon);
		icon.setImageResource(image);
		
		TextView title = (TextView) detailsMenuItem.findViewById(R.id.menu_title);
		title.setText(name);
		
		detailsMenuItem.setOnClickListener(listener);
		
		menuContainer.addView(detailsMenuItem);
	}

	private void addMenuDivider(ViewGroup menuContainer)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView divider = (ImageView) inflater.inflate(R.layout.list_divider, null);
		
		menuContainer.addView(divider);

	}

	private void showLoadPackSizeDialog(final String title,final String url,final Integer packId)
	{
	}	
	/**
	 * Checks connectivity, then fetches the file size on a worker thread behind a progress dialog.
	 * Back on the UI thread it either refuses for lack of space, asks for confirmation, or warns
	 * that the size could not be read.
	 */
	private void showLoadPackDialog(final String title, final String url, final Integer packId)
	{
		
		final String fileName = FileUtils.getFileNameFromUrl(url); 
		final String internetPath = FileUtils.getUrlWithoutFileName(url);

		// A one-element array lets the background thread write the size that the UI runnable
		// reads, since anonymous classes may capture only final locals. It stays -1 (no size)
		// when the request fails.
		final int[] fileSize = new int[] {-1};

		try
		{
			if (isOnline())
			{
				final ProgressDialog progr = ProgressDialog.show(CountryInfoActivity.this, "", getString(R.string.get_pack_size), true);

				// The HTTP request runs off the UI thread, which must not block on network I/O.
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							fileSize[0] = getFileSizeByUrl(url);
						}
						catch (Exception e)
						{
							// Any failure leaves fileSize at -1, which the UI runnable treats as
							// unknown size.
							Log.i(SyrivanConstants.TAG, "CountryInfoActivity.showLoadPackDialog problem");
						}

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								progr.dismiss();

								// -1 means no size: the request failed or gave no Content-Length.
								if (fileSize[0] != -1)
								{
									// A size larger than the available space shows the refusal
									// dialog instead of the confirmation.
									if (!DownloadUtils.isReallyHaveSpaceAvailable(fileSize[0]))
									{
										packIsLoading = false;
										InterfaceUtils.showLoadImpossibleDialog(CountryInfoActivity.this, title, fileSize[0]);
									}
									else
									{
										InterfaceUtils.showLoadPackDialog(CountryInfoActivity.this, title, fileSize[0], new InterfaceUtils.ConfirmHandler()
										{
											public void onNo()
											{
												packIsLoading = false;
											}

											public void onYes()
											{
												hideButton();
												
												// The storage root is chosen from the file size, so
												// the destination folder depends on how large the
												// pack is.
												String resFilePath = FileUtils.getSyrivanRootPathForSize(fileSize[0]) + "/" + fileName;

												File res = new File(resFilePath);

												tracker.dispatch();
												
												downloadAndInstallPack(title,packId,url, res, fileSize[0]);
											}
										});
									}

								}
								else
								{
									String errorMessage = "";
									// Connectivity is checked again, since it may have changed
									// while the size was being fetched.
									if (!isOnline())
									{
										errorMessage = getString(R.string.network_unavailable);
									}
									else
									{
										errorMessage = getString(R.string.server_down);
									}
									InterfaceUtils.showWarningMessage(CountryInfoActivity.this, errorMessage);
										
									}
							}
						});
					}
				};
				t.start();
			}
			else
			{
				InterfaceUtils.showWarningMessage(this, getString(R.string.network_unavailable));
			}
		}
		catch (Exception e)
		{
			Log.e(SyrivanConstants.TAG, "ERROR WHILE DOWNLOADING",e);
		}
	}
	
	private void hideButton()
	{
		ViewGroup btnViewGroup = (ViewGroup) findViewById(R.id.pack_download_button);
		btnViewGroup.setVisibility(View.GONE);
	}

	private void showButton()
	{
		ViewGroup btnViewGroup = (ViewGroup) findViewById(R.id.pack_download_button);
		btnViewGroup.setVisibility(View.VISIBLE);
	}

	private String bytesToMb(int size)
	{
		float mb = (float) size / (1024 * 1024);

		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(mb);
	}

	/**
	 * Returns the Content-Length of urlStr, or -1, using at most two attempts. A read timeout
	 * sleeps 100 ms and retries; a missing length also uses up an attempt. Any other exception
	 * disconnects and propagates. For example, a timeout then a 2048-byte reply returns 2048 with
	 * i = 2.
	 */
	private int getFileSizeByUrl(String urlStr) throws Exception
	{
		int result = -1;

		int i = 0;
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// Only the read timeout is set, at 10 seconds per attempt.
		conn.setReadTimeout(10000);

		while (result == -1 && i < 2)
		{

			try
			{
				conn.connect();
				result = conn.getContentLength();
				// a missing Content-Length also counts as an attempt
				i++;

			}
			catch (SocketTimeoutException e)
			{
				Thread.sleep(100);
				i++;
			}
			catch (Exception e)
			{
				conn.disconnect();
				throw e;
			}

		}
		conn.disconnect();
		return result;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Ends the analytics session started in onCreate.
		tracker.stopSession();
		
		SmallGallery dg = (SmallGallery) findViewById(R.id.dest_gallery);
		if (dg != null)
		{
			// The gallery may be absent if the layout was never set, hence the null check.
			dg.onDestroy();
		}

		SyrivanContext.unbindViewReferences(findViewById(R.id.description));
		
		// Releases the binding made in checkDownload or downloadAndInstallPack. The latter unbinds
		// the one before, so only the latest binding is held here.
		if (sc!=null)
		{
			SyrivanContext.getContext().unbindService(sc);
			sc=null;
		}
		
		// Dropping these references means isOnline returns false if a late callback reaches it
		// after destruction.
		cm = null;
		manager = null;
		
		StringUtils.logHeap("Destroy", this.getClass());
	}
	
	/**
	 * Used by initGUI for installed packs and for destinations. On a pack screen it fills the
	 * destination list as showMenu does; on a destination screen it hides the list. In both cases
	 * it then builds the category menu.
	 */
	private void initDetailsTab() throws Exception
	{
		final ListView lv = (ListView) findViewById(R.id.destinations_list);

		
		if (isCountry())
		{
			List<Destination> destinations = manager.getDestinationsOfPack(model.getId());
			if (destinations.size() > 0)
			{
				final ListAdapter listAdapter = new DestinationListAdapter(this, R.layout.destination_record, destinations);

				lv.setAdapter(listAdapter);
				InterfaceUtils.setListViewHeightBasedOnChildren(lv);

				lv.setOnItemClickListener(new OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
					{
						try
						{
							Pack pkg =  ((PackWrapper)model).getWrappedObject();
							final Destination dst = (Destination) listAdapter.getItem(pos);
							
							Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
							intent.putExtras(getIntent());
							
							intent.putExtra(SELECTED_PACK_ID_KEY, pkg.getId());
							intent.putExtra(SELECTED_DESTINATION_ID_KEY, dst.getId());
							intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
							intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
							
							
							final ScrollView sv = (ScrollView) findViewById(R.id.details);
							intent.putExtra(SCROLL_COUNTRY_Y, sv.getScrollY()); 
							
							startActivity(intent);
							finish();
						}
						catch (Exception e)
						{
							Log.e(SyrivanConstants.TAG,e.getMessage(),e);
						}
						
					}
				});
			}
			else
			{
				ViewGroup dViewGroup = (ViewGroup) findViewById(R.id.destinations_list_layout);
				dViewGroup.setVisibility(View.GONE); 
			}
		}
		else
		{
			ViewGroup dViewGroup = (ViewGroup) findViewById(R.id.destinations_list_layout);
			dViewGroup.setVisibility(View.GONE); 
		}
		
		createCategoryMenu();
	}

	/**
	 * Reads the pack or destination id from the extras, according to isCountry, and wraps the
	 * entity loaded by the manager. getInt yields 0 when the key is absent.
	 */
	private void initModel() throws Exception
	{
		Bundle extras = getIntent().getExtras();
		Integer id = isCountry() ? extras.getInt(SELECTED_PACK_ID_KEY)
								 : extras.getInt(SELECTED_DESTINATION_ID_KEY);
		
		if (isCountry())
		{
			model = new PackWrapper(manager.getPackById(id));
		}
		else
		{
			model = new DestinationWrapper(manager.getDestinationById(id));
		}
	}


	private void onInfoClickAction()
	{
		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
		intent.putExtras(getIntent());
		// Details is added to the menu only on pack screens, so the country scroll key is always
		// the right one here.
		intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.INFO_ACTION);
		intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
		intent.putExtra(CountryInfoActivity.SCROLL_COUNTRY_Y, ((ScrollView) findViewById(R.id.details)).getScrollY());
		startActivity(intent);
		finish();
	}
	

	private void onMustSeeClickAction()
	{
		
		Bundle extras = getIntent().getExtras();
		// getInt gives 0 for a missing destination id, but that value is forwarded only on
		// destination screens.
		Integer packId = extras.getInt(SELECTED_PACK_ID_KEY);
		Integer destId =  extras.getInt(SELECTED_DESTINATION_ID_KEY);
		
		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
		intent.putExtras(getIntent());
		// IS_COUNTRY tells the receiving screen whether the POI list belongs to the pack or to a
		// destination.
		intent.putExtra(IS_COUNTRY, isCountry());
		intent.putExtra(SELECTED_PACK_ID_KEY, packId);
		
		if(!isCountry())
		{
			intent.putExtra(SELECTED_DESTINATION_ID_KEY, destId);
		}
		
		intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.POI_LIST_ACTION);
		
		final ScrollView sv = (ScrollView) findViewById(R.id.details);
		
		if (isCountry())
		{
			intent.putExtra(SCROLL_COUNTRY_Y, sv.getScrollY()); 
		}
		else
		{
			intent.putExtra(SCROLL_DEST_Y, sv.getScrollY()); 
		}
		
		intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
		
		startActivity(intent);
		finish();
	}

	/**
	 * Events appear in the menu only on pack screens, so only the pack id and the country scroll
	 * offset are passed.
	 */
	private void onEventsClickAction()
	{
		
		Bundle extras = getIntent().getExtras();
		Integer packId = extras.getInt(SELECTED_PACK_ID_KEY);
		
		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
		intent.putExtras(getIntent());
		
		intent.putExtra(IS_COUNTRY, isCountry());
		intent.putExtra(SELECTED_PACK_ID_KEY, packId);
		
		intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.EVENT_LIST_ACTION);
		intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
		
		intent.putExtra(CountryInfoActivity.SCROLL_COUNTRY_Y, ((ScrollView) findViewById(R.id.details)).getScrollY());
		
		startActivity(intent);
		finish();
	}
	
	private void onRoamingClickAction()
	{
		Bundle extras = getIntent().getExtras();
		Integer packId = extras.getInt(SELECTED_PACK_ID_KEY);
		Integer destId =  extras.getInt(SELECTED_DESTINATION_ID_KEY);
		
		Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra(IS_COUNTRY, isCountry());
		intent.putExtra(SELECTED_PACK_ID_KEY, packId);
		
		if(!isCountry())
		{
			intent.putExtra(SELECTED_DESTINATION_ID_KEY, destId);
		}
		
		try
		{
			// The pack's string id and title are added for the roaming screen. If the lookup
			// fails, navigation still goes ahead without them.
			Pack pack = manager.getPackById(packId);

			intent.putExtra(MtsMenuInfoActivity.PACK_STRING_ID,pack.getStringId());
			intent.putExtra(MtsMenuInfoActivity.PACK_TITLE, pack.getTitle());
		}
		catch (Exception e)
		{
			Log.e("SYRIVAN",e.getMessage()==null?"":e.getMessage(), e);
		}
		
		intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.MTS_MENU_ACTION);
		
		
		intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
		
		final ScrollView sv = (ScrollView) findViewById(R.id.details);
		
		if (isCountry())
		{
			intent.putExtra(SCROLL_COUNTRY_Y, sv.getScrollY()); 
		}
		else
		{
			intent.putExtra(SCROLL_DEST_Y, sv.getScrollY()); 
		}
		
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// We just need to save the current photo index (if it exits)
		outState.putInt("photo_index", mCurrentPhotoIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// We restore the current photo index if it exits
		mCurrentPhotoIndex = savedInstanceState.getInt("photo_index");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Any exception yields false, including a null active network when the device has no
	 * connection, or cm cleared by onDestroy.
	 */
	public boolean isOnline()
	{
		boolean result = false;
		try
		{
			result = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch (Exception e)
		{
		}

		return result;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Later completion callbacks now skip their UI updates.
		isActive = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		isActive = true;
		
		// Runs after onCreate too, so the gallery is filled from the current model on every
		// resume; failures are only logged by initGallery.
		initGallery();
	}

	
	/**
	 * Hands the current model's images to the gallery. It is called again from showMenu after the
	 * model is rebuilt.
	 */
	private void initGallery()
	{
		
		try
		{
			SmallGallery dg = (SmallGallery) findViewById(R.id.dest_gallery);
			List<Image> list = model.getImages();
			
			dg.setImages(list);
		}
		catch (Exception ex)
		{
			Log.e("SYRIVAN", ex.getMessage(),ex);
		}
	}
	 
	/**
	 * Back is replaced by explicit navigation. A pack screen goes to the countries list with both
	 * scroll keys removed. A destination screen goes to its pack's info with the destination id
	 * removed; the SCROLL_COUNTRY_Y it kept restores the pack's position. Other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        final Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        
	        intent.putExtras(getIntent().getExtras());
	        
	        intent.putExtra(MainTabActivity.SELECTED_TAB, 0);
	        
	        if (isCountry())
	        {
	        	intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRIES_ACTION);

	        	intent.removeExtra(SCROLL_DEST_Y);
	        	intent.removeExtra(SCROLL_COUNTRY_Y);
	        }
	        else
	        {
	        	intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
	        	intent.removeExtra(SELECTED_DESTINATION_ID_KEY);
	        }
	        startActivity(intent);
	        finish();
	        return true;

	    }
	    return super.onKeyDown(keyCode, event);

	}


}
