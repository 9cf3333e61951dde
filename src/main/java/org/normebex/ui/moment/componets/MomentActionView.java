/*
 * Shows a moment's text, limited to two lines, above a 44dp action bar. The left side of the bar
 * holds the like animation with its label and a comment label; the right side holds the like and
 * comment counts. bind must be called for each moment: it sets the like animation and the counts
 * without animating and attaches the upvote toggle to the left like row. Toggling sends or removes
 * this account's upvote through MomentsProtoController, posts UPVOTE_EVENT notifications and
 * replays the like animation. The comment label and the right-hand counts only forward taps to the
 * JumpToDetailListener.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import kotlin.Unit;

import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.config.AppConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.view.NumberTextView;

import x260ky.m720gs.a2m0t.wz00h.R;

@SuppressLint("DefaultLocale")
public class MomentActionView extends LinearLayout {
    private Context context;
    /**
     * Set once at construction from the configured theme name; it decides which like animation
     * asset is loaded.
     */
    private boolean darkTheme;
    /**
     * Account taken at construction; every controller and notification call in this view uses it.
     */
    private int currentAccount = UserConfig.selectedAccount;
    //动态内容
    private TextView contentText;

    private NumberTextView likeCountView;
    private NumberTextView commentCountView;
    private NumberTextView spareCountView;

    private TextView likeLabel;
    private TextView commentLabel;

    private TextView placeholderLabel;
    private LinearLayout likeRow;
    private LinearLayout likeButton;


    private LottieAnimationView likeAnimation;

    public MomentActionView(Context context) {
        super(context);
        this.context = context;
        darkTheme = AppConfig.INSTANCE.getThemeName().equals("Dark");
        initViews();
    }

    /**
     * Zero becomes a single space, so no count shows. From 10000 upward, integer division by 1000
     * then division by 10 gives a truncated count with one decimal and a "w" suffix: 12345 gives
     * 12, then 1.2, then "1.2w", and 10000 gives "1.0w". Smaller values, negatives included, print
     * as they are.
     */
    private String formatCount(int intCount) {

        String count = intCount + "";
        if (intCount == 0) {
            count = " ";
        } else if (intCount >= 10000) {
            count = (intCount / 1000) * 1f / 10 + "w";
        }

        return count;
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout momentsContentLayout = new LinearLayout(context);
        momentsContentLayout.setOrientation(LinearLayout.VERTICAL);

        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setTextColor(Theme.getColor(Theme.KEY_TEXT));
        contentText.setMaxLines(2);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        momentsContentLayout.addView(contentText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 3, 3, 3, 3));

        addView(momentsContentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));


        FrameLayout actionLayout = new FrameLayout(context);
        actionLayout.setBackgroundColor(Theme.getColor(Theme.KEY_BACKGROUND));
        addView(actionLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44));

        LinearLayout actionLinear = new LinearLayout(context);
        actionLinear.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.addView(actionLinear, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 44, Gravity.LEFT));

        likeRow = new LinearLayout(context);
        likeRow.setOrientation(LinearLayout.HORIZONTAL);
        actionLinear.addView(likeRow, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 10, 0, 0, 0));

        likeAnimation = new LottieAnimationView(context);
        try {
            // Loaded synchronously from assets. If loading throws or yields no composition, the
            // animation view stays empty and the rest of the layout is still built.
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(getContext(), !darkTheme ? "json/anim/zan_day.json" : "json/anim/zan_night.json").getValue();
            if (composition != null) {
                likeAnimation.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        likeRow.addView(likeAnimation, LayoutHelper.createCenteredFrame(20, 20, Gravity.CENTER_VERTICAL));

        likeLabel = new TextView(context);
        likeLabel.setTextSize(12);
        likeLabel.setText(LocaleController.getString("like", R.string.like));
        likeLabel.setTextColor(Theme.getColor(Theme.KEY_TEXT));
        likeRow.addView(likeLabel, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 0, 0));

        commentLabel = new TextView(context);
        commentLabel.setTextSize(12);
        commentLabel.setText(LocaleController.getString("comment", R.string.comment));
        commentLabel.setTextColor(Theme.getColor(Theme.KEY_TEXT));

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.btn_pinglun);
        // setCompoundDrawables draws with whatever bounds the drawable has, so its intrinsic size
        // is set here first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        commentLabel.setCompoundDrawables(drawable, null, null, null);
        commentLabel.setCompoundDrawablePadding(8);
        commentLabel.setGravity(Gravity.CENTER_VERTICAL);
        commentLabel.setOnClickListener(this::onCommentClick);

        actionLinear.addView(commentLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 10, 0, 0, 0));

        // Right-aligned group holding both the like count and the comment count. A tap anywhere on
        // it only asks for the detail jump.
        likeButton = new LinearLayout(context);
        likeButton.setOrientation(LinearLayout.HORIZONTAL);
        likeButton.setOnClickListener(this::onLikeClick);
        actionLayout.addView(likeButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -1.0f, Gravity.RIGHT, 0.0f, 0.0f, 10.0f, 0.0f));


        LinearLayout likeTextLayout = new LinearLayout(context);
        likeTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        likeButton.addView(likeTextLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

        ImageView likeImg = new ImageView(context);
        // This icon is set once and never follows the upvote state; only the left animation shows
        // that state.
        likeImg.setImageResource(R.drawable.btn_zan_unselect);
        likeTextLayout.addView(likeImg, LayoutHelper.createCenteredFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        likeCountView = new NumberTextView(context);
        likeCountView.setTextSize(12);
        likeCountView.setTextColor(Theme.getColor(Theme.KEY_TEXT));
        likeTextLayout.addView(likeCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));

        LinearLayout commentTextLayout = new LinearLayout(context);
        commentTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        likeButton.addView(commentTextLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 10, 0, 0 ,0));

        ImageView commentImg = new ImageView(context);
        commentImg.setImageResource(R.drawable.btn_pinglun);
        commentTextLayout.addView(commentImg, LayoutHelper.createCenteredFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        commentCountView = new NumberTextView(context);
        commentCountView.setTextSize(12);
        commentCountView.setTextColor(Theme.getColor(Theme.KEY_TEXT));
        commentTextLayout.addView(commentCountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));
    }

    private JumpToDetailListener jumpListener;


    public interface JumpToDetailListener {
        void onJumpToDetail();
    }

    public void setJumpToDetailListener(JumpToDetailListener jumpToDetailListener) {
        this.jumpListener = jumpToDetailListener;
    }

    /**
     * Both this and onLikeClick only ask the listener to open the details, and do nothing if no
     * listener is set.
     */
    private void onCommentClick(View view) {
        if (jumpListener != null) jumpListener.onJumpToDetail();
    }

    private void onLikeClick(View view) {
        if (jumpListener != null) jumpListener.onJumpToDetail();
    }

    /**
     * The callbacks must return Kotlin's Unit, and these return null. The event is posted with 0
     * and the accepted comment, the comment is merged into the moment, and then the animation
     * plays in whatever direction isUpvote now gives.
     */
    private Unit onUpvoteAccepted(MomentDM moment, CommentDM bean) {
        NotificationCenter.getInstance(currentAccount).postNotification(NotificationCenter.UPVOTE_EVENT, 0, bean);
        MomentsProtoController.Companion.getInstance(currentAccount).mergeComment(moment, bean);
        updateUpvoteState(moment, true);
        return null;
    }

    /**
     * Reached from the second sendComment callback. It only posts the event and leaves the moment
     * and the animation as they were.
     */
    private Unit onUpvoteCancelled(CommentDM bean) {
        NotificationCenter.getInstance(currentAccount).postNotification(NotificationCenter.UPVOTE_EVENT, 0, bean);
        return null;
    }

    /**
     * Errors from sendComment are dropped and the view is not updated.
     */
    private static Unit ignoreError(Exception e) {
        return null;
    }

    private static Unit emptyResult() {
        return null;
    }

    private void toggleUpvote(MomentDM moment, View view) {
        // The branch is chosen by isUpvote at tap time. Removal first takes this account's comment
        // out locally, and a null result makes the tap do nothing.
        if (!moment.isUpvote()) {
            MomentsProtoController.Companion.getInstance(currentAccount).sendComment(moment, 1, bean -> {
                return onUpvoteAccepted(moment, bean);
            }, bean -> {
                return onUpvoteCancelled(bean);
            }, e -> {
                return ignoreError(e);
            }, false);
        } else {
            MomentsProtoController.Companion companion = MomentsProtoController.Companion;
            CommentDM comment = companion.getInstance(currentAccount).removeOwnComment(moment);
            if (comment != null) {
                // Posted with 1 and the moment id before deleteCommentTask is issued, so listeners
                // are told at once.
                NotificationCenter.getInstance(currentAccount).postNotification(NotificationCenter.UPVOTE_EVENT, 1, moment.getMid());
                // A failed delete puts the upvote back, as if it had just been accepted.
                companion.getInstance(currentAccount).deleteCommentTask(moment.getMid(), comment.getAid(), moment.getUid(), 2, comment.getTaskId(), () -> {
                    return emptyResult();
                }, e -> {
                    return onUpvoteAccepted(moment, comment);
                });
                // Animates right away, in the direction isUpvote reports after the local removal,
                // without waiting for the delete to finish.
                updateUpvoteState(moment, true);
            }
        }
    }

    private void updateCommentCount(MomentDM moment) {
        // Counts only getTextComments, with no animation.
        commentCountView.setNumber(formatCount(moment.getTextComments().size()),false, false);
    }

    private void updateUpvoteState(MomentDM moment, boolean withAnimate) {

        // A running animation is cancelled first, so the new speed or progress below does not
        // overlap the previous run.
        if (likeAnimation.isAnimating()) {
            likeAnimation.cancelAnimation();
        }

        if (withAnimate) {
            // Speed 1 plays forward toward the liked end; -1 plays in reverse toward the start.
            likeAnimation.setSpeed(moment.isUpvote() ? 1 : -1);
            likeAnimation.playAnimation();
        } else {
            // Without animation, the view jumps straight to the first frame when not liked or the
            // last frame when liked.
            likeAnimation.setProgress(!moment.isUpvote() ? 0f : 1f);
        }

        likeCountView.setNumber(formatCount(moment.upvoteList().size()), withAnimate, !moment.isUpvote());
    }

    public void bind(MomentDM moment) {
        updateUpvoteState(moment, false);
        // Calling bind again replaces this listener, so taps always act on the most recently bound
        // moment.
        likeRow.setOnClickListener(view -> {
            toggleUpvote(moment, view);
        });
        updateCommentCount(moment);
        contentText.setText(moment.getText());
    }
}
