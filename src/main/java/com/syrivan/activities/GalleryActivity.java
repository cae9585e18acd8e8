/*
 * Shows, in a FullScreenGallery, the images of the gallery whose id arrives under GALLERY_ID,
 * starting at the first image when any exist. A failed query is logged and leaves the gallery with
 * an empty list. The gallery view is told to release itself in onDestroy, and the back key returns
 * to MainTabActivity on tab 0 with the country-info action.
 */
package com.syrivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Image;
import com.syrivan.ui.FullScreenGallery;
import com.syrivan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity{
	
	/**
	 * Intent extra key for the gallery id; the id read from it is 0 when the key is absent.
	 */
	public static final String GALLERY_ID = "GALLERY_ID"; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		StringUtils.logHeap("Create",getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        
       
 		
        initSwitcher();	
        
    }
	


	private void initSwitcher(){
		
		Integer galleryId = getIntent().getExtras().getInt(GALLERY_ID);
		
		// Starts empty so a failed query still gives setImages a list and the size check below
		// sees zero.
		List<Image> images= new ArrayList<Image>();
   	   try {
   		   images = SyrivanContext.getSyrivanManager().getImagesOfGallery(galleryId);
		} catch (Exception e) {
			Log.e("SYRIVAN",e.getMessage(),e);
		}

		FullScreenGallery gallery = (FullScreenGallery)findViewById(R.id.image_switcher);
		gallery.setImages(images);
		// Only a non-empty list selects index 0, so an empty gallery never asks for a missing
		// image.
		if (images.size() >0 ) gallery.setImageToSwitcher(0);
	}

	
	@Override
	protected void onDestroy() {
		FullScreenGallery gallery = (FullScreenGallery)findViewById(R.id.image_switcher);
		// The gallery view runs its own cleanup before the activity's teardown.
		gallery.onDestroy();
		super.onDestroy();
		StringUtils.logHeap("Destroy",getClass());	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent intent = new Intent(SyrivanContext.getContext(), MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(getIntent().getExtras());
			   intent.putExtra(MainTabActivity.SELECTED_TAB,0);
			   intent.putExtra(MainTabActivity.CURRENT_TAB_ACTION_1, MainTabActivity.COUNTRY_INFO_ACTION);
			startActivity(intent);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
}
