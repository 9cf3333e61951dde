/*
 * Renders one recommended contact as an inflated row: a round avatar, a name, a reason line, and
 * text add and remove buttons, all colored for the light or dark theme. bind copies a ContactUser
 * into these views, and callers attach handlers through the three click setters.
 * dispatchTouchEvent stops the parent from intercepting touches over the row or either button, and
 * onTouchEvent claims every remaining event.
 */
package tato.ui.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.AvatarDrawable;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RecommendFriendItemView extends FrameLayout {

    /**
     * One rect shared by all hit tests and overwritten on each call.
     */
    private RectF touchRect = new RectF();

    private View itemLayout;
    public BackupImageView avatar;
    public TextView nameView;
    public TextView memoView;
    public View  bottomLine;
    public TextView addButton;
    public TextView removeButton;

    public RecommendFriendItemView(Context context) {
        super(context);
        // Inflating into this attaches the layout's views as children of this view and returns
        // this, so every findViewById below searches those children.
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_friends_item, this);
        setBackgroundColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colorffffff) : getResources().getColor(R.color.color1c1c1e));

        bottomLine = view.findViewById(R.id.bottomLine);
        bottomLine.setBackgroundColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colorededed) : getResources().getColor(R.color.colore282828));
        avatar =  view.findViewById(R.id.iv_img);
        nameView =  view.findViewById(R.id.tv_name);
        nameView.setTextColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.color323232) : getResources().getColor(R.color.colorffffff));
        memoView =  view.findViewById(R.id.tv_memo);
        memoView.setTextColor(Theme.isDarkTheme() ? getResources().getColor(R.color.colorb2b2b2) : getResources().getColor(R.color.colorb2b2b2));
        addButton = view.findViewById(R.id.tvAdd);
        addButton.setText(LocaleController.getString("RecommendFriendAdd", R.string.RecommendFriendAdd));
        addButton.setTextColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colorffffff) : getResources().getColor(R.color.color323232));
        removeButton = view.findViewById(R.id.tvRemove);
        removeButton.setText(LocaleController.getString("RecommendFriendRemove", R.string.RecommendFriendRemove));
        removeButton.setTextColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.color787878) : getResources().getColor(R.color.color979799));
        // In the dark theme both buttons switch to dark backgrounds; the light theme keeps the
        // backgrounds from the layout.
        if (Theme.isDarkTheme()) {
            addButton.setBackgroundResource(R.drawable.recommend_friends_add_btn_dark_bg);
            removeButton.setBackgroundResource(R.drawable.recommend_friends_remove_btn_dark_bg);
        }
        itemLayout = view.findViewById(R.id.layoutItem);
    }

    /**
     * The rect is the view's frame in its parent's coordinates; ev.getX/getY are relative to this
     * view.
     */
    private boolean isTouchInside(View view, MotionEvent ev) {
        touchRect.set(view.getLeft(),
                view.getTop(),
                view.getRight(),
                view.getBottom());
        return touchRect.contains(ev.getX(), ev.getY());
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemLayout.setOnClickListener(listener);
    }


    public void setOnAddClickListener(OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    public void setOnRemoveClickListener(OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }

    public void bind(TLRPC2.ContactUser info) {

        // Only the id and names are copied into the stub, because that is all the AvatarDrawable
        // here is given.
        TLRPC.User user = new TLRPC.TLUserStub();
        user.id = info.user_id;
        user.first_name = info.first_name;
        user.last_name = info.last_name;

        AvatarDrawable avatarDrawable = new AvatarDrawable(user, false);

        avatar.setRoundRadius(AndroidUtilities.dp(30.0F));

        // The small size wins over the big one; with no photo, or neither size set, null is passed
        // to setImage as the location, alongside avatarDrawable.
        TLRPC.FileLocation photoLocation = null;
        if (info.photo != null) {
            if (info.photo.photo_small != null) {
                photoLocation = info.photo.photo_small;
            } else if (info.photo.photo_big != null) {
                photoLocation = info.photo.photo_big;
            }
        }
        avatar.setImage(photoLocation, "50_50", avatarDrawable);

        nameView.setText(ContactsController.formatNameWithSpace(info.first_name, info.last_name));

        // For example, friend_type 1 with a count of 5 gives the Memo1 string formatted with 5;
        // friend_type 2 gives the Memo2 string as is; 0, 3 or any other value leaves the Other
        // string.
        String memo = LocaleController.getString("RecommendFriendMemoOther", R.string.RecommendFriendMemoOther);
        switch (info.friend_type) {
            case 1:
                memo = String.format(LocaleController.getString("RecommendFriendMemo1", R.string.RecommendFriendMemo1), info.count);
                break;
            case 2:
                memo = LocaleController.getString("RecommendFriendMemo2", R.string.RecommendFriendMemo2);
                break;
            default:
                break;
        }
        memoView.setText(memo);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops at the first matching area; the result is false only when the point is outside all
        // three.
        boolean disllowInterceptTouch = isTouchInside(itemLayout, ev) || isTouchInside(addButton, ev)
                || isTouchInside(removeButton, ev);
        // Sent on every event, so whether the parent may intercept follows the current touch
        // position.
        getParent().requestDisallowInterceptTouchEvent(disllowInterceptTouch);
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still does its own handling, but the true result means this view claims every
        // touch that reaches it, so events do not fall back to the parent.
        super.onTouchEvent(event);

        return true;
    }
}
