/*
 * Shows one full-size drawable picked by a name in the intent extras, and on back returns to
 * MainTabActivity on tab 1 with the in-images dictionary list action.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.utils.InterfaceUtils;

public class InImageInfoActivity extends Activity{
	/**
	 * Extra key for the image name from which the drawable name is built.
	 */
	public static final String CURRENT_IMAGE = "CURRENT_IMAGE";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_image_info);
		InterfaceUtils.removeShadow(getWindow());
		
		
		String imageName = getIntent().getExtras().getString(CURRENT_IMAGE);
		// The drawable name is "full_" plus the given name, e.g. "x" becomes "full_x", looked up
		// in package com.syrivan. getIdentifier returns 0 when no such drawable exists.
		String imageFileName = "full_"+imageName;
		
		int imageResId = getResources().getIdentifier(imageFileName, "drawable",
				"com.syrivan");
		
		
		ImageView imageView = (ImageView) findViewById(R.id.image_full);
		
		// With id 0 from a missing drawable, the view is left with no image instead of failing.
		imageView.setImageResource(imageResId);
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(getIntent().getExtras());
			   // Tab 1 goes with the CURRENT_TAB_ACTION_2 key, while the other screens here use
			   // tab 0 with CURRENT_TAB_ACTION_1.
			   intent.putExtra(MainTabActivity.SELECTED_TAB,1);
			   intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_2, MainTabActivity.DICTIONARY_IN_IMAGES_LIST_ACTION);
			startActivity(intent);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	

}
