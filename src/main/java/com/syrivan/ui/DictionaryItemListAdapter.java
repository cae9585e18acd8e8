/*
 * Shows each DictionaryItem as one row with two texts: its Russian text and its foreign text,
 * taken from the item at that position.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.model.DictionaryItem;

import java.util.List;

public class DictionaryItemListAdapter extends EntityListAdapter<DictionaryItem> {


	public DictionaryItemListAdapter(Context context, int resourceId, List<DictionaryItem> list) {
		super(context, resourceId, list);
	}
	
	@Override
    protected View setValuesToListRecord(int position, ViewGroup parent) {

		View view = getmInflater().inflate(getmResource(), parent, false);

		// Both ids must exist in the layout given to the constructor, or findViewById returns null
		// and setText fails.
		TextView itemRussianView = (TextView) view.findViewById(R.id.russian_name);
		TextView itemForeignView = (TextView) view.findViewById(R.id.foreign_name);
		
		DictionaryItem item =  getItem(position);
		itemRussianView.setText(item.getRussianText());
		itemForeignView.setText(item.getForeignText());
		
		return view;
	}


}
