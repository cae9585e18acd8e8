package com.syrivan.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.R;
import com.syrivan.model.Image;

public class FullScreenGallery extends GalleryImageSwitcher {

	public FullScreenGallery(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void onSetImage(int currentPhotoIndex) {
		Image image = getImages().get(currentPhotoIndex);
		// Both TextViews are looked up in the parent ViewGroup, so the layout must put
		// image_copyright and image_title beside this view.
		TextView tvImageCopyright = (TextView) ((ViewGroup) getParent()).findViewById(R.id.image_copyright);
		tvImageCopyright.setText(image.getCopyright() != null ? "@ " + image.getCopyright() : "");

		TextView tvImageTitle = (TextView) ((ViewGroup) getParent()).findViewById(R.id.image_title);

		// Example: index 0 of 5 images gives "1 / 5". With no title the label becomes " 1 / 5".
		String imagePosition = (currentPhotoIndex + 1) + " / " + getImages().size();
		tvImageTitle.setText((image.getTitle() != null ? image.getTitle() : "") + " " + imagePosition);
	}

	@Override
	public BitmapFactory.Options getOptions() {
		// Null means fetchDrawable gets no decode options for full-screen images.
		return null;
	}

	@Override
	public View makeView() {

		ImageView iView = new ImageView(getContext());
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view fills its parent, and FIT_CENTER letterboxes the photo against the black
		// background.
		iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		iView.setBackgroundColor(Color.BLACK);
		return iView;
	}
}
