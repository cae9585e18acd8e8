/*
 * Offers a one-row services list: tapping the row reopens the main tab screen on its third tab
 * with the aeroexpress action and closes this screen. Back asks for confirmation through an exit
 * dialog, and only a yes finishes the activity.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.ui.ServicesListAdapter;
import com.syrivan.utils.InterfaceUtils;
import com.syrivan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ServicesListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StringUtils.logHeap("Create", getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_list_tab);
		InterfaceUtils.removeShadow(getWindow());
		getIntent().getExtras();
		List<String> services = new ArrayList<String>();
		services.add(getString(R.string.services_ticket));
		ListAdapter adapter = new ServicesListAdapter(this, 
				R.layout.services_list_record, services);
		ListView lv = (ListView) findViewById(R.id.services_list);
		lv.setAdapter(adapter);
		// Every position leads to the same action because the list holds a single entry. The
		// extras of the intent that started this screen are copied into the new intent before the
		// tab and action are set.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
				intent.putExtras(getIntent());
				intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_3, MainTabActivity.AEROEXPRESS_ACTION);
				intent.putExtra(MainTabActivity.SELECTED_TAB, 2);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Show exit dialog
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here. Choosing no leaves this screen open and unchanged,
			// while choosing yes finishes it without opening another.
			InterfaceUtils.showExitDialog(this, new InterfaceUtils.ConfirmHandler() {
				@Override
				public void onYes() {
					ServicesListActivity.this.finish();
				}

				@Override
				public void onNo() {
				}
			});
			res = true;
		} else {
			res = super.onKeyDown(keyCode, msg);
		}
		return res;
	}
	
	/**
	 * Clean up on close.
	 */
	protected void onDestroy() {
		super.onDestroy();
		StringUtils.logHeap("Destroy", getClass());
	}
}
