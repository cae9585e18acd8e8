/*
 * Builds one row per item from the row layout, showing looked-up resource text in a single
 * TextView.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;

import java.util.List;

/**
 * Items are string resource names, not display text. Each row shows the string resource with that
 * name from package com.syrivan.
 */
public class MtsMenuListAdapter extends EntityListAdapter<String> {

	public MtsMenuListAdapter(Context context, int resourceId, List<String> strings) {
		super(context, resourceId, strings);
	}

	@Override
    protected View setValuesToListRecord(int position, ViewGroup parent) {

		View view = getmInflater().inflate(getmResource(), parent, false);

		TextView itemTitleView = (TextView) view.findViewById(R.id.mts_menu_title);
		
		String stringId =  getItem(position);
		
		itemTitleView.setText(getStringResourceByName(stringId));
		
		return view;
	}

	private String getStringResourceByName(String name) {
		// The package name is fixed, not taken from the context.
		String packageName = "com.syrivan";
		// getIdentifier returns 0 for a name with no string resource, and getString(0) then
		// throws, so each item must name an existing string.
		int resId = SyrivanContext.getResources().getIdentifier(name, "string", packageName);
		return SyrivanContext.getResources().getString(resId);
	}


}
