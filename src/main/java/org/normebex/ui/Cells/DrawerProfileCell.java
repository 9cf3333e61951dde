/*
 * Shows a user's avatar, name and formatted phone number in a profile header with a cloud button,
 * an expand arrow and a message dot. The constructor inflates a layout into the cell and styles
 * the views it finds; bindUser fills them from a TLRPC.User, setExpanded turns the arrow with a
 * reusable animation, and click listeners come from outside. Touch handling stops the parent from
 * intercepting gestures on the info area or cloud button, and the cell consumes every touch it
 * receives.
 */
package org.normebex.ui.Cells;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.myviews.DotCounterView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class DrawerProfileCell extends FrameLayout {

    private TextView nameView;
    private TextView phoneView;
    private ImageView cloudButton;
    private BackupImageView avatarView;
    private ImageView arrowView;
    private DotCounterView promptDot;
    private ObjectAnimator arrowAnimator;
    private View infoLayout;
    /**
     * Reused by isTouchInside on every touch so no rectangle is allocated per event.
     */
    private RectF hitRect = new RectF();
    /**
     * Holds the state last passed to setExpanded, which picks the direction of the arrow
     * animation.
     */
    private boolean expanded;

    public DrawerProfileCell(Context context) {
        super(context);

        // With this as root the layout is attached to the cell and the returned view is the cell
        // itself, so findViewById searches the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_profile_cell_layout, this);
        setBackgroundColor(Theme.getColor("chats_menuTopShadow"));

        avatarView = view.findViewById(R.id.avatarImage);
        avatarView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(35));

        cloudButton = view.findViewById(R.id.btnCloud);
        cloudButton.setColorFilter(Theme.getColor(Theme.key_chats_nameMessage_threeLines));
        final Drawable drawable = Theme.getIcon(context, R.drawable.icon_contactlist_clouddisk, Theme.getColor(Theme.key_chats_nameMessage_threeLines));
        cloudButton.setImageDrawable(drawable);

        nameView = view.findViewById(R.id.tvName);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.fontSize(36));   // 文字大小
        nameView.setLines(1);
        nameView.setTextColor(Theme.getColor("chats_leftMenuName"));
        nameView.setMaxLines(1);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        phoneView = view.findViewById(R.id.tvPhone);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.fontSize(26));
        phoneView.setTextColor(Theme.getColor("chats_leftMenuPhoneCats"));
        phoneView.setLines(1);
        phoneView.setMaxLines(1);
        phoneView.setSingleLine(true);

        arrowView = view.findViewById(R.id.btnShowAccount);
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowView.setImageResource(R.drawable.btn_group_info_arrow_30);
        arrowView.setColorFilter(Theme.getColor("key_global_light_color"));

        infoLayout = view.findViewById(R.id.infoLayout);

        promptDot = view.findViewById(R.id.messagePromptDot);

    }

    // 执行箭头动画
    private void animateArrow() {
        if (arrowAnimator == null) {
            // Given only an end value of 180 degrees, it starts from the arrow's rotation at first
            // start; keeping one instance lets reverse play that same turn backwards.
            arrowAnimator = ObjectAnimator.ofFloat(arrowView, "rotationX", 180);
            arrowAnimator.setDuration(200);
        }

        // Expanding plays the turn toward 180 degrees over 200 ms; collapsing reverses it back to
        // the start value.
        if (expanded) {
            arrowAnimator.start();
        } else {
            arrowAnimator.reverse();
        }
    }

    private boolean isTouchInside(View v, MotionEvent event) {

        // Uses v's bounds in its parent's coordinates while the event is in this cell's
        // coordinates, so the test agrees only when v's parent has the same origin as this cell.
        hitRect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        return hitRect.contains(event.getX(), event.getY());
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 设置云盘点击事件监听
     *
     * @param onClickListener 点击事件监听
     */
    public void setCloudClickListener(OnClickListener onClickListener) {
        cloudButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置是否展开
     *
     * @param value 是否展开
     */
    public void setExpanded(boolean value) {
        expanded = value;
        animateArrow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // 触摸在信息区或云盘按钮上时，禁止父级组件拦截触摸事件
        final boolean interceptTouchEvent = isTouchInside(infoLayout, event) ||
                isTouchInside(cloudButton, event);
        // Called on every event, so the flag goes back to false once a touch falls outside both
        // views and the parent may intercept again.
        getParent().requestDisallowInterceptTouchEvent(interceptTouchEvent);

        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置信息区域点击事件监听
     *
     * @param listener 点击事件监听
     */
    public void setInfoClickListener(OnClickListener listener) {

        infoLayout.setOnClickListener(listener);

    }

    /**
     * 设置信息
     *
     * @param user 用户
     */
    public void bindUser(TLRPC.User user) {
        if (user == null) {
            return;
        }

        // A null photo leaves the avatar on the initials placeholder built below.
        final TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;

        String text = UserObject.getUserName(user);
        nameView.setText(text);

        if (!UserObject.hasPhone(user)) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.VISIBLE);
            PhoneFormatter formatter = PhoneFormatter.getInstance();
            // A plus sign is prefixed before formatting, and hyphens in the result become spaces:
            // a formatted "+1 555-0100" is shown as "+1 555 0100".
            String formatted = formatter.format("+" + user.phone);
            text = formatted.replace("-", " ");
            phoneView.setText(text);
        }

        AvatarDrawable drawable = new AvatarDrawable(user, false);
        avatarView.setImage(photo, "50_50", drawable);
    }

    /**
     * 设置是否显示消息提醒
     *
     * @param show 是否显示
     */
    public void setPromptVisible(boolean show) {
        if (show) {
            promptDot.resetSize();
        } else {
            promptDot.clearText();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true consumes every touch that reaches the cell, so after a down event the
        // rest of the gesture keeps coming here.
        return true;
    }

}
