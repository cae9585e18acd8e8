/*
 * Shows each Destination as one row holding only its title, in the layout passed to the
 * constructor.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.model.Destination;

import java.util.List;

public class DestinationListAdapter extends EntityListAdapter<Destination>{

	public DestinationListAdapter(Context context, int resourceId, List<Destination> destinations) {
		super(context, resourceId, destinations);
	}

	@Override
	protected View setValuesToListRecord(int position, ViewGroup parent) {

		// The base getView ignores the recycled view, so each call inflates a fresh row from the
		// resource id given at construction.
		View view = getmInflater().inflate(getmResource(), parent, false);

		TextView destinationTitleView = (TextView) view.findViewById(R.id.destination_title);
		
		Destination d =  getItem(position);
		
		destinationTitleView.setText(d.getTitle());
		
		return view;
	}

}
