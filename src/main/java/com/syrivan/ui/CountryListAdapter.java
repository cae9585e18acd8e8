package com.syrivan.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.Pack;
import com.syrivan.utils.InterfaceUtils;

import java.util.List;

/**
 * Rows of packs, each with a remove button. After a confirmation the button deletes the pack
 * through SyrivanManager and drops it from this list.
 */
public class CountryListAdapter extends EntityListAdapter<Pack> {

	private SyrivanManager syrivanManager;
	
	public CountryListAdapter(Context context, int resourceId, List<Pack> packs) {
		super(context, resourceId, packs);
		// If the lookup throws, the error is only logged and syrivanManager stays null. Any removal
		// then fails inside onYes and is logged there.
		try {
			syrivanManager = SyrivanContext.getSyrivanManager();
		} catch (Exception e) {
			Log.e("SYRIVAN", e.getMessage(), e);
		}
	}

	@Override
	protected View setValuesToListRecord(final int position, ViewGroup parent) {
		View view = getmInflater().inflate(getmResource(), parent, false);

		final Pack pack =  getItem(position);
		TextView countryNameView = (TextView) view.findViewById(R.id.country_name);
		
		Button button = (Button) view.findViewById(R.id.remove_button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InterfaceUtils.showRemoveCountryConfirmation(getContext(), pack.getTitle(), new InterfaceUtils.ConfirmHandler() {
					
					@Override
					public void onYes() {
						try {
							// The delete runs first. If it throws, remove is skipped and the row
							// stays in the list.
							syrivanManager.deletePack(pack);
							CountryListAdapter.this.notifyDataSetChanged();
							CountryListAdapter.this.remove(pack);
						} catch (Exception e) {
							Log.e("SYRIVAN", e.getMessage(), e);
						}
					}
					
					@Override
					public void onNo() {
					}
				});
			}
		});
		
		countryNameView.setText(pack.getTitle());
		
		return view;
	}

}
