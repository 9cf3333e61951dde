/*
 * Renders one address-book contact as a fixed-height row with a checkbox, round avatar, name,
 * optional nickname line and a rounded action button. The constructor builds the view tree once;
 * bindContact, or setContact which passes applied as false, stores the entry and its display name,
 * and updateContent then repaints the row from that state. A row takes one of three looks: Added,
 * Add, or Invite for entries with no contact record, and within updateContent only the Invite look
 * makes the checkbox visible. The button's click handling comes from outside through
 * setButtonClickListener.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserObject;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.GeneralCheckBox;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * 联系人列表项
 * <p>
 * 用于显示通讯录中的一个联系人
 */
public class ContactCell2 extends FrameLayout {

    private BackupImageView avatarImage;      // 用户头像
    private AvatarDrawable avatarDrawable;    // 头像占位图
    private TextView nameView;                // 联系人姓名
    private TextView statusView;              // 用户名
    private final TextView actionButton;      // 操作按钮
    private GeneralCheckBox checkBox;         // 多选框

    /**
     * Shared by reference with actionButton, so updateContent recolors the button just by calling
     * setColor on this drawable.
     */
    private GradientDrawable buttonBackground = new GradientDrawable(); // 按钮背景
    /**
     * Name shown on the first line; updateContent falls back to the contact's full name when this
     * is null.
     */
    private CharSequence subtitle;            // 联系人（备注姓名）
    private ContactsController.ContactEntry contact;  // 联系人
    /**
     * Forces the Added look even when the linked user is not marked as a contact.
     */
    private boolean applied = false;          // 是否已添加

    /**
     * 构造方法
     *
     * @param context 应用上下文
     */
    public ContactCell2(Context context) {
        super(context);

        checkBox = new GeneralCheckBox(context);
        // Margins mirror under RTL by moving to the other edge: the checkbox sits 11 dp from the
        // start, the avatar 46 dp and the text row 94 dp.
        addView(checkBox, LayoutHelper.createFrame(24, 24, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRtl ? 0 : 11, 0, LocaleController.isRtl ? 11 : 0, 0));

        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(13));

        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(24));
        addView(avatarImage, LayoutHelper.createFrame(37, 37, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRtl ? 0 : 46, 0, LocaleController.isRtl ? 46 : 0, 0));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, LocaleController.isRtl ? 0 : 94, 0, LocaleController.isRtl ? 94 : 0, 0));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take all the space the button leaves over.
        linearLayout.addView(textLayout, LayoutHelper.createLinearWeighted(0, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));

        nameView = new TextView(context);
        nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        nameView.setMaxLines(1);
        nameView.setGravity(LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        textLayout.addView(nameView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        statusView = new TextView(context);
        statusView.setMaxLines(1);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        statusView.setTextColor(0xffb2b2b2);
        statusView.setGravity(LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        textLayout.addView(statusView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        actionButton = new TextView(context);
        actionButton.setMaxLines(1);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        buttonBackground.setCornerRadius(AndroidUtilities.dp(24));
        actionButton.setBackground(buttonBackground);
        linearLayout.addView(actionButton, LayoutHelper.createFrameWithInts(57, 24, Gravity.CENTER_VERTICAL, AndroidUtilities.dp(7), AndroidUtilities.dp(0), AndroidUtilities.dp(7), AndroidUtilities.dp(0)));

        View view = new View(context);
        view.setBackgroundColor(0);
        // A 1 dp line along the bottom, with color 0 so it is fully transparent, inset 94 dp on
        // the start side to line up with the text column.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(1), Gravity.BOTTOM);
        layoutParams.setMargins(LocaleController.isRtl ? 0 : AndroidUtilities.dp(94), 0, LocaleController.isRtl ? AndroidUtilities.dp(94) : 0, 0);
        addView(view, layoutParams);

        setBackground(Theme.getBackgroundDrawable(true));
    }

    /**
     * 获取联系人
     *
     * @return 联系人
     */
    public ContactsController.ContactEntry getContact() {
        return contact;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at 64 dp whatever the children ask for; the width from the measure pass
        // is kept.
        setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(64));
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the view apply alpha without an offscreen buffer.
        return false;
    }

    /**
     * 清理头像
     */
    public void clearAvatar() {
        avatarImage.getImageReceiver().clear();
    }

    /**
     * 设置是否勾选
     *
     * @param checked    是否勾选
     * @param animations 是否显示动画
     */
    public void setChecked(boolean checked, boolean animations) {
        checkBox.setChecked(checked, animations);
    }

    /**
     * 设置按钮点击事件监听
     *
     * @param listener 事件监听
     */
    public void setButtonClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /**
     * 设置联系人
     *
     * @param contact 联系人
     */
    public void setContact(ContactsController.ContactEntry contact) {
        bindContact(contact, false);
    }

    /**
     * 绑定联系人
     *
     * @param entry   联系人
     * @param applied 是否已添加
     */
    public void bindContact(ContactsController.ContactEntry entry, boolean applied) {
        // entry must be non-null, since its full name is read right away.
        contact = entry;
        subtitle = entry.getFullName();
        this.applied = applied;
        updateContent();
    }

    /**
     * 更新内容
     */
    public void updateContent() {
        // With no bound contact the views keep whatever they last showed.
        if (contact == null) {
            return;
        }

        if (subtitle != null) {
            nameView.setText(subtitle);
        } else {
            nameView.setText(contact.getFullName());
        }

        // Entries with a contact record get the Added or Add look, and the checkbox is hidden for
        // them.
        if (contact.contact != null) {

            // Parsed as (user is non-null and marked as a contact) or applied; for example a null
            // user with applied true still shows Added.
            if (contact.user != null && contact.user.contact || applied) {

                // 按钮：已添加
                actionButton.setText(LocaleController.getString("Added", R.string.Added));
                buttonBackground.setColor(Theme.getColor("background_global"));
                actionButton.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"));

            } else {

                // 按钮：添加
                actionButton.setText(LocaleController.getString("Add", R.string.Add));
                actionButton.setTextColor(Theme.getColor("text_white"));
                buttonBackground.setColor(Theme.getColor("key_global_theme_color"));

            }

            // 头像
            avatarDrawable.setInfo(contact.contactId, contact.lastName, contact.firstName, false);
            // 是应用的用户
            if (contact.user != null) {

                // 显示用户名
                statusView.setVisibility(View.VISIBLE);
                // Shows the localized NickName label, a colon and the user's first and last names
                // joined by formatNameWithSpace.
                statusView.setText(LocaleController.getString("NickName", R.string.NickName)
                        + ": " + ContactsController.formatNameWithSpace(contact.user.first_name, contact.user.last_name));   // 用户名

                // 用户头像
                avatarImage.setImage(UserObject.getUserPhoto(contact.user, false), "50_50", avatarDrawable);

            } else {
                // GONE rather than INVISIBLE leaves the name alone in the vertically centered text
                // column.
                statusView.setVisibility(GONE);
                // Without a linked user there is no photo to load, so the initials placeholder is
                // shown directly.
                avatarImage.setImageDrawable(avatarDrawable);
            }

            checkBox.setVisibility(INVISIBLE);

        } else {

            // 邀请用户
            actionButton.setText(LocaleController.getString("Invite", R.string.Invite));
            // Entries without a contact record get the Invite look, a visible checkbox and no
            // nickname line.
            actionButton.setTextColor(Theme.getColor(Theme.key_chats_nameMessage_threeLines));
            buttonBackground.setColor(Theme.getColor("key_nearbyGroup_add"));
            checkBox.setVisibility(View.VISIBLE);
            statusView.setVisibility(GONE);

            // 头像
            avatarDrawable.setInfo(contact.contactId, contact.lastName, contact.firstName, false);
            // Set after setInfo, so any color setInfo picks is replaced by this grey for invite
            // rows.
            avatarDrawable.setColor(0xffcccccc);
            avatarImage.setImageDrawable(avatarDrawable);
        }

    }

}
