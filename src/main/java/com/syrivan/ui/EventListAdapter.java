/*
 * Shows each Event as a row with a title, a date line and a thumbnail icon. Text is set at once,
 * while the icon is handed to DrawableManager along with the target ImageView.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.DrawableManager;
import com.syrivan.model.Event;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.StringUtils;

import java.util.List;

public class EventListAdapter extends EntityListAdapter<Event> {

	public EventListAdapter(Context context, int resourceId, List<Event> list) {
		super(context, resourceId, list);
	}

	@Override
	protected View setValuesToListRecord(int position, ViewGroup parent) {
		View view = getmInflater().inflate(getmResource(), parent, false);

		ImageView eventIconView = (ImageView) view.findViewById(R.id.event_icon);
		TextView eventTitleView = (TextView) view.findViewById(R.id.event_title);
		TextView eventWhenView = (TextView) view.findViewById(R.id.event_date);
		
		Event e =  getItem(position);
		
		eventTitleView.setText(e.getTitle());
		// StringUtils.getWhenDate builds the date text from the whole event, not from one field.
		eventWhenView.setText(StringUtils.getWhenDate(e));
		// The thumbnail path comes from FileUtils for this event. DrawableManager is given the
		// ImageView to fill, so this method neither waits for nor receives the drawable.
		DrawableManager.getInstance().fetchDrawableOnThreadWithCache(FileUtils.getThumbImageFilePath(e), eventIconView);
		
		return view;
	}

}
