/*
 * Bundles a drawable with its width, height and padding array.
 */
package org.normebex.ui.moment.model;

import android.graphics.drawable.Drawable;

public class ImageSpec {

    public Drawable icon;
    public int width, height;
    public int[] padding;
}
