/*
 * Builds a two-row settings list with labels from string resources, and each tapped row opens its
 * own screen: row 0 opens the country list and row 1 opens the about screen.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.ui.PrefRecordAdapter;

import java.util.Arrays;

public class PrefsActivity extends Activity {
	
	/**
	 * Sized for exactly the two rows the click handler tells apart. It is filled in onCreate
	 * because getString needs the created activity.
	 */
	String[] items = new String[2];
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items[0] = getString(R.string.link_fav_management);
		items[1] = getString(R.string.link_about);
		setContentView(R.layout.prefs);
		ListView list = (ListView) findViewById(R.id.prefs_list);

		list.setAdapter(new PrefRecordAdapter(this, R.layout.pref_record, Arrays
				.asList(items)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// Positions follow the order of items, so reordering the array means changing
				// these branches as well.
				if (position == 0) {
					Intent intent = new Intent(SyrivanContext.getContext(),
							CountryListActivity.class);
					startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(SyrivanContext.getContext(),
							AboutActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
