/*
 * Mutable holder for one video's address data: a format map, a size map and a nested thumbnail
 * record. Every accessor reads or writes its field directly with no checks, so each value is null
 * until set.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

public class PVideoAddr {
    private VideoType m3u8FormatMap;
    private VideoSize sizeMap;
    private ThumbnailBean vodThumbnailRs;
    public VideoType getM3u8FormatMap() {
        return m3u8FormatMap;
    }

    public void setM3u8FormatMap(VideoType m3u8FormatMap) {
        this.m3u8FormatMap = m3u8FormatMap;
    }

    public VideoSize getSizeMap() {
        return sizeMap;
    }

    public void setSizeMap(VideoSize sizeMap) {
        this.sizeMap = sizeMap;
    }
    /**
     * Plain thumbnail record with a duration, large and small image strings and a path. Its
     * setters accept anything, including null or a negative duration.
     */
    public static class ThumbnailBean {
        private int duration;
        private String large;
        private String path;
        private String small;

        public int getDuration() {
            return duration;
        }

        public String getLarge() {
            return large;
        }

        public String getSmall() {
            return small;
        }

        public String getPath() {
            return path;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setLarge(String large) {
            this.large = large;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSmall(String small) {
            this.small = small;
        }

    }
    /**
     * The thumbnail is stored in vodThumbnailRs but exposed as getThumbnail/setThumbnail, so
     * mapping by field name and mapping by accessor name see different keys.
     */
    public ThumbnailBean getThumbnail() {
        return vodThumbnailRs;
    }
    public void setThumbnail(ThumbnailBean thumbnail)
    {
            this.vodThumbnailRs = thumbnail;
    }
}
