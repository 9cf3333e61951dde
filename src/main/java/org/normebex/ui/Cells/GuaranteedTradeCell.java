/*
 * Renders one guaranteed-trade chat message as a bubble. setMessageObject parses the trade JSON
 * carried in the message's transfer media into a GuaranteedTradeInfo. It then places the bubble
 * left or right by direction, tints the header by trade status, sets the status and time text, and
 * loads both currency icons asynchronously. A tap on the bubble either hands the cell to the
 * chat's selection while action mode is showing, or opens a status screen for outgoing messages
 * and a receiver screen for incoming ones. onInterceptTouchEvent records whether a press began on
 * the bubble, and dispatchTouchEvent tells scrolls from long presses and opens the chat's cell
 * menu.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.GuaranteedTradeInfo;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.qrcode.util.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.transaction.GuaranteedTradeStatusFragment;
import org.normebex.ui.transaction.ReceiverPayActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

//担保交易渲染
public class GuaranteedTradeCell extends FrameLayout {
    private String TAG = "GuaranteedTradeCell";
    private LinearLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout mainLayout,msgCheckLayout;
    private TextView fromSymbolView,toSymbolView;
    private TextView  timeView,statusView,fromAmountView,toAmountView;
    private ImageView toIconView,checkView,halfCheckView,fromIconView;
    /**
     * The fragment's parent activity, used for resources, for icon loading and for the drawables
     * tinted in initViews.
     */
    private Context context;
    /**
     * Host screen. Only a ChatActivity host gets the long-press menu and action-mode selection,
     * while any BaseFragment host can present the trade screens.
     */
    private BaseFragment fragment;
    private MessageObject messageObject;
    /**
     * Replaced by a newly parsed object on each setMessageObject call that finds payment data. The
     * icon callbacks compare against it by reference to detect that the cell was rebound.
     */
    private GuaranteedTradeInfo tradeInfo;
    private String timeText;
    private String currentUser = "";

    /**
     * initViews runs last, after context is assigned, because it reads resources through context.
     */
    public GuaranteedTradeCell(BaseFragment fragmentchatActivity) {
        super(fragmentchatActivity.getParentActivity());
        context = fragmentchatActivity.getParentActivity();
        fragment = fragmentchatActivity;
        currentUser = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        initViews();
    }

    /**
     * Wall-clock time of the last ACTION_DOWN. A press counts as long once a MOVE arrives more
     * than 500 ms later.
     */
    private Long lastTouchTime = 0L;
    private float totalDx = 0f;//所有移动的总X
    private float totalDy = 0f;//所有移动的总Y
    private float lastX = 0f;//上一次的X
    private float lastY = 0f;//上一次的Y

    /**
     * Set once the menu has been shown for the current gesture, so later MOVE events do not reopen
     * it. It is cleared on UP or CANCEL.
     */
    private boolean longPressFired = false;
    /**
     * Whether the current gesture's ACTION_DOWN landed on mainLayout. Long presses and the handoff
     * to the parent only apply when this is true.
     */
    private boolean insideMain = false;

    /**
     * Never intercepts, so children keep receiving every event. On DOWN it asks ancestors not to
     * intercept while the press is on the bubble, so they do not take the gesture before
     * dispatchTouchEvent can judge it. For presses outside the bubble it allows interception
     * again.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();
                insideMain = AndroidUtilities.isPointInsideView(mainLayout, x, y);
                if (insideMain) {
                    requestDisallowInterceptTouchEvent(true);
                } else {
                    requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each DOWN resets the timer and the travel totals, so values from an earlier
                // gesture never carry over.
                lastTouchTime = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
                totalDx = 0.0f;
                totalDy = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                //记录移动的距离
                totalDx += Math.abs(event.getX() - lastX);
                totalDy += Math.abs(event.getY() - lastY);
                // lastX and lastY advance on every event, so the totals measure path length, not
                // displacement. For example, moving +6 px and then back -6 px gives totalDx 12,
                // which already exceeds 10 and counts as a scroll. The threshold is in raw pixels,
                // not dp.
                lastX = event.getX();
                lastY = event.getY();

                // 任一方向的总移动距离超过10时视为滑动，否则按住超过500毫秒视为长按
                if (totalDx > 10.0f || totalDy > 10.0f) {
                    // Once the finger has travelled, the parent may intercept again so the list
                    // can scroll. The long-press branch cannot be reached later in this gesture,
                    // because the totals only grow.
                    if (insideMain) {
                        requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    //长按
                    if (((System.currentTimeMillis() - lastTouchTime) > 500L)) {
                        if (insideMain && !longPressFired) {
                            // Only a ChatActivity host shows the menu. For any other host
                            // longPressFired stays false, so the later UP is passed on and may
                            // still fire the bubble's click.
                            if (fragment != null && fragment instanceof ChatActivity) {
                                ((ChatActivity) fragment).showCellMenu(this, event.getRawX(), event.getRawY());
                                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                longPressFired = true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Returning true consumes the UP event before super sees it, so mainLayout's click
                // does not fire after the menu was shown. The flag is cleared here and on ACTION_CANCEL.
                if (longPressFired) {
                    //长按后取消点击事件
                    longPressFired = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL also clears the flag, so an interrupted long press does not swallow the
                // UP of the next gesture.
                longPressFired = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void initViews(){

        // Inflated with a null root, so the layout's root-level layout_ attributes are ignored.
        // The addView at the end gives the root this FrameLayout's default params.
        View guaranteedRealView = LayoutInflater.from(getContext()).
                inflate(R.layout.guaranteed_pay_cell, null, false);

        TextView tvType = (TextView)guaranteedRealView.findViewById(R.id.tv_type);
        tvType.setText(LocaleController.getString("GuaranteedTrading", R.string.GuaranteedTrading));

        // These two ids come from the com.jalvivo.mh.webapps R class, not the app's own R, so the
        // layout must define them under that package.
        topLayout = (LinearLayout)guaranteedRealView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.layout_top);
        bottomLayout = (RelativeLayout)guaranteedRealView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.layout_bottom);
        mainLayout = guaranteedRealView.findViewById(R.id.layout_main);
        // Only the bubble gets a click listener. Taps elsewhere in the cell do nothing here.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellClick();
            }
        });

        msgCheckLayout = (RelativeLayout)guaranteedRealView.findViewById(R.id.layout_msg_check);

        timeView = (TextView)guaranteedRealView.findViewById(R.id.tv_time);
        statusView = (TextView)guaranteedRealView.findViewById(R.id.tv_status);
        fromSymbolView = (TextView)guaranteedRealView.findViewById(R.id.tv_icon_name);
        toSymbolView = (TextView)guaranteedRealView.findViewById(R.id.tv_icon_name_2);
        fromAmountView = (TextView)guaranteedRealView.findViewById(R.id.tv_icon_amount);
        toAmountView = (TextView)guaranteedRealView.findViewById(R.id.tv_icon_amount_2);
        timeView.setTextColor(Theme.getColor("chat_inTimeText"));

        fromIconView = (ImageView)guaranteedRealView.findViewById(R.id.iv_icon_from);
        toIconView = (ImageView)guaranteedRealView.findViewById(R.id.iv_icon_to);
        checkView = (ImageView)guaranteedRealView.findViewById(R.id.iv_msg_check);
        // Both check icons start hidden. updateCheckIcons decides their visibility for outgoing
        // messages.
        checkView.setVisibility(View.GONE);
        halfCheckView = (ImageView)guaranteedRealView.findViewById(R.id.iv_msg_both_check);
        halfCheckView.setVisibility(View.GONE);

        // Both check drawables get the same green tint, so the sent and read states differ only in
        // how many icons are visible.
        Drawable chat_msgCheckDrawable = DrawableUtils.tintDrawable(context.getResources()
                .getDrawable(R.drawable.msg_check),
                context.getResources().getColor(R.color.color83D679));
        Drawable chat_msgHalfCheckDrawable = DrawableUtils.tintDrawable(context.getResources()
                .getDrawable(R.drawable.msg_halfcheck),
                context.getResources().getColor(R.color.color83D679));

        if (chat_msgCheckDrawable != null) {
            checkView.setImageDrawable(chat_msgCheckDrawable);
        }
        if (chat_msgHalfCheckDrawable != null) {
            halfCheckView.setImageDrawable(chat_msgHalfCheckDrawable);
        }

        addView(guaranteedRealView);
    }

    /**
     * Ignores taps until setMessageObject has stored a message and produced parsed trade data. The
     * opened screen receives the message id as a string, the trade id and the dialog id as a long.
     * Which screen opens depends only on whether the message is outgoing.
     */
    private void onCellClick(){

        if (tradeInfo == null || context == null) {
            return;
        }
        if (messageObject == null) {
            return;
        }

        // While the chat's action mode is showing, a tap goes to selectCell instead of opening a
        // trade screen.
        if (fragment != null && fragment instanceof ChatActivity && ((ChatActivity) fragment).getActionBar().isActionModeShowed()) {
            ((ChatActivity) fragment).selectCell(this, true);
            return;
        }

        Bundle args = new Bundle();
        args.putString("msgId", String.valueOf(tradeInfo.getMsgId()));
        args.putString("transId", tradeInfo.getTransId());
        args.putLong("dialogId", messageObject.getDialogId());
        if (messageObject.messageOwner.out) {
            BaseFragment statusFragment = new GuaranteedTradeStatusFragment();
            statusFragment.setArguments(args);
            fragment.presentFragment(statusFragment);
        } else {
            BaseFragment receiverFragment = new ReceiverPayActivity();
            receiverFragment.setArguments(args);
            fragment.presentFragment(receiverFragment);
        }
    }

    /**
     * Sets the source symbol and amount immediately, then loads the icon asynchronously. The
     * bitmap is applied on the UI thread only if the cell still holds the same parsed trade, so a
     * recycled cell never shows an icon from a previous message. setMessageObject parses a new
     * object on each call, so rebinding even the same message drops loads still in flight. The
     * fresh loads deliver instead.
     */
    private void bindFromSymbol(){

        if (tradeInfo == null) {
            return;
        }

        fromSymbolView.setText(tradeInfo.getFrom_symbol());
        fromAmountView.setText(tradeInfo.getFrom_amount());
        final GuaranteedTradeInfo info = tradeInfo;
        AndroidUtilities.loadBitmap(context, tradeInfo.getFrom_symbol_icon(), new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                if (args != null && args.length > 0) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info != tradeInfo) {
                                return;
                            }
                            fromIconView.setImageBitmap((Bitmap) (args[0]));
                            fromIconView.invalidate();
                        }
                    });
                }
            }
        });

    }

    /**
     * Counterpart of bindFromSymbol for the destination currency, with the same reference check
     * guarding late icon results.
     */
    private void bindToSymbol(){
        if (tradeInfo == null) {
            return;
        }
        toSymbolView.setText(tradeInfo.getTo_symbol());
        toAmountView.setText(tradeInfo.getTo_amount());
        final GuaranteedTradeInfo info = tradeInfo;
        AndroidUtilities.loadBitmap(context, tradeInfo.getTo_symbol_icon(), new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                if (args != null && args.length > 0) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info != tradeInfo) {
                                return;
                            }
                            toIconView.setImageBitmap((Bitmap) (args[0]));
                            toIconView.invalidate();
                        }
                    });
                }
            }
        });
    }

    /**
     * Places the bubble at the left edge with a 5 dp margin and uses the incoming backgrounds. The
     * time sits 12 dp from the right, against 32 dp for outgoing messages, which show
     * msgCheckLayout.
     */
    private void setIncomingStyle(){

        mainLayout.setBackgroundResource(R.drawable.msg_in);
        topLayout.setBackgroundResource(R.drawable.msg_in_transfer_normal);

        if (mainLayout.getLayoutParams() != null) {
            FrameLayout.LayoutParams mainLayoutParams =
                    (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
            mainLayoutParams.gravity = Gravity.LEFT;
            mainLayoutParams.leftMargin = AndroidUtilities.dp(5.0f);
        }

        if (timeView.getLayoutParams() != null) {
            RelativeLayout.LayoutParams timeViewParams =
                    (RelativeLayout.LayoutParams) timeView.getLayoutParams();
            timeViewParams.rightMargin = AndroidUtilities.dp(12.0f);
        }
    }

    /**
     * Tints the header drawable that the style method just installed. Status 0 gets colorfd863f,
     * statuses 1 to 3 get colorfeb38b, and any other status leaves the drawable as the style
     * method set it. This must run after setIncomingStyle or setOutgoingStyle, because those
     * replace the background and would discard an earlier tint.
     */
    private void updateBackgroundColor(){
        if (tradeInfo != null && topLayout.getBackground() != null) {
            Drawable drawable = topLayout.getBackground();
            switch (tradeInfo.getStatus()) {
                case 0:
                    DrawableUtils.tintDrawable(drawable, context.getResources().getColor(R.color.colorfd863f));
                    break;
                case 1:
                case 2:
                case 3:
                    DrawableUtils.tintDrawable(drawable, context.getResources().getColor(R.color.colorfeb38b));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Right-aligned counterpart of setIncomingStyle, with outgoing backgrounds and a 32 dp time
     * margin. It is the only caller of updateCheckIcons, because incoming messages hide
     * msgCheckLayout.
     */
    private void setOutgoingStyle(){

        mainLayout.setBackgroundResource(R.drawable.msg_out);
        topLayout.setBackgroundResource(R.drawable.msg_out_transfer_normal);

        if (mainLayout.getLayoutParams() != null) {
            FrameLayout.LayoutParams mainLayoutParams =
                    (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
            mainLayoutParams.gravity = Gravity.RIGHT;
            mainLayoutParams.rightMargin = AndroidUtilities.dp(5.0f);
        }

        if (timeView.getLayoutParams() != null) {
            RelativeLayout.LayoutParams timeViewParams =
                    (RelativeLayout.LayoutParams) timeView.getLayoutParams();
            timeViewParams.rightMargin = AndroidUtilities.dp(32.0f);
        }

        updateCheckIcons();

    }

    //更新状态
    private void updateStatusText(){
        // Reads messageObject.messageOwner without a null check, which holds because
        // setMessageObject calls it only after checking both. For status 0, outgoing and incoming
        // messages get different waiting strings. Statuses 2 and 3 share one string, and any other
        // status sets an empty string, which clears text left from a previous binding.
        if (tradeInfo != null) {
            int status = tradeInfo.getStatus();

            String statusText = "";
            switch (status) {
                case 0:
                    if (messageObject.messageOwner.out) {
                        statusText = LocaleController.getString("GuaranteedWaittingOtherPay",
                                R.string.GuaranteedWaittingOtherPay);
                    } else {
                        statusText = LocaleController.getString("GuaranteedWaittingPay",
                                R.string.GuaranteedWaittingPay);
                    }
                    break;
                case 1:
                    statusText = LocaleController.getString("GuaranteedTradingSuccessful",
                            R.string.GuaranteedTradingSuccessful);
                    break;
                case 2:
                case 3:
                    statusText = LocaleController.getString("GuaranteedTradingCancel3",
                            R.string.GuaranteedTradingCancel3);

                default:
                    break;
            }
            statusView.setText(statusText);

        }
    }

    private void updateCheckIcons() {
        if (messageObject == null) {
            return;
        }

        boolean showSingleCheck = false;
        boolean showDoubleCheck = false;

        // A message still sending or being edited hides both icons. Sent and unread shows only
        // checkView; sent and read shows both icons.
        boolean isSending = messageObject.isSending() || messageObject.isEditing();
        if (!isSending) {
            if (messageObject.isSent()) {
                boolean isRead = messageObject.isRead();
                if (isRead) {
                    showDoubleCheck = true;
                }
                showSingleCheck = true;
            }
        }

        // Hiding both icons first clears any left from a previous binding, before the flags decide
        // what to show.
        checkView.setVisibility(View.GONE);
        halfCheckView.setVisibility(View.GONE);

        if (showSingleCheck) {
            checkView.setVisibility(View.VISIBLE);
            halfCheckView.setVisibility(View.GONE);
        }

        if (showDoubleCheck) {
            checkView.setVisibility(View.VISIBLE);
            halfCheckView.setVisibility(View.VISIBLE);
        }
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    /**
     * The entry point that binds the cell; the other methods read the state stored here. With a
     * null message, or one without an owner, it stores the reference and changes nothing on
     * screen.
     */
    public void setMessageObject(MessageObject messageObject) {
        this.messageObject = messageObject;
        if (messageObject != null && messageObject.messageOwner != null) {
            TLRPC2.MessageMediaTransfer mediaTransfer = null;
            if (messageObject.messageOwner.media != null) {
                // The cast assumes that any media on this message is transfer media.
                mediaTransfer = (TLRPC2.MessageMediaTransfer) messageObject.messageOwner.media;
            }
            if (mediaTransfer != null && mediaTransfer.payment != null) {
                TLRPC.CaptchaAnswer data = mediaTransfer.payment.data;
                // The payment's data string is JSON, deserialized with the Gson instance held by
                // AndroidUtilities.
                tradeInfo = AndroidUtilities.gson.fromJson(data.data, GuaranteedTradeInfo.class);
            }

            // date is in seconds. Multiplying by 1000L keeps the product in long, since in int it
            // would overflow for any value above 2,147,483 seconds.
            timeText = LocaleController.getInstance().formatterDay.format(messageObject.messageOwner.date * 1000L);
            timeView.setText(timeText);
            // Only outgoing messages show the delivery checks.
            msgCheckLayout.setVisibility(messageObject.messageOwner.out ? View.VISIBLE : View.GONE);

            // Order matters here. The style call installs the header background before
            // updateBackgroundColor tints it, and the symbols bind last.
            if (messageObject.messageOwner.out) {
                setOutgoingStyle();
            } else {
                setIncomingStyle();
            }
            updateBackgroundColor();
            updateStatusText();
            bindFromSymbol();
            bindToSymbol();
        }
    }

    /**
     * Tints the header colorfd863f while highlighted and colorfeb38b otherwise, whatever the trade
     * status. These are the colors updateBackgroundColor uses for status 0 and for statuses 1 to
     * 3.
     */
    public void setHighlighted(boolean isScrollTo){

        if (topLayout.getBackground() != null) {
            DrawableUtils.tintDrawable(topLayout.getBackground(),
                    context.getResources().getColor(isScrollTo ? R.color.colorfd863f : R.color.colorfeb38b));
        }
    }

}
