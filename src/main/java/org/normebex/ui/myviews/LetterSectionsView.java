/*
 * Draws the section labels as a column of 16 dp rows centred vertically in the view, and maps a
 * finger's y position to one of those rows. While a touch lasts, the touched label is highlighted
 * in place of the one set by setSelectedSection. The listener hears when a touch starts, each time
 * the section under the finger changes, and when the touch ends.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

import java.util.ArrayList;
import java.util.List;

/** The A-Z column beside a list: touching or sliding over a letter selects its section. */
public class LetterSectionsView extends View {

    public interface SectionListener {
        default void onSectionSelected(String section) {
        }

        default void onSection(String section) {
        }

        default void onStart() {
        }

        default void onSectionReleased() {
        }

        default void onSectionsReleased() {
        }

        default void onTouchUp() {
        }
    }

    /**
     * Holds a copy of the labels, drawn from top to bottom in list order; a null list leaves it
     * empty.
     */
    private final ArrayList<String> sections = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionListener listener;
    private String selected;
    /**
     * Non-null only during a touch; while set, it takes the place of selected when choosing the
     * highlighted label.
     */
    private String touched;

    public LetterSectionsView(Context context, boolean showSearch, boolean dialog, boolean compact) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AndroidUtilities.dp(compact ? 10 : 11));
    }

    public void setSections(List<String> values) {
        sections.clear();
        if (values != null) {
            sections.addAll(values);
        }
        requestLayout();
        invalidate();
    }

    public void setSectionListener(SectionListener value) {
        listener = value;
    }

    public void setListener(SectionListener value) {
        // Stores the same single listener as setSectionListener, so whichever of the two is called
        // last wins.
        listener = value;
    }

    /** Marks the section the list shows at its top. */
    public void setSelectedSection(String section) {
        selected = section;
        invalidate();
    }

    private float itemHeight() {
        return AndroidUtilities.dp(16);
    }

    private float top() {
        // Centres the block of rows: a height of 800 px with 20 sections of 32 px each gives (800
        // - 640) / 2 = 80. With more rows than fit, the result is negative and rows run off both
        // ends.
        return (getHeight() - itemHeight() * sections.size()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float y = top();
        for (String section : sections) {
            boolean active = section.equals(touched != null ? touched : selected);
            paint.setColor(Theme.getColor(active ? "windowBackgroundWhiteBlueText" : "windowBackgroundWhiteGrayText"));
            // Subtracting half of descent plus ascent, which is negative, moves the baseline down
            // so each label's glyphs sit centred in its row.
            canvas.drawText(section, getWidth() / 2f, y + h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            y += h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty()) {
            // With no sections, touches are not taken, so they go on to the views behind.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onStart();
            }
            int index = (int) ((event.getY() - top()) / itemHeight());
            // The index is clamped, so a touch above the first row picks the first label and one
            // below the last picks the last. With top 80 and 32 px rows, y = 700 gives 19, the
            // last of 20.
            index = Math.max(0, Math.min(sections.size() - 1, index));
            String section = sections.get(index);
            // Listeners fire only when the row under the finger changes, not on every move event.
            if (!section.equals(touched)) {
                touched = section;
                invalidate();
                if (listener != null) {
                    listener.onSectionSelected(section);
                    listener.onSection(section);
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clearing touched makes the drawing fall back to the selected label; the three
            // release callbacks then fire in a fixed order.
            touched = null;
            invalidate();
            if (listener != null) {
                listener.onSectionReleased();
                listener.onSectionsReleased();
                listener.onTouchUp();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
