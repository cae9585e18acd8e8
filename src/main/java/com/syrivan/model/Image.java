package com.syrivan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An image of a gallery, pack or event. Its file is stored as media/md5(src) in the pack folder.
 */
@DatabaseTable(tableName = "image")
@Root(name = "image")
public class Image {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    @Attribute(required = false)
    private String src;

    @DatabaseField(columnName = "thumb_src")
    @Attribute(required = false)
    private String thumbSrc;

    @DatabaseField
    @Attribute(required = false)
    private String title;

    @DatabaseField
    @Attribute(required = false)
    private String copyright;

    /**
     * Filled through setPackDirName; together with src, it locates the stored file.
     */
    @DatabaseField(columnName = "pack_dir_name")
    private String packDirName;

    /**
     * Only the gallery's id is stored; on read, the Gallery holds just that id until it is
     * refreshed.
     */
    @DatabaseField(columnName = "gallery_id", foreign = true)
    private Gallery gallery;

    @DatabaseField(columnName = "media_block_id", foreign = true)
    private MediaBlock mediaBlock;

    public Image() {
    }

    public Integer getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getThumbSrc() {
        return thumbSrc;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getPackDirName() {
        return packDirName;
    }

    public void setPackDirName(String packDirName) {
        this.packDirName = packDirName;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }
}
