/*
 * A fixed-height list row with a one-line description on the left and a command string on the
 * right, over a thin divider. The cell keeps the raw command from setCommandAndDescription so a
 * caller can read it back from the row later, for example on click. The constructor stacks two
 * children vertically: a 44dp horizontal row and a 1px line inset from the left.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class CommandCell extends LinearLayout {

    TextView descriptionView;
    TextView commandView;
    /**
     * Raw command as last passed to setCommandAndDescription. It is null until that is first
     * called.
     */
    String command;

    public CommandCell(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        addView(ll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.CENTER_VERTICAL));

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        descriptionView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        descriptionView.setTag("key_day323232_nightffffff");
        // With one line and end ellipsizing, a long description is cut with an ellipsis rather
        // than pushing the command out of the row.
        descriptionView.setLines(1);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);

        // The description gets weight 1 with match_parent width, so it takes whatever width the
        // command leaves, plus an 8dp gap before it.
        commandView = LayoutUtils.addTextView(ll, descriptionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL, 0, 0, 8, 0), context);
        commandView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        commandView.setTextColor(Theme.getColor(Theme.AKEY_windowBackgroundWhiteGrayText2));
        commandView.setTag("windowBackgroundWhiteGrayText");
        // Weight 0 and wrap_content keep the command at its natural width, so only the description
        // shrinks when space runs out.
        ll.addView(commandView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, Gravity.CENTER_VERTICAL));

        View v = new View(context);
        v.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        // The height is 1 raw pixel, not dp, so the divider stays one pixel thick on every
        // density.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(AndroidUtilities.dp(17), 0, 0, 0);
        addView(v, lp);

    }

    public String getCommand() {
        return command;
    }

    public void setCommandAndDescription(String command, String description) {
        commandView.setText(command);
        descriptionView.setText(description);
        this.command = command;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, but the height is forced to exactly 45dp
        // whatever the parent offers, leaving room for the 44dp row plus the divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45), MeasureSpec.EXACTLY));
    }
}
