/*
 * Fills list rows for plain strings, inflating a fresh row view per position and placing the item
 * text, unchanged, into its services_name TextView.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.R;

import java.util.List;

public class ServicesListAdapter extends EntityListAdapter<String> {

	public ServicesListAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected View setValuesToListRecord(int position , ViewGroup parent) {
		  View view = getmInflater().inflate(getmResource(), parent, false);

		  TextView itemTitleView = (TextView) view.findViewById(R.id.services_name);

		  String item = getItem(position);
		  // Unlike the phrase book rows, the item is shown as is rather than looked up as a string
		  // resource name.
		  itemTitleView.setText(item);
    	  	     
		  return view;
	}
}
