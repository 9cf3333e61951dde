/*
 * Shows a small popup beside an anchor view with three tappable slots and reports which slot was
 * tapped. The constructor inflates the layout and makes this window the click listener of each
 * slot. It also fills the action list with three default TitleItem entries. show takes the slot
 * icons from list positions 0, 1 and 2, and onClick maps each slot back to the same position, so
 * the list must hold at least three entries whenever either runs. Calling show while the window is
 * already open closes it instead.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.moment.model.TitleItem;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ActionPopupWindow extends PopupWindow implements View.OnClickListener {
    public static interface OnActionClickListener{
        void onActionClick(TitleItem actionItem, int position);
    }

    private Rect anchorRect = new Rect();
    /**
     * Reused buffer for getLocationOnScreen: index 0 receives the anchor's screen x and index 1
     * its screen y.
     */
    private final int[] anchorLocation = new int[2];

    private OnActionClickListener actionListener;
    private LinearLayout likeLayout;
    private LinearLayout dislikeLayout;
    private LinearLayout commentLayout;
    private ImageView likeImage;
    private ImageView dislikeImage;
    private ImageView commentImage;
    /**
     * Order matters: entries 0, 1 and 2 feed the like, dislike and comment slots in both show and
     * onClick.
     */
    private ArrayList<TitleItem> actions= new ArrayList<>();

    public ActionPopupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.extral_popupwindow, null);
        likeImage=view.findViewById(R.id.likeImage);
        dislikeImage=view.findViewById(R.id.disLikeImage);
        commentImage=view.findViewById(R.id.commentImage);
        likeLayout=view.findViewById(R.id.likeLayout);
        dislikeLayout=view.findViewById(R.id.disLikeLayout);
        commentLayout=view.findViewById(R.id.commentLayout);
        likeLayout.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        setContentView(view);
        // The window has a fixed size; show reads it back through getWidth and getHeight to
        // position the window.
        setWidth(AndroidUtilities.dp(200));
        setHeight(AndroidUtilities.dp(36));
        // Focusable plus outside-touchable, together with the non-null background set below, lets
        // a tap outside the window dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Alpha 0 makes the background fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.extal_pop_anim);
        addDefaultActions();
    }

    private void addDefaultActions() {
        addAction(new TitleItem("赞", R.drawable.moments_like));
        addAction(new TitleItem("踩", R.drawable.moments_unlike));
        addAction(new TitleItem("评论", R.drawable.moments_comments));
    }

    /**
     * A null action is ignored. An action added after the three defaults goes past index 2, which
     * no slot reads.
     */
    public void addAction(TitleItem action){
        if(action!=null){
            actions.add(action);
        }
    }


    public ArrayList<TitleItem> getActions() {
        return actions;
    }

    /**
     * Replaces the list by reference. The new list needs at least three items, or the get calls in
     * show and onClick throw IndexOutOfBoundsException.
     */
    public void setActions(ArrayList<TitleItem> mActionItems) {
        this.actions = mActionItems;
    }

    public void setActionListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }

    public void show(View anchor,Context context,boolean canLiked){
        anchor.getLocationOnScreen(anchorLocation);
        anchorRect.set(anchorLocation[0],anchorLocation[1],anchorLocation[0]+anchor.getWidth(),anchorLocation[1]+anchor.getHeight());
        // With canLiked false, all three slots stop taking taps for this showing, and the like
        // icon also gets its disabled state.
        likeLayout.setEnabled(canLiked);
        dislikeLayout.setEnabled(canLiked);
        commentLayout.setEnabled(canLiked);
        likeImage.setEnabled(canLiked);
        likeImage.setImageDrawable(Theme.createDrawable(context,actions.get(0).resId,-1));
        dislikeImage.setImageDrawable(Theme.createDrawable(context,actions.get(1).resId,-1));
        commentImage.setImageDrawable(Theme.createDrawable(context,actions.get(2).resId,-1));

        if(!isShowing()){
            // Places the window's right edge at the anchor's left edge and centres it vertically
            // on the anchor. Example: anchor at y 1000 with height 60 and window height 108 gives
            // y 1000 - 24 = 976, so both centres sit at 1030.
            showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLocation[0]-getWidth(), anchorLocation[1]-(getHeight()-anchor.getHeight())/2);
        }else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The window closes before the callback runs. setActionListener must have been called
        // first, because the listener is invoked without a null check.
        dismiss();
        switch (v.getId()){
            case R.id.likeLayout:
                actionListener.onActionClick(actions.get(0),0);
                break;
            case R.id.disLikeLayout:
                actionListener.onActionClick(actions.get(1),1);
                break;
            case R.id.commentLayout:
                actionListener.onActionClick(actions.get(2),2);
                break;

        }
    }
}
