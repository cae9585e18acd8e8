/*
 * Adapts a Pack to the Info interface for its about screen. Text and ids come from the pack
 * itself, top POIs and items come from the manager by the pack's generated id, and the images
 * depend on whether the pack is loaded and has a gallery.
 */
package com.syrivan.model.wrapper;

import com.syrivan.model.Image;
import com.syrivan.model.Item;
import com.syrivan.model.POI;
import com.syrivan.model.Pack;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Info interface for packs.
 */
public class PackWrapper extends InfoWrapper<Pack>
{
    public PackWrapper(Pack wrappedObject) throws Exception
    {
        super(wrappedObject);
    }

    @Override
    public String getHeader()
    {
        return getWrappedObject().getTitle();
    }

    @Override
    public String getHeadLine()
    {
        return getWrappedObject().getHeadline();
    }

    @Override
    public String getDescription()
    {
        return getWrappedObject().getDescription();
    }

    @Override
    public Integer getId()
    {
        return getWrappedObject().getId();
    }

    @Override
    public String getStringId()
    {
        return getWrappedObject().getStringId();
    }

    @Override
    public List<Image> getImages() throws Exception
    {
        List<Image> images;
        // Only a loaded pack that has a gallery gets its gallery images from the manager; both
        // other cases fall back to a single image built from the pack icon.
        if (getWrappedObject().isLoaded())
        {
            if(getWrappedObject().getGallery() != null)
            {
                images = getManager().getImagesOfGallery(getWrappedObject().getGallery().getId());
            }
            else
            {
                // Fallback list of exactly one Image whose source is the pack's iconSrc, looked up
                // under the "countries" pack directory, so the view pager still gets one page.
                images = new ArrayList<>();
                Image image = new Image();
                image.setSrc(getWrappedObject().getIconSrc());
                image.setPackDirName("countries");
                images.add(image);
            }
        }
        else
        {
            images = new ArrayList<>();
            Image image = new Image();
            image.setSrc(getWrappedObject().getIconSrc());
            image.setPackDirName("countries");
            images.add(image);
        }
        return images;
    }

    @Override
    public Integer getGalleryId()
    {
        // A pack without a gallery, like an unloaded one, has no gallery id.
        return getWrappedObject().getGallery() == null ? null : getWrappedObject().getGallery().getId();
    }

    @Override
    public List<POI> getTopPois() throws Exception
    {
        return getManager().getTopPoiOfPack(getId());
    }

    @Override
    public List<Item> getItems() throws Exception
    {
        return getManager().getItemsOfPack(getId());
    }

    /**
     * Unboxes the stored Boolean flag, so the pack's loaded value must be set before this is
     * called.
     */
    @Override
    public boolean isLoaded()
    {
        return getWrappedObject().isLoaded();
    }
}
