/*
 * Builds a fixed layout once: a "Today" label at the top left and an 80dp camera square beside it.
 * A tap on the square goes to the listener that setOnAddClickListener stores; with no listener
 * set, the tap does nothing.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The first row of one's own album: "Today" and a camera square that starts a new moment. */
public class MomentAddCell extends FrameLayout {

    public interface OnAddClickListener {
        void onAddClick();
    }

    private final TextView dateTextView;
    private final ImageView cameraImage;
    private OnAddClickListener listener;

    public MomentAddCell(Context context) {
        super(context);
        dateTextView = new TextView(context);
        dateTextView.setText(LocaleController.getString("Today", R.string.Today));
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        dateTextView.setTextColor(Theme.getColor("moment_blackTextColor"));
        addView(dateTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 10, 0, 0));
        cameraImage = new ImageView(context);
        cameraImage.setScaleType(ImageView.ScaleType.CENTER);
        cameraImage.setImageResource(R.drawable.icon_album_camera);
        cameraImage.setBackgroundColor(Theme.getColor("moment_albumBackgroundIconColor"));
        // The listener field is read when the tap happens, so a listener set after construction
        // still takes effect.
        cameraImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddClick();
            }
        });
        // The 10dp top margin, 80dp height and 10dp bottom margin add up to 100dp, the same height
        // that setMinimumHeight guarantees below.
        addView(cameraImage, LayoutHelper.createFrame(80, 80, Gravity.LEFT | Gravity.TOP, 100, 10, 0, 10));
        setMinimumHeight(AndroidUtilities.dp(100));
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.listener = listener;
    }
}
