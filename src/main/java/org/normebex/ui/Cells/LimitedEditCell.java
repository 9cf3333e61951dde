/*
 * A rounded card holding a text field and a remaining-characters counter at its bottom right,
 * which turns red below zero. Callers set the limit and initial text with setMaxLength and
 * setSign, and then call setUp once. setUp builds the link processor, fills in the initial text,
 * installs a length filter that vibrates and shakes the field when input is cut, and adds a
 * watcher. The watcher refreshes the counter and notifies the listener after every edit. Before
 * setUp no filter or watcher exists, so text changes do not update the counter.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.messenger.LinkResult;
import org.normebex.ui.moment.messenger.LinkResultFilter;
import org.normebex.ui.moment.messenger.TextLinkProcessor;

public class LimitedEditCell extends FrameLayout {

    private EditText editText;
    private TextView counterView;
    private int maxLength = 70;
    private String sign;
    private TextChangeListener listener;
    private TextLinkProcessor textProcessor;

    public LimitedEditCell(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Checks one UTF-16 char at a time and returns on the first one isEmojiChar accepts. An empty
     * string gives false.
     */
    private boolean containsEmoji(String source) {
        final int len = source.length();
        for (int i = 0; i < len; i++) {
            final char codePoint = source.charAt(i);
            if (isEmojiChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    private void initViews(Context context) {
        // 设置背景
        setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor("windowBackgroundWhite")));

        // 初始化输入框
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        editText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        editText.setBackground(null);
        // The 23dp bottom margin keeps the text clear of the counter, which sits 5dp above the
        // bottom edge.
        addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 12, 5, 20, 23));

        // 初始化剩余字数计数器
        counterView = new TextView(context);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        counterView.setTextColor(Theme.getColor("key_section_text_color2"));
        counterView.setGravity(Gravity.CENTER_VERTICAL);
        addView(counterView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 21, 5));
    }

    /**
     * A Java char never exceeds 0xFFFF, so the last clause is always true. This returns true only
     * for control chars below 0x20 other than 0, tab, LF and CR, for the surrogate range
     * 0xD800–0xDFFF and for 0xFFFE/0xFFFF. So emoji stored as surrogate pairs match, 'A' (0x41)
     * does not, and BMP symbols such as 0x263A do not either.
     */
    private boolean isEmojiChar(char codePoint) {
        return (codePoint != 0x0) &&
                (codePoint != 0x9) &&
                (codePoint != 0xA) &&
                (codePoint != 0xD) &&
                ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                ((codePoint < 0xE000) || (codePoint > 0xFFFD)) &&
                ((codePoint < 0x10000) || (codePoint > 0x10FFFF));
    }

    // 处理计数器文本颜色
    private void updateCounterColor(int remainingChars) {
        // Remaining goes negative when the text is longer than the limit. Example: a 80-char sign
        // with maxLength 70 shows -10 in red, because the sign is set before any filter exists.
        int color = remainingChars < 0 ?
                Theme.getColor("windowBackgroundWhiteRedText") :
                Theme.getColor("key_section_text_color2");
        counterView.setTextColor(color);
    }

    public EditText getEditText() {
        return editText;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setUp() {
        textProcessor = new TextLinkProcessor(getContext());
        textProcessor.setListener(new LinkResultFilter() {

            @Override
            public boolean matches(@NotNull LinkResult linkResult) {
                return true;
            }
        });
        // The counter starts at the full limit and is overwritten below when a sign is present.
        counterView.setText(String.valueOf(maxLength));

        // 显示文本和统计数字
        CharSequence tempSign = sign;
        if (tempSign != null) {
            if (containsEmoji(sign)) {
                tempSign = EmojiUtils.replaceEmoji(sign, Theme.emojiTextPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
            }
            // The sign is run through the link processor and set before the filters are installed,
            // so it is not cut to maxLength.
            editText.setText(textProcessor.buildLinkedText(tempSign.toString()));
            // length() counts UTF-16 units, so an emoji stored as a surrogate pair counts as 2.
            int remaining = maxLength - editText.length();
            counterView.setText(String.valueOf(remaining));
            updateCounterColor(remaining);
        }

        // 限制输入
        InputFilter[] filters = new InputFilter[1];
        // The LengthFilter keeps the maxLength value from this moment. The emoji branch below
        // reads the field each time instead.
        filters[0] = new InputFilter.LengthFilter(maxLength) {
            private void vibrateAndShake() {
                // 获取Vibrator服务
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // Vibrates for 200ms. A null service only skips the vibration; the shake still
                    // runs.
                    vibrator.vibrate(200);
                }

                AndroidUtilities.shakeView(editText, 2.0f, 0);
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {


                FileLog2.logValue(new StringBuilder("noContainsEmoji "), containsEmoji(source.toString()));
                // Input containing emoji skips the LengthFilter. It is allowed only if its length
                // fits the room left, where room = maxLength minus the current length plus the
                // replaced length. Example: limit 70, 68 chars, inserting a 2-unit emoji gives
                // room 2, so it is accepted. At 69 chars the room is 1, so it is rejected with a
                // vibration.
                if (containsEmoji(source.toString())) {
                    // 仅在新增输入时按剩余长度过滤（避免删除时触发）
                    if (end - start > maxLength - (editText.length() - (dend - dstart))) {
                        vibrateAndShake();
                        return "";
                    } else {
                        return EmojiUtils.replaceEmoji(source,
                                Theme.emojiTextPaint.getFontMetricsInt(),
                                AndroidUtilities.dp(20), false);
                    }
                }

                // LengthFilter returns null to accept the source as is, a shortened prefix when
                // only part fits, or "" when none fits. Example: limit 70, 65 chars and pasting 10
                // keeps 5, so the result is shorter and the field vibrates.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && result.length() != source.length()) {
                    vibrateAndShake();
                }
                return result;
            }
        };
        editText.setFilters(filters);

        // Each setUp call adds another watcher. This one runs after every change, including
        // setText, and reports the whole text to the listener.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                int remaining = maxLength - editText.length();
                counterView.setText(String.valueOf(remaining));
                updateCounterColor(remaining);
                if (listener != null) {
                    listener.onTextUpdated(s.toString());
                }
            }
        });
    }

    /**
     * Only stores the value. The counter and the emoji check use it right away, but the
     * LengthFilter built in setUp keeps the old limit.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The sign is read only by setUp, so it must be set before that call to appear.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public LimitedEditCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LimitedEditCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public interface TextChangeListener {
        void onTextUpdated(CharSequence text);
    }

    /** Puts the text in the field (the counter follows through the field's watcher once set up). */
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /** Shows how many characters are left for the current text and limit. */
    public void updateCounter() {
        int remaining = maxLength - editText.length();
        counterView.setText(String.valueOf(remaining));
        updateCounterColor(remaining);
    }
}
