/*
 * Adapts a Destination to the Info interface: text fields and ids are read straight from the
 * wrapped destination, while images, top POIs and items are fetched through the manager by gallery
 * id or by the destination's generated id.
 */
package com.syrivan.model.wrapper;

import com.syrivan.model.Destination;
import com.syrivan.model.Image;
import com.syrivan.model.Item;
import com.syrivan.model.POI;

import java.util.List;

public class DestinationWrapper extends InfoWrapper<Destination> {

    public DestinationWrapper(Destination wrappedObject) throws Exception {
        super(wrappedObject);
    }

    @Override
    public String getHeader() {
        return getWrappedObject().getTitle();
    }

    @Override
    public String getHeadLine() {
        return getWrappedObject().getHeadline();
    }

    @Override
    public String getDescription() {
        return getWrappedObject().getDescription();
    }

    @Override
    public Integer getId() {
        return getWrappedObject().getId();
    }

    @Override
    public String getStringId() {
        return getWrappedObject().getStringId();
    }

    /**
     * Needs the destination to have a gallery, as getGalleryId does too; with a null gallery both
     * throw NullPointerException.
     */
    @Override
    public List<Image> getImages() throws Exception {
        return getManager().getImagesOfGallery(getWrappedObject().getGallery().getId());
    }

    @Override
    public Integer getGalleryId() {
        return getWrappedObject().getGallery().getId();
    }

    @Override
    public List<POI> getTopPois() throws Exception {
        return getManager().getTopPoiOfDestination(getId());
    }

    @Override
    public List<Item> getItems() throws Exception {
        return getManager().getItemsOfDestination(getId());
    }

    /**
     * Destinations are always reported as loaded, whereas PackWrapper reads the pack's stored
     * flag.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }
}
