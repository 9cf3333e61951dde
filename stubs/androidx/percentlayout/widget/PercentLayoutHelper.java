// Stand-in for androidx.percentlayout, which no registry here serves: sizes children from the
// layout_widthPercent / layout_heightPercent attributes (fractions of the parent, e.g. "50%").
package androidx.percentlayout.widget;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library helper, this stub handles only width and height percents, so margin percents
 * and layout_aspectRatio have no effect.
 */
class PercentLayoutHelper {
    /** Percent sizes of one child; a negative value means none was given. */
    static final class PercentInfo {
        float widthPercent = -1f;
        float heightPercent = -1f;
        int givenWidth;
        int givenHeight;
    }

    static PercentInfo read(AttributeSet attrs) {
        PercentInfo info = new PercentInfo();
        if (attrs == null) {
            return info;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("layout_widthPercent".equals(name)) {
                info.widthPercent = parse(attrs.getAttributeValue(i));
            } else if ("layout_heightPercent".equals(name)) {
                info.heightPercent = parse(attrs.getAttributeValue(i));
            }
        }
        return info;
    }

    private static float parse(String value) {
        if (value == null) {
            return -1f;
        }
        String v = value.trim();
        boolean percent = v.endsWith("%");
        if (percent) {
            v = v.substring(0, v.length() - 1);
        }
        try {
            float f = Float.parseFloat(v);
            return percent ? f / 100f : f;
        } catch (NumberFormatException e) {
            return -1f;
        }
    }

    /** Sets each child's size from its percents of the space the parent is given. */
    static void adjust(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            PercentInfo info = info(child.getLayoutParams());
            if (info == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            info.givenWidth = lp.width;
            info.givenHeight = lp.height;
            if (info.widthPercent >= 0) {
                lp.width = Math.round(width * info.widthPercent);
            }
            if (info.heightPercent >= 0) {
                lp.height = Math.round(height * info.heightPercent);
            }
        }
    }

    /** Puts back the sizes the children were given, so the next measure starts from them. */
    static void restore(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            PercentInfo info = info(child.getLayoutParams());
            if (info == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (info.widthPercent >= 0) {
                lp.width = info.givenWidth;
            }
            if (info.heightPercent >= 0) {
                lp.height = info.givenHeight;
            }
        }
    }

    private static PercentInfo info(ViewGroup.LayoutParams lp) {
        if (lp instanceof PercentFrameLayout.LayoutParams) {
            return ((PercentFrameLayout.LayoutParams) lp).percentInfo;
        }
        if (lp instanceof PercentRelativeLayout.LayoutParams) {
            return ((PercentRelativeLayout.LayoutParams) lp).percentInfo;
        }
        return null;
    }
}
