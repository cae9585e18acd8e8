package com.syrivan.activities;

/**
 * This file will contain final static fields available and used through all
 * files of the application.
 **/
public interface SyrivanConstants {

	public final static String FIRST_TIME = "first_time";
	public final static String BACK_TO_AUGMENTED_REALITY = "back_to_augmented_reality";
	public final static String BACK_TO_CATEGORIES = "back_to_categories";

	public final static String BACK_FROM_POI_NEAR_LIST = "back_from_poi_near_list";

	/** field which contains log's tag. */
	String TAG = "SYRIVAN: ";

    /**
     * Google Analytics account key passed to every tracker session.
     */
    public final static String ANALYTICS_KEY = "UA-XXXXXXXX-X";

	/** Preference key set once the installation info has been sent. */
	public final static String INSTALLED = "installed";

	/**
	 * Key of the selected checkboxes.
	 */
	public final static String SELECTED_CHECKBOXES = "selected_checkboxes";

	/**
	 * Font asset name given to Typefaces.get for title text.
	 */
	public final static String PHILOSOPHER_OTF = "philosopher.otf";
}
