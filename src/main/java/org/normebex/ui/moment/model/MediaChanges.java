/*
 * Two URL lists, for added and removed items, both starting empty.
 */
package org.normebex.ui.moment.model;

import java.util.ArrayList;

public class MediaChanges {
    public ArrayList<String> addedUrls = new ArrayList<>();
    public ArrayList<String> removedUrls = new ArrayList<>();
}
