/*
 * Shows the loaded packs in a list, using CountryListAdapter on the pref_countries layout, and
 * logs heap use when the screen is created and destroyed. If getting the manager or the loaded
 * packs fails, the error is only logged and the list stays without an adapter.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.ui.CountryListAdapter;
import com.syrivan.utils.StringUtils;

public class CountryListActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	StringUtils.logHeap("Create", getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_countries);
        try{
        	final SyrivanManager manager = SyrivanContext.getSyrivanManager();
        	// Only loaded packs are listed, each drawn from the prefs_countries_record layout.
        	CountryListAdapter cla = new CountryListAdapter(this, R.layout.prefs_countries_record, manager.getLoadedPacks());
            // Add the adapter to the ListView
        	ListView list = (ListView) findViewById(R.id.prefs_countries_list);
        	list.setAdapter(cla);
        }
        catch (Exception e) {
			Log.e("SYRIVAN", e.getMessage(), e);
		}
    }
    
    protected void onDestroy() {
		super.onDestroy();
		StringUtils.logHeap("Destroy", getClass());
	}
}
