/*
 * Holds the title text and a resource id for a list entry.
 */
package org.normebex.ui.moment.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TitleItem {

    public CharSequence title;
    public int resId;


    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public TitleItem(CharSequence title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    /**
     * Loads the title text from resources by id. The second int is not stored, so resId stays 0.
     */
    public TitleItem(Context context, int title, int resId) {
        this.title = context.getResources().getText(title);
    }

    /**
     * Only the text is kept; the icon is not stored and resId stays 0.
     */
    public TitleItem(Drawable icon, CharSequence text) {
        this.title = text;
    }

    /**
     * Only the text is kept, and resId stays 0.
     */
    public TitleItem(Context context, CharSequence text, int icon) {
        this.title = text;
    }

}
