package com.syrivan.model.wrapper;

import com.syrivan.model.Image;
import com.syrivan.model.Item;
import com.syrivan.model.POI;

import java.util.List;

/**
 * Unified interface for different items, which has about/info screen.
 */
public interface Info {
    /**
     * Header title of about screen.
     */
    String getHeader();

    /**
     * Headline for about screen.
     */
    String getHeadLine();

    /**
     * Description for about screen.
     */
    String getDescription();

    /**
     * Internal id in Syrivan Library DB.
     */
    Integer getId();

    /**
     * String id in Syrivan Library.
     */
    String getStringId();

    /**
     * List of images for viewPager.
     */
    List<Image> getImages() throws Exception;

    /**
     * Gallery internal identification number in Syrivan Library DB.
     */
    Integer getGalleryId();

    /**
     * List of TOP POI for specified item.
     */
    List<POI> getTopPois() throws Exception;

    /**
     * List of available items for specified item.
     */
    List<Item> getItems() throws Exception;

    /**
     * Return true if item is loaded.
     */
    boolean isLoaded();
}
