package org.normebex.ui.components;

import android.graphics.drawable.Drawable;

/**
 * A decoration drawn over the rows of the chat list; DialogsAdapter hands one to each DialogCell.
 */
public abstract class DecorDrawable extends Drawable {
}
