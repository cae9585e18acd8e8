package com.syrivan.ui.ar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syrivan.model.POI;
import com.syrivan.ui.ar.data.ARData;

/**
 * A marker that draws itself over the camera view: its icon at the POI's screen position and the
 * POI title below it. The active (current) marker uses its pushed icon and a highlight colour.
 */
public class TagMarker extends Marker {
	private static final int ACTIVE_COLOR = Color.rgb(255, 204, 0);
	private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

	private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * DENSITY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStyle(Paint.Style.FILL);
	}

	private final Bitmap bitmap;
	private final Bitmap bitmapOn;
	private boolean active = false;
	private final RectF labelRect = new RectF();

	public TagMarker(POI poi, String category, Bitmap bitmap, Bitmap bitmapOn) {
		super(poi, category);
		this.bitmap = bitmap;
		this.bitmapOn = bitmapOn;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getBitmapOn() {
		return bitmapOn;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int getColor() {
		return active ? ACTIVE_COLOR : super.getColor();
	}

	/**
	 * Works out the screen position for this canvas and, when visible, draws the icon and title
	 * there, turned so that they stay upright however the device is held.
	 */
	public void draw(Canvas canvas) {
		calcScreenPosition(canvas.getWidth(), canvas.getHeight());
		if (!calcVisibility()) {
			return;
		}
		canvas.save();
		canvas.rotate(-ARData.getDeviceOrientation(), screenX, screenY);

		Bitmap icon = active ? bitmapOn : bitmap;
		float iconBottom;
		if (icon != null && !icon.isRecycled()) {
			canvas.drawBitmap(icon, screenX - icon.getWidth() / 2f, screenY - icon.getHeight() / 2f, null);
			iconBottom = screenY + icon.getHeight() / 2f;
		} else {
			float radius = 8 * DENSITY;
			dotPaint.setColor(getColor());
			canvas.drawCircle(screenX, screenY, radius, dotPaint);
			iconBottom = screenY + radius;
		}

		String title = getName();
		if (title != null && title.length() > 0) {
			float padding = 4 * DENSITY;
			float textWidth = textPaint.measureText(title);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			labelRect.set(screenX - textWidth / 2f - padding, iconBottom + padding,
					screenX + textWidth / 2f + padding, iconBottom + padding + (fm.descent - fm.ascent) + 2 * padding);
			labelPaint.setColor(active ? Color.argb(200, 0, 0, 0) : Color.argb(128, 0, 0, 0));
			canvas.drawRoundRect(labelRect, padding, padding, labelPaint);
			textPaint.setColor(active ? ACTIVE_COLOR : Color.WHITE);
			canvas.drawText(title, screenX, labelRect.top + padding - fm.ascent, textPaint);
		}
		canvas.restore();
	}
}
