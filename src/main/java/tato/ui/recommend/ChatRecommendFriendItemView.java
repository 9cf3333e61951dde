/*
 * Shows one suggested friend as a row with an avatar, a name, a reason line and add and remove
 * controls, inflated from a layout and colored for the light or dark theme. bind fills the row
 * from a ContactUser, and the three click setters route taps to the caller. While a touch is over
 * the row or either button, dispatchTouchEvent asks the parent not to intercept it, and
 * onTouchEvent consumes whatever the children leave.
 */
package tato.ui.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class ChatRecommendFriendItemView extends FrameLayout {

    /**
     * Reused by every hit test, so touch handling allocates nothing per event.
     */
    private RectF touchRect = new RectF();

    private View itemLayout;
    public BackupImageView avatar;
    public TextView nameView;
    public TextView memoView;
    public View  bottomLine;
    public View  longBottomLine;
    public TextView addButton;
    public ImageView removeButton;

    public ChatRecommendFriendItemView(Context context) {
        super(context);
        // With this as the root, the layout is attached here and inflate returns this, so view is
        // this FrameLayout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_recommend_friends_item, this);
        setBackgroundColor(Theme.isDarkTheme() ? getResources().getColor(R.color.color161616) : getResources().getColor(R.color.colorffffff));
        // Direction comes from LocaleController.isRTL, so start and end inside the layout mirror
        // for right-to-left languages.
        if (LocaleController.isRTL) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        bottomLine = view.findViewById(R.id.bottomLine);
        bottomLine.setBackgroundColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colore6e6e6) : getResources().getColor(R.color.colore2b2b2b));
        longBottomLine = view.findViewById(R.id.longBottomLine);
        longBottomLine.setBackgroundColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.colore6e6e6) : getResources().getColor(R.color.colore2b2b2b));
        avatar =  view.findViewById(R.id.iv_img);
        nameView =  view.findViewById(R.id.tv_name);
        nameView.setTextColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.color323232) : getResources().getColor(R.color.colorffffff));
        memoView =  view.findViewById(R.id.tv_memo);
        memoView.setTextColor(Theme.isDarkTheme() ? getResources().getColor(R.color.colorb2b2b2) : getResources().getColor(R.color.colorb2b2b2));
        addButton = view.findViewById(R.id.tvAdd);
        addButton.setText(LocaleController.getString("RecommendFriendAdd", R.string.RecommendFriendAdd));
        addButton.setTextColor(!Theme.isDarkTheme() ? getResources().getColor(R.color.color007ee5) : getResources().getColor(R.color.colorffffff));
        removeButton = view.findViewById(R.id.tvRemove);
        // Only the add button gets a dark-theme background; in the light theme it keeps the one
        // from the layout.
        if (Theme.isDarkTheme()) {
            addButton.setBackgroundResource(R.drawable.chat_recommend_friends_add_btn_dark_bg);
        }
        itemLayout = view.findViewById(R.id.layoutItem);
    }

    /**
     * The bounds come from getLeft/getTop/getRight/getBottom, which are in the view's parent
     * coordinates, and are tested against the event point in this view's coordinates.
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

        // The stub carries only an id and names, which is enough to build the AvatarDrawable
        // passed to setImage below.
        TLRPC.User user = new TLRPC.TLUserStub();
        user.id = info.user_id;
        user.first_name = info.first_name;
        user.last_name = info.last_name;

        AvatarDrawable avatarDrawable = new AvatarDrawable(user, false);

        avatar.setRoundRadius(AndroidUtilities.dp(32.0F));

        // Prefers the small photo and falls back to the big one; it stays null when info.photo is
        // null or neither size is set.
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

        // Starts with the generic text; friend_type 1 formats info.count into its string (a count
        // of 4 fills the placeholder with 4), 2 uses a fixed string, and any other value keeps the
        // generic text.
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
        // Recomputed on every event, so once the touch moves outside all three areas the parent
        // may intercept again.
        boolean disllowInterceptTouch = isTouchInside(itemLayout, ev) || isTouchInside(addButton, ev)
                || isTouchInside(removeButton, ev);
        getParent().requestDisallowInterceptTouchEvent(disllowInterceptTouch);
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true whatever super returns keeps the rest of a gesture that starts here on
        // this view, instead of passing it back to the parent.
        super.onTouchEvent(event);

        return true;
    }
}
