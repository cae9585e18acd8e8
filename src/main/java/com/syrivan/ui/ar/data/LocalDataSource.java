package com.syrivan.ui.ar.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrivan.R;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.manager.SyrivanManager;
import com.syrivan.model.POI;
import com.syrivan.model.POICategory;
import com.syrivan.model.POICategoryGroup;
import com.syrivan.model.Pack;
import com.syrivan.ui.ar.Marker;
import com.syrivan.ui.ar.TagMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Markers for the POIs of the loaded packs that belong to the selected category groups and have
 * a latitude and longitude.
 */
public class LocalDataSource {

	/**
	 * Marker icons (normal, pushed) by category group string id; other groups get the bubble.
	 */
	private static final Map<String, int[]> GROUP_ICONS = new HashMap<String, int[]>();
	static {
		GROUP_ICONS.put("attractions", new int[] {R.drawable.attractions, R.drawable.attractions_pushed});
		GROUP_ICONS.put("hotels", new int[] {R.drawable.hotels, R.drawable.hotels_pushed});
		GROUP_ICONS.put("restaurants", new int[] {R.drawable.restaurants, R.drawable.restaurants_pushed});
	}
	private static final int[] DEFAULT_ICONS = {R.drawable.bubble, R.drawable.bubble};

	/** Decoded icons by drawable id, shared by all markers until cleanBitmaps. */
	private static final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	private final List<Marker> markers;

	public LocalDataSource(Integer[] categoryIds, Resources res) throws Exception {
		markers = new ArrayList<Marker>(generatePOIMarkers(categoryIds, res).values());
	}

	/** One TagMarker per matching POI. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * Builds a TagMarker per POI of the loaded packs with a latitude and longitude and at least one
	 * category (POI.getCategories(), space separated string ids) in one of the given category
	 * group ids. The marker's category is that category's title.
	 */
	public static HashMap<POI, Marker> generatePOIMarkers(Integer[] categoryIds, Resources res) throws Exception {
		SyrivanManager manager = SyrivanContext.getSyrivanManager();
		Set<Integer> selectedGroups = new HashSet<Integer>(Arrays.asList(categoryIds));

		Map<Integer, POICategoryGroup> groupsById = new HashMap<Integer, POICategoryGroup>();
		for (POICategoryGroup group : manager.getPoiCategoryGroups()) {
			groupsById.put(group.getId(), group);
		}
		// only categories of the selected groups
		Map<String, POICategory> categories = new HashMap<String, POICategory>();
		for (POICategory category : manager.getPoiCategories()) {
			if (category.getCategoryGroup() != null && selectedGroups.contains(category.getCategoryGroup().getId())) {
				categories.put(category.getStringId(), category);
			}
		}

		LinkedHashMap<POI, Marker> result = new LinkedHashMap<POI, Marker>();
		if (categories.isEmpty()) {
			return result;
		}
		Set<Integer> seen = new HashSet<Integer>();
		for (Pack pack : manager.getLoadedPacks()) {
			if (pack.getPackDirName() == null) {
				continue;
			}
			for (POI poi : manager.getAllPoiOfPack(pack.getPackDirName())) {
				if (poi.getLat() == null || poi.getLong() == null || poi.getCategories() == null
						|| !seen.add(poi.getId())) {
					continue;
				}
				POICategory category = null;
				for (String stringId : poi.getCategories().trim().split("\\s+")) {
					category = categories.get(stringId);
					if (category != null) {
						break;
					}
				}
				if (category == null) {
					continue;
				}
				POICategoryGroup group = groupsById.get(category.getCategoryGroup().getId());
				int[] icons = group != null && GROUP_ICONS.containsKey(group.getStringId())
						? GROUP_ICONS.get(group.getStringId()) : DEFAULT_ICONS;
				result.put(poi, new TagMarker(poi, category.getTitle(), getBitmap(res, icons[0]), getBitmap(res, icons[1])));
			}
		}
		return result;
	}

	private static Bitmap getBitmap(Resources res, int drawableId) {
		synchronized (bitmaps) {
			Bitmap bitmap = bitmaps.get(drawableId);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(res, drawableId);
				bitmaps.put(drawableId, bitmap);
			}
			return bitmap;
		}
	}

	/**
	 * Recycles and forgets the shared icons; the next markers decode them again.
	 */
	public static void cleanBitmaps() {
		synchronized (bitmaps) {
			for (Bitmap bitmap : bitmaps.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
	}
}
