/*
 * Pairs text with a VideoEditedInfo created up front, so extra starts non-null.
 */
package org.normebex.ui.moment.model;

import org.normebex.messenger.VideoEditedInfo;

public class ContentHolder {
    public String text;
    public VideoEditedInfo extra;

    public ContentHolder() {
        extra = new VideoEditedInfo();
    }
}
