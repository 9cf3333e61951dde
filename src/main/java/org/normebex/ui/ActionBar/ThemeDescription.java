/*
 * Binds one colour key to everything that must repaint when that key's colour changes, and applies
 * a colour to all of it in setColor. Both constructors only store references, and the first one
 * also turns its paint argument into an array. setColor works in a fixed order: paints first, then
 * drawables, then the single view (only when no cell classes are given), and the delegate last, so
 * the delegate sees the other targets already updated. getSetColor reads the key's current colour
 * from Theme, and a caller can pass that value to setColor.
 */
package org.normebex.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Says which colour key paints which part of a screen: a view (or the cells of the given classes in
 * it, or their named fields), a paint, drawables, or a delegate. setColor paints them all with
 * the key's colour.
 */
public class ThemeDescription {

    /**
     * Bits combined into changeFlags. setColor tests only FLAG_BACKGROUND, FLAG_BACKGROUNDFILTER,
     * FLAG_TEXTCOLOR and FLAG_IMAGECOLOR, and the other bits do not change what it does.
     */
    public static final int FLAG_AB_ITEMS = 1 << 5;
    public static final int FLAG_AB_ITEMSCOLOR = 1 << 6;
    public static final int FLAG_AB_SELECTOR = 1 << 7;
    public static final int FLAG_AB_SELECTORCOLOR = 1 << 8;
    public static final int FLAG_AB_SUBMENUBACKGROUND = 1 << 9;
    public static final int FLAG_AB_SUBMENUITEM = 1 << 10;
    public static final int FLAG_AB_TITLE = 1 << 11;
    public static final int FLAG_AB_TITLECOLOR = 1 << 12;
    public static final int FLAG_BACKGROUND = 1 << 0;
    public static final int FLAG_BACKGROUNDFILTER = 1 << 1;
    /**
     * Alias with the same bit as FLAG_BACKGROUNDFILTER, so either name selects the same branch in
     * setColor.
     */
    public static final int FLAG_BACKGROUND_FILTER = FLAG_BACKGROUNDFILTER;
    public static final int FLAG_BACKGROUND_ALT = 1 << 13;
    public static final int FLAG_CELLBACKGROUNDCOLOR = 1 << 14;
    public static final int FLAG_CHECKBOX = 1 << 4;
    public static final int FLAG_CHECKBOXCHECK = 1 << 15;
    public static final int FLAG_CHECKTAG = 1 << 16;
    public static final int FLAG_CURSORCOLOR = 1 << 17;
    public static final int FLAG_DRAWABLESELECTEDSTATE = 1 << 18;
    public static final int FLAG_FASTSCROLL = 1 << 19;
    public static final int FLAG_HINTTEXTCOLOR = 1 << 20;
    public static final int FLAG_ICON = 1 << 21;
    /**
     * FLAG_ICON_COLOR, FLAG_LIST_GLOW and FLAG_LIST_SELECTOR equal FLAG_ICON, FLAG_LISTGLOWCOLOR
     * and FLAG_LISTSELECTOR bit for bit.
     */
    public static final int FLAG_ICON_COLOR = FLAG_ICON;
    public static final int FLAG_IMAGECOLOR = 1 << 3;
    public static final int FLAG_LINKCOLOR = 1 << 22;
    public static final int FLAG_LISTGLOWCOLOR = 1 << 23;
    public static final int FLAG_LIST_GLOW = FLAG_LISTGLOWCOLOR;
    public static final int FLAG_LISTSELECTOR = 1 << 24;
    public static final int FLAG_LIST_SELECTOR = FLAG_LISTSELECTOR;
    public static final int FLAG_LIST_BACKGROUND = 1 << 25;
    public static final int FLAG_LIST_FILL = 1 << 26;
    public static final int FLAG_PLACEHOLDER = 1 << 27;
    public static final int FLAG_PROGRESS = 1 << 28;
    public static final int FLAG_PROGRESSBAR = 1 << 29;
    public static final int FLAG_RADIO_BACKGROUND = 1 << 30;
    public static final int FLAG_RADIO_BACKGROUND_CHECKED = 1 << 5;
    public static final int FLAG_SCROLLBAR = 1 << 6;
    public static final int FLAG_SELECTOR = 1 << 7;
    public static final int FLAG_SELECTOR_COLOR = 1 << 8;
    public static final int FLAG_SHADOW = 1 << 9;
    public static final int FLAG_TEXTCOLOR = 1 << 2;
    public static final int FLAG_TITLE = 1 << 10;
    public static final int FLAG_TITLE_COLOR = 1 << 11;

    /**
     * Called at the end of setColor with the key and the colour just applied, to reach targets
     * this class does not paint itself.
     */
    public interface ThemeDescriptionDelegate {
        void didSetColor(String key, int color);
    }

    /**
     * Repainted and invalidated by setColor only while listClasses is null.
     */
    private final View viewToInvalidate;
    private final int changeFlags;
    /**
     * When non-null, setColor leaves viewToInvalidate untouched; the class and field-name arrays
     * are only stored here.
     */
    private final Class[] listClasses;
    private final String[] listClassesFieldName;
    private final Paint[] paintToUpdate;
    private final Drawable[] drawablesToUpdate;
    private final ThemeDescriptionDelegate delegate;
    private final String currentKey;

    /** paint is a Paint, a Paint[], or the colour key of a paint the cells hold. */
    public ThemeDescription(View view, int flags, Class[] classes, Object paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        // A single Paint becomes a one-element array and a Paint[] passes through unchanged; any
        // other value, a String included, leaves no paints to update, and no field names are set.
        this(view, flags, classes, null, paint instanceof Paint ? new Paint[]{(Paint) paint} : paint instanceof Paint[] ? (Paint[]) paint : null, drawables, themeDescriptionDelegate, key);
    }

    public ThemeDescription(View view, int flags, Class[] classes, String[] classesFields, Paint[] paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        viewToInvalidate = view;
        changeFlags = flags;
        listClasses = classes;
        listClassesFieldName = classesFields;
        paintToUpdate = paint;
        drawablesToUpdate = drawables;
        delegate = themeDescriptionDelegate;
        currentKey = key;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * Asks Theme for the colour currentKey maps to now; this class keeps no copy of the last
     * colour applied.
     */
    public int getSetColor() {
        return Theme.getColor(currentKey);
    }

    /** Paints the described parts with the key's colour. */
    public void setColor(int color) {
        // Null entries in the paint and drawable arrays are skipped.
        if (paintToUpdate != null) {
            for (Paint paint : paintToUpdate) {
                if (paint != null) {
                    paint.setColor(color);
                }
            }
        }
        if (drawablesToUpdate != null) {
            for (Drawable drawable : drawablesToUpdate) {
                if (drawable != null) {
                    // SRC_IN keeps each drawable's alpha shape and replaces its colours with the
                    // given one; a new filter is built for each drawable.
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        }
        if (listClasses == null && viewToInvalidate != null) {
            // With FLAG_BACKGROUNDFILTER the existing background is tinted and keeps its shape. If
            // that flag is set but the view has no background, the else branch still sets a flat
            // background colour. Example: flags 6 (BACKGROUNDFILTER|TEXTCOLOR) on a TextView with
            // no background give 6 & 3 = 2, so setBackgroundColor runs, and then the text colour
            // is set.
            if ((changeFlags & FLAG_BACKGROUNDFILTER) != 0 && viewToInvalidate.getBackground() != null) {
                viewToInvalidate.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            } else if ((changeFlags & (FLAG_BACKGROUND | FLAG_BACKGROUNDFILTER)) != 0) {
                viewToInvalidate.setBackgroundColor(color);
            }
            // The text and image flags act only when the view is of the matching type; otherwise
            // the bit has no effect.
            if ((changeFlags & FLAG_TEXTCOLOR) != 0 && viewToInvalidate instanceof TextView) {
                ((TextView) viewToInvalidate).setTextColor(color);
            }
            if ((changeFlags & FLAG_IMAGECOLOR) != 0 && viewToInvalidate instanceof ImageView) {
                ((ImageView) viewToInvalidate).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            // Runs whether or not any flag matched, so the view redraws after every call.
            viewToInvalidate.invalidate();
        }
        // Runs last, after every other target holds the new colour.
        if (delegate != null) {
            delegate.didSetColor(currentKey, color);
        }
    }
}
