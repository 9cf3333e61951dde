/*
 * Describes a media item by name, path, type, duration, album, author, titles, description, tag
 * and cover. Every string getter turns a null or empty field into "" and writes it back, so after
 * one call the field itself is non-null. getDuration returns the raw int, which is 0 when unset.
 * Only name and path lack the transient modifier.
 */
package org.normebex.ui.moment.model;

import android.text.TextUtils;

public class MediaInfo {

    public String name;
    public String path;
    /**
     * The fields marked transient are skipped by serializers that honor the modifier, such as Java
     * serialization and Gson by default.
     */
    public transient String ext;
    public transient int duration;
    public transient String album;
    public transient String author;
    public transient String title;
    public transient String subtitle;
    public transient String desc;
    public transient String tag;
    public transient String cover;

    public String getDesc() {
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        return desc;
    }

    public String getTag() {
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        return tag;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        if (TextUtils.isEmpty(path)) {
            path = "";
        }
        return path;
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public String getExt() {
        if (TextUtils.isEmpty(ext)) {
            ext = "";
        }
        return ext;
    }

    public String getAlbum() {
        if (TextUtils.isEmpty(album)) {
            album = "";
        }
        return album;
    }

    public String getCover() {
        if (TextUtils.isEmpty(cover)) {
            cover = "";
        }
        return cover;
    }

    public String getAuthor() {
        if (TextUtils.isEmpty(author)) {
            author = "";
        }
        return author;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    public String getSubtitle() {
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = "";
        }
        return subtitle;
    }
}
