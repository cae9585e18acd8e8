/*
 * Shows each Pack as a row with its title, a thumbnail loaded through DrawableManager, and a flag
 * drawable. The flag's resource name is derived from the pack's string id.
 */
package com.syrivan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.manager.DrawableManager;
import com.syrivan.model.Pack;
import com.syrivan.utils.FileUtils;

import java.util.List;

public class PackListAdapter extends EntityListAdapter<Pack> {

	public PackListAdapter(Context context, int resourceId, List<Pack> packs) {
		super(context, resourceId, packs);
	}

	@Override
	protected View setValuesToListRecord(int position, ViewGroup parent) {
		View view = getmInflater().inflate(getmResource(), parent, false);

		TextView countryNameTextView = (TextView) view.findViewById(R.id.recordCountryView);
		ImageView countryImageView = (ImageView) view.findViewById(R.id.country_image);
		ImageView countryFlagImageView = (ImageView) view.findViewById(R.id.flag_image);

		Pack pack = getItem(position);

		countryNameTextView.setText(pack.getTitle());

		// The thumbnail path comes from FileUtils for this pack, and the ImageView is filled by
		// DrawableManager.
		DrawableManager.getInstance().fetchDrawableOnThreadWithCache(FileUtils.getThumbsFilePath(pack), countryImageView);

		// Keeps the text after the first '/': "europe/United Kingdom" gives "United Kingdom", then
		// "united_kingdomv". With no '/', indexOf returns -1 and the whole id is used.
		String fileName = pack.getStringId().substring(pack.getStringId().indexOf('/') + 1);
		fileName = fileName.replace(" ", "_").toLowerCase()+"v";
		
		// The drawable is looked up by that name in package com.syrivan; a missing one yields id
		// 0.
		int flagResId = getContext().getResources().getIdentifier(fileName, "drawable", "com.syrivan");

		countryFlagImageView.setImageResource(flagResId);
		
		
		
		return view;
	}
	
}
