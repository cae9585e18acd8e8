/*
 * Shows a capped set of images as pages of a Pager. setImages clears any earlier pages, copies at
 * most maxImageCount images and builds one ImageView page per image through makeView, which picks
 * one of two DrawableManager fetch paths. Every fetch decodes with getOptions and caches into the
 * shared drawableMap. onDestroy recycles that map's bitmaps and then sets the map to null, so
 * onDestroy must be the last call.
 */
package com.syrivan.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrivan.manager.DrawableManager;
import com.syrivan.model.Image;
import com.syrivan.utils.FileUtils;
import com.syrivan.utils.InterfaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmallGallery extends Pager  {

	private static final int MAX_IMAGE_COUNT = 5;
	
	private List<Image> images;
	private int maxImageCount = MAX_IMAGE_COUNT;
	/**
	 * Holds every drawable fetched for this gallery. onDestroy guards it with the map's own lock,
	 * and it is expected to hold only BitmapDrawables because onDestroy casts each entry.
	 */
	private Map<String, Drawable> drawableMap = new HashMap<String,Drawable>();

	public SmallGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BitmapFactory.Options getOptions(){ 
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes subsampled bitmaps instead of full-size ones to keep page images small.
		options.inSampleSize = 3;
		return options;
	}
	
	public View makeView(Image image, boolean background) {
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
    	int width = InterfaceUtils.getInDP(306);
		int height = InterfaceUtils.getInDP(195);
				
		if(background){
			DrawableManager.getInstance().fetchDrawableOnThreadWithCache(FileUtils.getImageFilePath(image), imageView, getOptions(), drawableMap);
		}else{
			imageView.setImageDrawable(DrawableManager.getInstance().fetchDrawableWithCache(FileUtils.getImageFilePath(image), getOptions(),drawableMap));
		} 
		
		imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));		
  		
		return imageView;
	}
	
	public void setImages(List<Image> galleryImages){
		// The previous list is the gallery's own copy, so clearing it leaves the caller's list alone.
		if(images != null) {
			images.clear();
			images = null;
			removeAllPages();			
		}		
		
		// Only the first maxImageCount images (five unless set) are kept, e.g. 8 images give pages
		// for indices 0 to 4.
		if(galleryImages.size() > maxImageCount){
			images = new ArrayList<Image>(maxImageCount);
			for(int i=0; i <maxImageCount; i++){
				images.add(galleryImages.get(i));			
			}
		} else {
			images = new ArrayList<Image>(galleryImages);			
		}
			
		// Only the first image takes the fetchDrawableOnThreadWithCache path; for example, three
		// images give true, false, false.
		boolean isFirst = true;
		for(Image image: images) {		
			addPage(makeView(image, isFirst));
			isFirst = false;
		}		
	}


	public int getMaxImageCount() {
		return maxImageCount;
	}

	/**
	 * Applies only at the next setImages; with 0, a non-empty list yields no pages.
	 */
	public void setMaxImageCount(int maxImageCount) {
		this.maxImageCount = maxImageCount;
	}

	public void onDestroy() {
	
        synchronized (drawableMap) {
            
        	for( Drawable drawable : drawableMap.values() ){
            	if( drawable != null ){
            		BitmapDrawable bmp = (BitmapDrawable)drawable;
            	    if (bmp.getBitmap() != null) {
            	    	bmp.getBitmap().recycle();
            	    	bmp.setCallback(null);
            	    }
            	}
            }	
        	drawableMap.clear();
        	drawableMap = null;
		} 
		
	}
}
