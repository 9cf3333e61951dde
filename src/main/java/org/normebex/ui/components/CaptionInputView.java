/*
 * A three-part input row: the emoji button at the bottom left, the edit field between 44 dp
 * margins, and the send button at the bottom right. maxLength is fixed once from the premium flag
 * and enforced by a LengthFilter. The watcher warns the delegate through onShowHint when an
 * insertion would go past that limit, and it reports every edit through onTextChanged. The emoji
 * grid is built on the first showPopup and added to the container once, and later opens and closes
 * only toggle its visibility. Each toggle sends onStateChanged, then onSizeChanged with the
 * padding from before the change.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A caption field for picked media: the emoji button, the text and a send button. Its emoji panel
 * opens at the bottom of the given keyboard-aware container; the text stops at the caption limit
 * (the longer document limit for a premium user).
 */
public class CaptionInputView extends FrameLayout {

    public interface Delegate {
        void onSizeChanged(int oldHeight);

        void onTextChanged(CharSequence text);

        void onStateChanged();

        void onShowHint(String text);
    }

    /**
     * Twelve entries in six columns make two rows of 48 dp, which matches the 96 panel height used
     * in showPopup and getEmojiPadding.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83D\uDD25", "\uD83C\uDF89"};

    /**
     * The emoji panel is added to this container, not to this view, so it sits at the container's
     * bottom.
     */
    private final SizeNotifierFrameLayout container;
    private final EditTextBoldCursor editField;
    private final ImageView emojiButton;
    private final ImageView sendButton;
    private final int maxLength;
    private GridLayout emojiPanel;
    private Delegate delegate;

    public CaptionInputView(Context context, SizeNotifierFrameLayout container, LinearLayout sheet, boolean premium, int documentMax, int captionMax) {
        super(context);
        this.container = container;
        // Chosen once here; the LengthFilter and the hint text both read it.
        maxLength = premium ? documentMax : captionMax;
        editField = new EditTextBoldCursor(context);

        emojiButton = new ImageView(context);
        emojiButton.setScaleType(ImageView.ScaleType.CENTER);
        emojiButton.setImageResource(R.drawable.input_smile);
        // Closing the panel brings the keyboard back to the field. Opening it hides the keyboard
        // inside showPopup, so the panel and the keyboard are never asked for together.
        emojiButton.setOnClickListener(v -> {
            if (isPopupShowing()) {
                hidePopup();
                AndroidUtilities.showKeyboard(editField);
            } else {
                showPopup();
            }
        });
        addView(emojiButton, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.BOTTOM));

        editField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editField.setBackground(null);
        editField.setHint(LocaleController.getString("AddCaption", R.string.AddCaption));
        // The filter cuts off text past maxLength, so the hint in the watcher is the user's only
        // sign that input was dropped.
        editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only growth can trigger the hint: with maxLength 1024 and 1020 chars, pasting 10
                // over nothing gives 1020 - 0 + 10 = 1030 > 1024, so the hint shows. A deletion,
                // where after <= count, never does.
                if (after > count && s.length() - count + after > maxLength && delegate != null) {
                    delegate.onShowHint(LocaleController.formatString("CaptionLimit", R.string.CaptionLimit, maxLength));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delegate != null) {
                    delegate.onTextChanged(s);
                }
            }
        });
        addView(editField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 44, 0, 44, 4));

        sendButton = new ImageView(context);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setImageResource(R.drawable.btn_send);
        addView(sendButton, LayoutHelper.createFrame(40, 40, Gravity.RIGHT | Gravity.BOTTOM));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** A lower row, for a bar that holds other controls too. */
    public void setCompactMode(boolean compact) {
        editField.setMaxLines(compact ? 2 : 4);
    }

    public EditTextBoldCursor getEditField() {
        return editField;
    }

    public ImageView getEmojiButton() {
        return emojiButton;
    }

    public ImageView getSendButton() {
        return sendButton;
    }

    public CharSequence getFieldText() {
        // Gives null rather than an empty sequence when there is no text.
        return editField.length() == 0 ? null : editField.getText();
    }

    public void setFieldText(CharSequence text) {
        editField.setText(text);
        // Moves the cursor to the end of the new text.
        editField.setSelection(editField.length());
    }

    private void showPopup() {
        // The padding before opening: 0 when closed, or dp(96) when the panel is already open.
        int oldHeight = getEmojiPadding();
        if (emojiPanel == null) {
            emojiPanel = new GridLayout(getContext());
            emojiPanel.setColumnCount(6);
            emojiPanel.setBackgroundColor(Theme.getColor("chat_emojiPanelBackground"));
            for (String emoji : EMOJI) {
                TextView cell = new TextView(getContext());
                cell.setText(emoji);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                cell.setGravity(Gravity.CENTER);
                // getSelectionStart can be -1 when the field has no selection, so it is clamped to
                // 0 and the emoji goes at the start.
                cell.setOnClickListener(v -> editField.getText().insert(Math.max(0, editField.getSelectionStart()), emoji));
                // Column weight 1 with width 0 shares each row equally among the six cells.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                params.height = AndroidUtilities.dp(48);
                emojiPanel.addView(cell, params);
            }
        }
        // The panel is attached only when it has no parent, so repeated opens never add it twice.
        if (emojiPanel.getParent() == null) {
            container.addView(emojiPanel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 96, Gravity.BOTTOM));
        }
        emojiPanel.setVisibility(VISIBLE);
        AndroidUtilities.hideKeyboard(editField);
        if (delegate != null) {
            delegate.onStateChanged();
            delegate.onSizeChanged(oldHeight);
        }
    }

    public void hidePopup() {
        // Returns early so that closing an already closed panel sends no state or size events.
        if (!isPopupShowing()) {
            return;
        }
        int oldHeight = getEmojiPadding();
        emojiPanel.setVisibility(GONE);
        if (delegate != null) {
            delegate.onStateChanged();
            delegate.onSizeChanged(oldHeight);
        }
    }

    public boolean isPopupShowing() {
        // A panel that was built but then detached or hidden counts as closed.
        return emojiPanel != null && emojiPanel.getParent() != null && emojiPanel.getVisibility() == VISIBLE;
    }

    /** The height the open emoji panel takes at the container's bottom. */
    public int getEmojiPadding() {
        return isPopupShowing() ? AndroidUtilities.dp(96) : 0;
    }
}
