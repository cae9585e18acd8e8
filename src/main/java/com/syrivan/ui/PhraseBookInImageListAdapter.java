/*
 * Shows each string id as a row with text from StringUtils.getStringResourceByName and an icon
 * drawable whose name is the prefix followed by the id.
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

public class PhraseBookInImageListAdapter extends EntityListAdapter<String> {
	
	public PhraseBookInImageListAdapter(Context context, int resourceId, List<String> strings,String imagePrefix) {
        super(context, resourceId, strings);
        this.imagePrefix = imagePrefix;
    }

    /**
     * Set once by the constructor and shared by every row.
     */
    String imagePrefix;

	@Override
	protected View setValuesToListRecord(int position, ViewGroup parent) {

		View view = getmInflater().inflate(getmResource(), parent, false);

		ImageView itemIconView = (ImageView) view.findViewById(R.id.image_icon);
		TextView itemTitleView = (TextView) view.findViewById(R.id.image_name);
		
		String stringId =  getItem(position);
		itemTitleView.setText(StringUtils.getStringResourceByName(stringId));

		// Example: prefix "food_" and id "bread" give the drawable name "food_bread".
		String iconFileName = imagePrefix + stringId;
		// getIdentifier returns 0 when no drawable has that name in package com.syrivan.
		int iconResId = getContext().getResources().getIdentifier(iconFileName, "drawable", "com.syrivan");

		itemIconView.setImageResource(iconResId);
		
		return view;
	}

}
