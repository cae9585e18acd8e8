/*
 * Shows the events of the pack whose id arrives in the intent extras, and offers a full-screen
 * search popup over the same pack, opened from the options menu item or the search key. Choosing
 * an event in either list starts MainTabActivity with the incoming extras plus the event id, tab 0
 * and the event-info action, then finishes this activity. The popup is held in one field, and
 * showOrHidePopup toggles it: it dismisses a showing popup, and otherwise builds and shows a new
 * one unless called from the main list. The back key instead returns to MainTabActivity with the
 * country-info action.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrivan.R;
import com.syrivan.manager.DrawableManager;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Event;
import com.syrivan.ui.EventListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.List;

public class EventsListActivity extends Activity {
	ListView eventsListView;
	/**
	 * Obtained in onCreate from SyrivanContext and reused by the popup's queries, so onCreate must
	 * run before any popup is built.
	 */
	private SyrivanManager manager ;
	/**
	 * Null until the first popup is built; each call to showSearchPopup replaces it with a new
	 * window.
	 */
	private PopupWindow searchPopupWindow;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		StringUtils.logHeap("Create",getClass());
		super.onCreate(savedInstanceState);


		setContentView(R.layout.events_list);
		InterfaceUtils.removeShadow(getWindow());
		try{
			manager = SyrivanContext.getSyrivanManager();

			final ListView eventListView = (ListView)findViewById(R.id.events_list);

			Bundle extras = getIntent().getExtras();
			// A missing extras bundle or a failing query throws here, and the outer catch only
			// logs it, leaving the list without an adapter.
			final List<Event> events = manager.getEventsOfPack(extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY));
			final  ListAdapter listAdapter = new EventListAdapter(this, R.layout.event_record,events );
			eventListView.setAdapter(listAdapter);

			eventListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try{

						// The position indexes the adapter built from the full pack list, which
						// does not change while this activity lives.
						Event selectedEvent =(Event)listAdapter.getItem(position );
						Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
						// Copies every incoming extra, so the pack id travels on together with the
						// event id.
						intent.putExtras(getIntent());
						intent.putExtra(EventInfoActivity.SELECTED_EVENT_ID,selectedEvent.getId());
						intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1,MainTabActivity.EVENT_INFO_ACTION);
						// The event id is also stored under the POI key, so both keys carry the
						// same value.
						intent.putExtra(PoiInfoActivity.SELECTED_POI_ID_KEY, selectedEvent.getId());
						intent.putExtra(MainTabActivity.SELECTED_TAB,0);

						// Passing true dismisses an open popup but never opens one, because
						// fromList suppresses showSearchPopup.
						showOrHidePopup(true);
						startActivity(intent);
						finish();

					}catch(Exception e){
						Log.e(SyrivanConstants.TAG,e.getMessage(),e);
					}
				}
			});
		} catch (Exception e) {
			Log.e("SYRIVAN",e.getMessage(),e);
		}

	}
	/**
	 * Toggle used by the menu item, the search key and the popup list: closes an open popup or
	 * opens a new one.
	 */
	private void showOrHidePopup(){
		showOrHidePopup(false);
	}
	/**
	 * With fromList false, a missing or closed popup leads to showSearchPopup; with true, only
	 * dismissal can happen.
	 */
	private void showOrHidePopup(boolean fromList){
		if ((searchPopupWindow!=null)&&(searchPopupWindow.isShowing())){
			searchPopupWindow.dismiss();
		}else{
			if (!fromList) {
				showSearchPopup();
			}
		}
	}

	private void showSearchPopup () {
		int popupWidth ;
		int popupHeight ;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup takes the whole display in pixels, e.g. a 480x800 screen gives a 480x800
		// window.
		popupWidth = dm.widthPixels;
		popupHeight = dm.heightPixels;
		LayoutInflater inflater = (LayoutInflater) this .getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the PopupWindow created below becomes its only container.
		final  View layout = inflater.inflate(R.layout.search_popup,null);
		final ListView popupEventsListView = (ListView)layout.findViewById(R.id.list_popup);

		final EditText searchText = ((EditText)layout.findViewById(R.id.search_text));
		final Bundle extras = getIntent().getExtras();
		try{
			popupEventsListView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try{
						// take the item from the list actually shown, which changes with each search
						Event selectedEvent =(Event)parent.getItemAtPosition(position);

						Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
						intent.putExtras(getIntent());
						intent.putExtra(EventInfoActivity.SELECTED_EVENT_ID,selectedEvent.getId());
						intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1,MainTabActivity.EVENT_INFO_ACTION);
						intent.putExtra(PoiInfoActivity.SELECTED_POI_ID_KEY, selectedEvent.getId());
						intent.putExtra(MainTabActivity.SELECTED_TAB,0);
						// The popup is showing at this point, so this call dismisses it before
						// leaving.
						showOrHidePopup();
						startActivity(intent);
						finish();

					}catch(Exception e){
						Log.e(SyrivanConstants.TAG,e.getMessage(),e);
					}
				}
			});

		} catch (Exception e) {
			Log.e("SYRIVAN",e.getMessage(),e);
		}
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key dismisses the popup but is not consumed, so a back ACTION_UP also
				// runs the refresh below.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					searchPopupWindow.dismiss();
				}
				// The list is rebuilt only on key release, so each keystroke runs one query rather
				// than one for down and one for up.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Refresh the popup list with the current query

					try{
						String query = searchText.getText().toString();
						Bundle extras = getIntent().getExtras();
						List<Event> events;
						// A non-empty query searches event names within the pack; an empty one,
						// e.g. after deleting the last character, falls back to the full pack
						// list.
						if (!query.equals("")) {
							events = manager.getEventsOfPackByNameQuery(extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY),searchText.getText().toString());
						}else{
							events = manager.getEventsOfPack(extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY));
						}
						ListAdapter listAdapter = new EventListAdapter(getParent(), R.layout.event_record,events );
						popupEventsListView.setAdapter(listAdapter);			
						searchText.requestFocus();
					}catch(Exception e){

						Log.e("SYRIVAN",e.getMessage(),e);
					}

					// Returning false leaves the key to the EditText's own handling, so typed
					// characters still appear.
					return false;
				}
				return false;
			}
		});

		List<Event> events= null;
		try {
			// The text field was just inflated, so this first query uses whatever text the layout
			// gives it.
			events = manager.getEventsOfPackByNameQuery(extras.getInt(CountryInfoActivity.SELECTED_PACK_ID_KEY),searchText.getText().toString());

		} catch (Exception e1) {
			Log.e("SYRIVAN",e1.getMessage(),e1);
		}   

		ListAdapter searchListAdapter = new EventListAdapter(this, R.layout.event_record,events );
		popupEventsListView.setAdapter(searchListAdapter);					

		// Creating the PopupWindow
		searchPopupWindow = new PopupWindow(layout, popupWidth, popupHeight);
		searchPopupWindow.setTouchable(true);
		// Focusable lets the popup's EditText receive key input, including the back key handled by
		// the listener above.
		searchPopupWindow.setFocusable(true);			

		// Displaying the popup filling the screen
		searchPopupWindow.showAtLocation((View) findViewById(R.id.events_list),
				Gravity.FILL, 0, 0);
		searchPopupWindow.getContentView().requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {


		case R.id.icontext:
			// Same toggle as the search key, so the menu item opens the popup or closes an open
			// one.
			showOrHidePopup();
			break;


		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.context_menu, menu);
		return true;
	}	

	@Override
	public boolean onSearchRequested() {
		showOrHidePopup();      
		return false; // don't go ahead and show the search box
	}

	@Override
	protected void onDestroy() {
		// Clears the cache held by the DrawableManager instance before the activity is torn down.
		DrawableManager.getInstance().clearCache();
		super.onDestroy();
		StringUtils.logHeap("Destroy",getClass());	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as consumed; every other key goes to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Forwards all incoming extras, so the pack id stays with the intent that leaves this
			// screen.
			intent.putExtras(getIntent().getExtras());
			intent.putExtra(MainTabActivity.SELECTED_TAB,0);
			intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1,MainTabActivity.COUNTRY_INFO_ACTION);

			startActivity(intent);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
