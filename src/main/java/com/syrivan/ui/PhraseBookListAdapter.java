/*
 * Fills list rows for string items, each row showing a localized title and a matching drawable
 * icon. For each position it inflates a fresh row view, looks up the title text by the item's name
 * through StringUtils, and finds the icon by joining imagePrefix with the item as a drawable
 * resource name.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.utils.StringUtils;

import java.util.List;

public class PhraseBookListAdapter extends EntityListAdapter<String> {

	String imagePrefix;
	public PhraseBookListAdapter(Context context, int textViewResourceId,
			List<String> objects, String imagePrefix) {
		super(context, textViewResourceId, objects);
		this.imagePrefix = imagePrefix;
	}

	@Override
	protected View setValuesToListRecord(int position , ViewGroup parent) {
		View view = getmInflater().inflate(getmResource(), parent, false);

		ImageView itemIconView = (ImageView) view.findViewById(R.id.language_flag);

		TextView itemTitleView = (TextView) view.findViewById(R.id.language_name);

		String item = getItem(position);
		itemTitleView.setText(StringUtils.getStringResourceByName(item));
		// For example, an imagePrefix of flag_ and an item of fr give the drawable name flag_fr.
		String flagFileName = this.imagePrefix + item;
		// getIdentifier returns 0 when package com.syrivan has no drawable named imagePrefix plus
		// the item, so every item needs such a drawable.
		int flagResId = getContext().getResources().getIdentifier(flagFileName, "drawable", "com.syrivan");
		itemIconView.setImageResource(flagResId);

		
		return view;
	}
}
