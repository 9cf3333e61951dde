/*
 * Shows one contact application as a list row: avatar, name, a status line of application date
 * plus source, and an Add/Added pill button. bind stores the user, optional name override and
 * application, then updateDisplay fills the avatar and name and calls updateStatusText.
 * updateStatusText runs again from onMeasure, because the long-source branch ellipsizes against
 * statusView's measured width, which is only known after layout. The button's look follows its
 * clickable state, which bind sets from the user's contact flag.
 */
package org.normebex.ui.ptcells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.ContactNameStore;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.SimpleTextView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ActionCallback;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.nearby.ContactTextHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Fixed-height row whose height is forced to 58dp in onMeasure whatever the parent asks for.
 */
public class ContactApplyCell extends FrameLayout {

    public TextView addButton;

    private TextView statusView;
    private BackupImageView avatarView;
    protected SimpleTextView nameView;

    private CharSequence customName;
    private String displayName;
    private AvatarDrawable avatarDrawable;
    private TLObject currentUser;
    private int textColor = 0xFFB2B2B2;
    private boolean showDivider = true;
    /**
     * Captured once at construction and passed as the first argument of every
     * ContactNameStore.getCustomName lookup, so later changes to UserConfig.selectedAccount do not
     * reach an existing cell.
     */
    private int nameDisplayMode = UserConfig.selectedAccount;
    /**
     * Null means no application is bound; updateStatusText then shows the placeholder date text.
     */
    private TLRPC2.ContactApplication contactApply = null;

    public ContactApplyCell(Context context) {
        super(context);
        // Runs before initViews, so the avatar is the first child added to this layout.
        initAvatar(context, false);
        initViews(context);
    }

    /**
     * With isSelf false, as the constructor passes, the avatar is 37 by 37 with a 12 start margin;
     * true would give 59 by 59 with a 20 start margin.
     */
    private void initAvatar(Context context, boolean isSelf) {
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
        addView(avatarView, LayoutHelper.createFrame(isSelf ? 59 : 37, isSelf ? 59 : 37, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, isSelf ? 20 : 12, 0, 12, 0));
    }

    /**
     * A null handler makes the tap a no-op; the clicked view is not used.
     */
    private static void onAddClick(ActionCallback dataHandler, View view) {
        if (dataHandler != null) {
            dataHandler.run();
        }
    }

    private void updateStatusText() {
        StringBuilder stringBuilder = new StringBuilder();
        if (contactApply != null) {
            // The date is in seconds, and the cast to long comes before multiplying by 1000 so
            // large values do not overflow int: 1,700,000,000 times 1000 exceeds the int range.
            CharSequence etc = LocaleController.getInstance().dateFormatter.format(((long) contactApply.date) * 1000);
            stringBuilder.append(etc);
            stringBuilder.append("    ");
            // Sources 6 and 10006 carry a free-text source name, so only these take the
            // ellipsizing path; any other code is turned into text by ContactTextHelper.
            if (contactApply.source == 6 || contactApply.source == 10006) {
                // Ellipsize the source name so that the suffix always stays visible
                String end = LocaleController.getString("contactSourceFromChatPassiveSuf", R.string.contactSourceFromChatPassiveSuf);
                String pre = LocaleController.getString("contactSourceFromChatPassivePre", R.string.contactSourceFromChatPassivePre);
                StringBuilder name = new StringBuilder(stringBuilder).append(pre).append(contactApply.source_name);

                TextPaint tpaint = statusView.getPaint();
                // The date, gap, prefix and name are cut to the view width minus the suffix width;
                // with a 200px view and a 40px suffix, that part is capped at 160px and the suffix
                // is appended whole.
                CharSequence text = TextUtils.ellipsize(name, tpaint, statusView.getMeasuredWidth() - tpaint.measureText(end), TextUtils.TruncateAt.END);

                // The builder is emptied because its date text is already copied into name and the
                // ellipsized result replaces it.
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(text);
                stringBuilder.append(end);
            } else {
                CharSequence source = ContactTextHelper.Companion.contactSourceText(contactApply.source);
                stringBuilder.append(source);
            }
            statusView.setText(stringBuilder);
        } else {
            // Fixed placeholder, followed by the same four-space gap used after a real date.
            stringBuilder.append("未知日期    ");
            statusView.setText(stringBuilder);
        }
    }


    public void initViews(final Context context) {
        // Needed so this layout's onDraw runs and draws the divider.
        setWillNotDraw(false);
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(16));
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        nameView = new SimpleTextView(context, null);
        nameView.setCompoundDrawablePadding(AndroidUtilities.dp(3));
        nameView.setTextColor(Theme.getColor("contactNameText"));
        nameView.setTextSize(15);
        nameView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 61, 11.5f, 61, 0));
        statusView = new TextView(context);
        statusView.setTextSize(12);
        statusView.setMaxLines(1);
        statusView.setPadding(0, 0, 0, 0);
        statusView.setTextColor(textColor);
        statusView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(statusView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.TOP, 61, 34.5f, 61 + 8, 0));
        addButton = new AppCompatTextView(context) {

            private Paint paint = new Paint();

            {
                paint.setAntiAlias(true);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Clickable means the user can still be added, so it picks the normal colors;
                // otherwise it picks the added colors.
                if (isClickable()) {
                    paint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_normal"));
                    ContactApplyCell.this.addButton.setTextColor(Theme.getColor("key_contact_apply_status_text_color"));
                } else {
                    paint.setColor(Theme.getColor("key_add_contact_user_label_status_bg_color_added"));
                    ContactApplyCell.this.addButton.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"));
                }
                RectF rec = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
                // A corner radius of half the height gives a pill; at 28dp tall the radius is
                // 14dp.
                canvas.drawRoundRect(rec, getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
                super.onDraw(canvas);
            }
        };
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nameView.getLayoutParams();
        // Widens the name's end margin by 7dp after creation so long names stop short of the
        // button.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + AndroidUtilities.dp(7), params.bottomMargin);
        nameView.setLayoutParams(params);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addButton.setGravity(Gravity.CENTER);
        addView(addButton, LayoutHelper.createFrame(57, 28, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 16 : 0, 0, LocaleController.isRTL ? 0 : 16, 0));
    }

    /**
     * A null user or application clears every view, drops the click listener and makes the button
     * unclickable, so a reused cell shows nothing from its previous binding.
     */
    public void bind(TLRPC.User user, CharSequence name, TLRPC2.ContactApplication contactApply, ActionCallback dataHanlder) {
        if (user == null || contactApply == null) {
            customName = null;
            currentUser = null;
            this.contactApply = null;
            addButton.setText("");
            addButton.setOnClickListener(null);
            addButton.setClickable(false);
            nameView.setText("");
            statusView.setText("");
            avatarView.setImageDrawable(null);
            return;
        }
        customName = name;
        currentUser = user;
        this.contactApply = contactApply;
        updateDisplay();

        // Contacts get an unclickable Added button; setOnClickListener in the other branch makes
        // the button clickable again, which matters when a cell that last showed a contact is
        // reused.
        if (user.contact) {
            addButton.setClickable(false);
            addButton.setText(LocaleController.getString("Added", R.string.Added));
        } else {
            addButton.setText(LocaleController.getString("Add", R.string.Add));
            addButton.setOnClickListener(v -> onAddClick(dataHanlder, v));
        }
    }

    public void setNeedDivider(boolean needDivider) {
        showDivider = needDivider;
    }

    public void updateDisplay() {
        // Nothing is drawn until bind has stored a user.
        if (currentUser == null) return;

        TLRPC.User user = null;
        TLRPC.FileLocation photo = null;

        // bind stores only TLRPC.User; for any other object the photo stays null and setInfo
        // receives null.
        if (currentUser instanceof TLRPC.User) {
            user = (TLRPC.User) currentUser;
            photo = UserObject.getPhoto(user, false);
        }

        avatarDrawable.setInfo(user);

        // A name passed to bind wins over the stored custom name and the user's own name.
        if (customName != null) {
            displayName = null;
            nameView.setText(customName);
        } else {
            if (user != null) {
                displayName = UserObject.getUserName(user);
                // A non-empty custom name from ContactNameStore replaces the name from UserObject.
                if (!TextUtils.isEmpty(ContactNameStore.getCustomName(nameDisplayMode, 0, user.id, true))) {
                    displayName = ContactNameStore.getCustomName(nameDisplayMode, 0, user.id, true);
                }
            }
            nameView.setText(displayName);
        }

        avatarView.setImage(photo, "50_50", avatarDrawable);
        updateStatusText();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line sits 0.5dp above the bottom and leaves the 61dp avatar column blank, on the
        // left in LTR and on the right in RTL.
        if (showDivider) {
            canvas.drawLine(
                    (LocaleController.isRTL ? 0 : AndroidUtilities.dp(61)), getMeasuredHeight() - AndroidUtilities.dp(0.5f),
                    getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(61) : 0), getMeasuredHeight() - AndroidUtilities.dp(0.5f),
                    Theme.getDividerPaint(0.5f));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
        // Called after super.onMeasure so statusView's measured width is current when the source
        // name is ellipsized.
        updateStatusText();
    }

}
