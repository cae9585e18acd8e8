/*
 * Fills list rows for plain strings: each position inflates a fresh row view and writes the item
 * text, unchanged, into its pref_title TextView.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.R;

import java.util.List;

public class PrefRecordAdapter extends EntityListAdapter<String> {

	public PrefRecordAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected View setValuesToListRecord(int position , ViewGroup parent) {		
		  // Inflating with attachToRoot false lets the list attach the returned row itself.
		  View view = getmInflater().inflate(getmResource(), parent, false);
		    
		  TextView prefTitleView = (TextView) view.findViewById(R.id.pref_title);

		  String title = getItem(position);
		  
		  prefTitleView.setText(title);
		  
		  return view;
	}
}
