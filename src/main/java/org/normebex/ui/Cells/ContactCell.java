package org.normebex.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A contact's row: the name over the last-seen status. */
public class ContactCell extends FrameLayout {

    private final TextView nameTextView;
    private final TextView statusTextView;
    private int padding;
    private int cellHeight = AndroidUtilities.dp(64);
    private TLRPC.User currentUser;

    public ContactCell(Context context) {
        this(context, 0, 0, false, false);
    }

    /** The cell of the account's own row (self), which the contacts list puts first. */
    public ContactCell(Context context, boolean self) {
        this(context, 0, 0, false, false);
    }

    /** padding: extra space before the texts, in dp. */
    public ContactCell(Context context, int padding, int checkbox, boolean admin, boolean needDivider) {
        super(context);
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView);
        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statusTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        statusTextView.setSingleLine(true);
        addView(statusTextView);
        statusView = statusTextView;
        setCellPadding(padding);
    }

    /** Moves the texts the given dp from the start. */
    public void setCellPadding(int padding) {
        this.padding = padding;
        nameTextView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16 + padding, 10, 16, 0));
        statusTextView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16 + padding, 34, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
    }

    /** Shows the user; a name or status given replaces the user's own. */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int flags) {
        currentUser = user;
        nameTextView.setText(name != null ? name : UserObject.getUserName(user));
        statusTextView.setText(status != null ? status : user == null ? "" : LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
    }

    public TextView getStatusView() {
        return statusTextView;
    }

    /** The cell's height in pixels (64dp unless set). */
    public void setCellHeight(int height) {
        cellHeight = height;
        requestLayout();
    }

    public void setStatusText(CharSequence text) {
        statusTextView.setText(text);
    }

    /** The user the cell shows. */
    public TLRPC.User getCurrentObject() {
        return currentUser;
    }

    // ---- the share screen's contact rows ----

    /** The status line, as the share screen names it. */
    public TextView statusView;
    private org.normebex.ui.components.CheckBox checkBox;
    private int cellType;

    /** 0: a row that can be picked, with a check box at the end; other types have none. */
    public void setCellType(int type) {
        cellType = type;
        if (checkBox != null) {
            checkBox.setVisibility(type == 0 ? VISIBLE : GONE);
        }
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox == null) {
            checkBox = new org.normebex.ui.components.CheckBox(getContext(), 22, null);
            addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
            checkBox.setVisibility(cellType == 0 ? VISIBLE : GONE);
        }
        checkBox.setChecked(checked, animated);
    }
}
