/*
 * Gallery adapter that shows at most five images as fixed-size, center-cropped ImageViews. Each
 * view's bitmap is loaded through DrawableManager with subsampling, into a map owned by this
 * adapter. onDestroy stops new loads and recycles every bitmap in that map.
 */
package com.syrivan.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.syrivan.manager.DrawableManager;
import com.syrivan.model.Image;
import com.syrivan.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
    private List<Image> images = new ArrayList<Image>();
	private Context ctx;
    private boolean destroyed = false;
    /**
     * Handed to DrawableManager with every load. onDestroy recycles whatever bitmaps it holds.
     */
    private final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
    private static final int MAX_IMAGE_COUNT = 5;

    public ImageAdapter(Context context, List<Image> galleryImages) {
        super();
        this.ctx = context;
        // Example: with 8 images, the first 5 are copied into a new list. With 5 or fewer, the
        // caller's list is used directly.
        if(galleryImages.size() > MAX_IMAGE_COUNT){
        	images = new ArrayList<Image>(MAX_IMAGE_COUNT);
        	for(int i = 0; i < MAX_IMAGE_COUNT; i++){
        		images.add(galleryImages.get(i));	
        	}
        } else {
        	images = galleryImages;
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new ImageView is built for every position; convertView is never reused.
    	ImageView imageView = new ImageView(ctx);

    	Image image = (Image) getItem(position);
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks BitmapFactory to subsample, decoding fewer pixels than the full file holds.
		options.inSampleSize = 3;
    	
    	// Once onDestroy has run, no load starts, so no new bitmap enters the map after it was
    	// recycled.
    	if(!destroyed){
    		DrawableManager.getInstance().fetchDrawableOnThreadWithCache(FileUtils.getImageFilePath(image), imageView, options, drawableMap);
    	}
    	
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 310 by 195 dp are converted with the screen density. At density 2.0 that is 620 by 390
        // pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310,
                ctx.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195,
                ctx.getResources().getDisplayMetrics());
        imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
        return imageView;
    	
    }
	
	public void onDestroy(){
		destroyed = true;

		// Each cached drawable is cast to BitmapDrawable and its bitmap recycled, so views built
		// earlier must no longer be drawn.
		for (Drawable d : drawableMap.values()) {
			if (d != null) {
				((BitmapDrawable) d).getBitmap().recycle();
			}
		}
		drawableMap.clear();
	}

}
