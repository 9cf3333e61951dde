/*
 * Builds one settings row as a FrameLayout that stacks every possible piece and starts each of
 * them hidden: header, title with subtitle, right-side text, value text, icon, two edit fields, a
 * logout label and two dividers. Callers reveal only the pieces a row needs through the show and
 * set methods, and hideAll resets the content pieces so the cell can be filled again. The two edit
 * fields are not attached in the constructor; setInputVisible and setSecondaryInputVisible add
 * them on their first call. Side placement follows LocaleController.isRTL as read at the moment
 * each view is added.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.setting.SubtitleTextView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SettingInputCell extends FrameLayout {


    /**
     * This line is added along the bottom edge, inset from the left by the 20 margin, and the
     * constructor ends by making it visible.
     */
    private final View topDivider;
    /**
     * This line spans the full width along the top edge and stays hidden until
     * setBottomDividerVisible(true) is called.
     */
    private final View bottomDivider;
    private final TextView headerText;
    private TextView titleText;
    private SubtitleTextView subtitleView;
    private ImageView iconView;
    private final TextView rightText;
    private final EditText inputField;
    private final EditText secondaryInput;
    private final TextView logoutText;

    private final TextView valueText;
    /**
     * The title, subtitle and both edit fields share this size of 15. titleText receives it
     * through setTextSize(float), which the platform reads as sp, while the edit fields use an
     * explicit dip unit.
     */
    final int defaultTextSize = 15;

    public SettingInputCell(Context context) {
        super(context);


        FrameLayout headerLayout = new FrameLayout(context);

        headerText = new TextView(context);
        headerText.setVisibility(View.INVISIBLE);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        headerLayout.addView(headerText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

        // Center this frame layout vertically, on the start side
        addView(headerLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 20, 0, 0, 0));


        rightText = new TextView(context);
        rightText.setVisibility(View.INVISIBLE);
        rightText.setGravity(Gravity.CENTER_HORIZONTAL);
        rightText.setTextColor(Theme.getColor("text_functional"));

        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Both branches keep right gravity; RTL only widens the right margin from 20 to 80.
        if (LocaleController.isRTL) {
            addView(rightText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 80, 0));
        } else {

            addView(rightText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 20, 0));
        }

        valueText = new TextView(context);
        valueText.setVisibility(View.INVISIBLE);
        valueText.setGravity(Gravity.CENTER_HORIZONTAL);
        valueText.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
        // Unlike rightText, this label is mirrored. Under RTL it goes on the left with a left
        // margin of 20; otherwise it goes on the right with a right margin of 20, the same slot
        // rightText takes in left-to-right layouts.
        if (LocaleController.isRTL) {
            addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 20, 0, 0, 0));
        } else {

            addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 20, 0));
        }


        titleText = new TextView(context);
        titleText.setVisibility(View.INVISIBLE);

        titleText.setTextSize(defaultTextSize);
        titleText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleText.setGravity(Gravity.CENTER_VERTICAL);

        // The title is pinned to the top-left with a fixed height of 40 (48 - 8) whatever the text
        // direction, and its text is vertically centered inside that box.
        addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 48 - 8, Gravity.LEFT, 20, 0, 0, 0));


        // This wrapper is 278 wide and right-aligns the subtitle inside it, so the subtitle is
        // measured within that width and hugs the wrapper's right edge.
        FrameLayout weatherLayout = new FrameLayout(context);

        subtitleView = new SubtitleTextView(context);

        subtitleView.setVisibility(View.INVISIBLE);
        subtitleView.setTextSize(defaultTextSize);
        subtitleView.setTextColor(Theme.getColor("text_functional"));
        weatherLayout.addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT, 0, 0, 0, 0));

        // Center this frame layout vertically, on the right side
        addView(weatherLayout, LayoutHelper.createFrame(278, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 9 + 0.5f, 20, 12));


        // The icon uses the same right-side slot with a right margin of 20 as valueText and the
        // left-to-right rightText, so showing more than one of them makes them overlap.
        iconView = new ImageView(context);
        iconView.setVisibility(INVISIBLE);
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 20, 0));

        // Initialize inputField
        inputField = new EditText(context);
        inputField.setBackground(null);
        inputField.setHintTextColor(Theme.getColor("key_item_right_text_gray_color"));
        inputField.setVisibility(INVISIBLE);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        inputField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // The field is fixed at ten lines with multi-line input allowed.
        inputField.setMaxLines(10);
        inputField.setLines(10);
        inputField.setSingleLine(false);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        inputField.setGravity(LocaleController.isRTL ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        inputField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        inputField.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Strips leading spaces after every edit. The loop compares its counter with a length
            // that shrinks by one per deletion, so one pass may leave some spaces. setText then
            // feeds the result back into the field, which fires this watcher again until no
            // leading space is left. Example: "   a" loses two spaces in the first pass (counter 0
            // and 1; then 2 is not below length 2) and the last space in the repeat pass.
            public void afterTextChanged(Editable editable) {
                // Check if text starts with a space
                if (editable.toString().startsWith(" ")) {
                    // Delete spaces from the beginning of the text
                    for (int i = 0; i < editable.length() && editable.toString().startsWith(" "); i++) {
                        editable.delete(0, 1);
                    }
                    // Update the EditText with the modified text
                    inputField.setText(editable);
                    inputField.setSelection(inputField.getText().length());
                }
            }
        });

        // Initialize secondaryInput
        secondaryInput = new EditText(context);
        // This field is set up like inputField but without the line count or input type settings,
        // so it keeps the EditText defaults for both.
        secondaryInput.setBackground(null);
        secondaryInput.setHintTextColor(Theme.getColor("key_item_right_text_gray_color"));
        secondaryInput.setVisibility(INVISIBLE);
        secondaryInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        secondaryInput.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));

        secondaryInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        secondaryInput.setGravity(LocaleController.isRTL ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        secondaryInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        secondaryInput.setVisibility(INVISIBLE);


        topDivider = new View(context);
        topDivider.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        topDivider.setVisibility(INVISIBLE);

        int topMargin = 20;

        addView(topDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM, topMargin, 0, 0, 0));

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        bottomDivider.setVisibility(INVISIBLE);

        addView(bottomDivider, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP));

        // Setup logoutText
        logoutText = new TextView(context);
        logoutText.setVisibility(INVISIBLE);
        logoutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        logoutText.setTextColor(Theme.getColor("key_personalinfo_logout_color"));
        logoutText.setText(LocaleController.getString("LogOut", R.string.LogOut));
        // This overrides the 15 size set above, so the label is drawn at 16. It fills the row
        // width at height 40, centered.
        logoutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        logoutText.setGravity(Gravity.CENTER);

        addView(logoutText, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 40, Gravity.CENTER));
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        // Makes the inset line at the bottom edge visible by default, while every other piece
        // stays hidden.
        setTopDividerVisible(true);
    }


    public SubtitleTextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getRightText() {
        return rightText;
    }


    public EditText getInputField() {
        return inputField;
    }

    public EditText getSecondaryInput() {
        return secondaryInput;
    }

    /**
     * Returns the field's current content as a String, and this works even before setInputVisible
     * has attached the field.
     */
    public String getInputText() {
        return inputField.getText().toString();
    }

    public TextView getValueText() {
        return valueText;
    }


    /**
     * Hides every content view but leaves both dividers as they are. Texts, hints and drawables
     * are kept, so a later show call reveals whatever was set before unless it sets new content.
     */
    public void hideAll() {
        headerText.setVisibility(INVISIBLE);
        rightText.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        subtitleView.setVisibility(INVISIBLE);
        valueText.setVisibility(INVISIBLE);
        logoutText.setVisibility(View.INVISIBLE);
        iconView.setVisibility(INVISIBLE);
        secondaryInput.setVisibility(INVISIBLE);
        inputField.setVisibility(INVISIBLE);
    }


    /**
     * Reveals the title at the top-left and the subtitle in the right-side wrapper. Pieces shown
     * earlier stay visible unless hideAll runs first.
     */
    public void showTitleAndSubtitle(String title, String about) {
        titleText.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
        titleText.setText(title);
        subtitleView.setText(about);
    }

    public void showRightText(CharSequence text) {
        rightText.setVisibility(VISIBLE);
        rightText.setText(text);
    }

    public void showHeaderText(String s) {
        headerText.setVisibility(VISIBLE);
        headerText.setText(s);
    }

    public void showIcon(Drawable drawable) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(drawable);

    }


    /**
     * Text can be set while the field is still detached. The leading-space watcher runs on this
     * text too, so " x" is stored as "x".
     */
    public void setInputText(String text) {
        inputField.setText(text);
    }

    public void setInputHint(String hint) {
        inputField.setHint(hint);
    }


    public void setSecondaryInputText(String text) {
        secondaryInput.setText(text);
    }

    /**
     * The width is forced to exactly the offered size. The height spec uses mode 0, which is
     * MeasureSpec.UNSPECIFIED, so the 40dp value does not bind and FrameLayout sizes the cell to
     * its tallest child plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full width, fixed 40dp height
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), 0));
    }




    public void setSecondaryInputHint(String hint) {
        secondaryInput.setHint(hint);
    }

    /**
     * The string "-1" is a hide marker: it makes the label invisible and leaves its previous text
     * in place, while any other string is shown. A null argument throws a NullPointerException
     * from equals.
     */
    public void setValueText(String text) {
        if (text.equals("-1"))
            valueText.setVisibility(INVISIBLE);
        else {
            valueText.setVisibility(VISIBLE);
            valueText.setText(text);
        }


    }

    /**
     * The field is added to the cell on the first call only; later calls just change its
     * visibility.
     */
    public void setSecondaryInputVisible(boolean secondary$pageInputVisible) {

        // The field is attached once, which is detected through its parent. Under RTL the margins
        // are 40 left and 80 right; otherwise they are 80 left and 40 right, fixed at that first
        // call. Later calls only toggle visibility, and INVISIBLE still keeps the field's space in
        // the layout.
        if (secondaryInput.getParent() == null && LocaleController.isRTL) {
            addView(secondaryInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 40, 0, 80, 0));

        } else if (secondaryInput.getParent() == null) {

            addView(secondaryInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 80, 0, 40, 0));
        }

        if (secondary$pageInputVisible) {
            secondaryInput.setVisibility(VISIBLE);
        } else {
            secondaryInput.setVisibility(INVISIBLE);
        }
    }
    public void setLogoutVisible(boolean visible){
        if (visible)
            logoutText.setVisibility(VISIBLE);
        else {
            logoutText.setVisibility(INVISIBLE);

        }
        
    }

    /**
     * Like setSecondaryInputVisible, this adds the field on the first call only; later calls just
     * change its visibility.
     */
    public void setInputVisible(boolean visible) {
        // Unlike the secondary field, this one gets margins of 20 left and 40 right in both text
        // directions, fixed at its first attachment.
        if (inputField.getParent() == null)
            addView(inputField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 20, 0, 40, 0));

        if (visible) {
            inputField.setVisibility(VISIBLE);
        } else {
            inputField.setVisibility(INVISIBLE);
        }
    }

    public void setBottomDividerVisible(boolean visible) {
        if (visible) {
            bottomDivider.setVisibility(VISIBLE);
        } else {
            bottomDivider.setVisibility(INVISIBLE);
        }
    }

    public void setTopDividerVisible(boolean topDivider$pageVisible) {
        if (topDivider$pageVisible) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(INVISIBLE);
        }
    }


}
