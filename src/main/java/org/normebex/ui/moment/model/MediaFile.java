/*
 * A serializable record of one media file: position index, URL, file name, thumbnail, size
 * strings, byte size, md5 and local path. The two size-string getters never return null.
 */
package org.normebex.ui.moment.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MediaFile implements Serializable {
    private int index;
    private String url;
    private String filename;
    private String thumbnail;
    private String imageSize;
    private String thumbnailSize;
    /**
     * Stored as an int, so values above Integer.MAX_VALUE cannot be held.
     */
    private int size;
    private String md5;
    private String locatePath;

    public String getFilename() {
        return filename;
    }

    /**
     * Replaces a null or empty value with "" and stores that back, so callers always get a
     * non-null string.
     */
    public String getImageSize() {
        if (TextUtils.isEmpty(imageSize)) {
            imageSize = "";
        }
        return imageSize;
    }

    public int getIndex() {
        return index;
    }

    public String getLocatePath() {
        return locatePath;
    }

    public String getMd5() {
        return md5;
    }

    public int getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Like getImageSize: a null or empty value becomes "" and is stored back.
     */
    public String getThumbnailSize() {
        if (TextUtils.isEmpty(thumbnailSize)) {
            thumbnailSize = "";
        }
        return thumbnailSize;
    }

    public String getUrl() {
        return url;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setImageSize(String image_size) {
        this.imageSize = image_size;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocatePath(String locatePath) {
        this.locatePath = locatePath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailSize(String thumbnail_size) {
        this.thumbnailSize = thumbnail_size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
