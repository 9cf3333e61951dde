/*
 * A horizontal row holding a 22dp themed round checkbox, with room for one content view appended
 * after it. The checked state lives only in the checkbox, and both setChecked and toggle change it
 * with animation.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CheckBoxCell3 extends LinearLayout {
    private View attachedView;
    private CheckBox checkBox;

    public CheckBoxCell3(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        checkBox = new CheckBox(getContext(), R.drawable.round_check2);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setDrawBackground(true);
        checkBox.setColor(Theme.getColor("checkbox"), Theme.getColor("checkboxCheck"));
        // The 20dp left and 10dp right margins keep the checkbox off the edge and away from the
        // content view added later.
        addView(checkBox, LayoutHelper.createLinear(22, 22, Gravity.CENTER_VERTICAL, 20, 0, 10, 0));
    }

    /**
     * The view is appended to the right of the checkbox. Calling this twice adds both views, but
     * getAttachedView returns only the last one.
     */
    public void setContentView(View v) {
        addView(v);
        attachedView = v;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public View getAttachedView() {
        return attachedView;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked, true);
    }

    public void toggle() {
        checkBox.setChecked(!checkBox.isChecked(), true);
    }
}
