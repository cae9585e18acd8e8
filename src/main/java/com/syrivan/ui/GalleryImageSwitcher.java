/*
 * Image switcher that pages through a list of Image objects on horizontal flings, loading each
 * through DrawableManager. A fling calls movePhotoLeft or movePhotoRight, which picks the
 * neighbour index and loads it in setImageToSwitcher, then tells the subclass through onSetImage.
 * It keeps the shown drawable and the one before it, recycling the older bitmap on the next
 * switch. onDestroy frees both and drops the list.
 */
package com.syrivan.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ViewSwitcher;

import com.syrivan.R;
import com.syrivan.manager.DrawableManager;
import com.syrivan.model.Image;
import com.syrivan.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

	/**
	 * currentPhotoIndex starts at 0, so the first fling moves relative to the first image.
	 */
	private List<Image> images = new ArrayList<Image>();
	private int currentPhotoIndex;
	private Drawable currentDrawable;
	/**
	 * The previous drawable stays alive while the out animation may still show it. It is recycled
	 * only at the next switch.
	 */
	private Drawable oldDrawable;

	public abstract void onSetImage(int currentPhotoIndex);

	public abstract BitmapFactory.Options getOptions();

	public GalleryImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A fling to the left advances to the next image and a fling to the right goes back.
		setOnTouchListener(new FlingListener() {
			@Override
			public void onFlingLeft() {
				movePhotoLeft();
			}

			@Override
			public void onFlingRight() {
				movePhotoRight();
			}
		});

		// The factory is this object, so the subclass's makeView builds the switcher's child
		// views.
		setFactory(this);
	}

	public void movePhotoLeft() {
		// At the last image getNextIndex returns the current index, so nothing changes. With 3
		// images and index 2, no switch happens.
		if (currentPhotoIndex != getNextIndex()) {
			clearOldDrawable();
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
			// The new index is loaded before currentPhotoIndex is updated, because getNextIndex
			// reads currentPhotoIndex.
			setImageToSwitcher(getNextIndex());
			currentPhotoIndex = getNextIndex();
		}
	}

	public void movePhotoRight() {
		if (currentPhotoIndex != getPrevIndex()) {
			clearOldDrawable();
			setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
			setImageToSwitcher(getPrevIndex());
			currentPhotoIndex = getPrevIndex();
		}
	}

	public void setImageToSwitcher(int currentPhotoIndex) {

		Image image = getImages().get(currentPhotoIndex);
		try {
			// The drawable still on screen is kept as oldDrawable until the next switch recycles
			// it; a load that throws leaves both as they were.
			Drawable drawable = DrawableManager.getInstance().fetchDrawable(FileUtils.getImageFilePath(image), getOptions());
			oldDrawable = currentDrawable;
			currentDrawable = drawable;
			setImageDrawable(currentDrawable);

			onSetImage(currentPhotoIndex);
		} catch (Exception e) {
			Log.e("SYRIVAN", e.getMessage(), e);
		}
	}

	private int getPrevIndex() {
		return currentPhotoIndex > 0 ? currentPhotoIndex - 1 : currentPhotoIndex;
	}

	private int getNextIndex() {
		// With an empty list, size - 1 is -1, so this returns 0 and movePhotoLeft does nothing.
		return currentPhotoIndex < getImages().size() - 1 ? currentPhotoIndex + 1 : currentPhotoIndex;
	}

	public void setImages(List<Image> images) {
		// The list is stored by reference, so onDestroy clears the caller's list.
		this.images = images;
	}

	public List<Image> getImages() {
		return images;
	}

	/**
	 * Recycles both bitmaps, which must be BitmapDrawables, and nulls the list. After this,
	 * getImages returns null and any move or load fails.
	 */
	public void onDestroy() {
		clearOldDrawable();

		if (currentDrawable != null) {
			((BitmapDrawable) currentDrawable).getBitmap().recycle();
			currentDrawable = null;
		}
		images.clear();
		images = null;
	}

	private void clearOldDrawable() {
		if (oldDrawable != null) {
			((BitmapDrawable) oldDrawable).getBitmap().recycle();
			oldDrawable = null;
		}
	}

}
