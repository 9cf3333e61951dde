/*
 * Shows a red-packet envelope as a full-screen overlay added straight to the activity's decor
 * view. The user taps the open button to claim the packet, and the result is then turned into a
 * new envelope state, an alert or a detail page. One shared instance is used: callers run
 * show(account, activity) to build and attach the views, then setParentFragment and bindData to
 * fill them, then showAnimated to pop the envelope in. After a tap, the claim request and the
 * spinning button run side by side. The flags dataReady and animationEnded make checkReadyToShow
 * wait for both before the result is handled. dismiss removes the overlay and unregisters the
 * connection-state observer.
 */
package org.normebex.ui.redpacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import android.annotation.SuppressLint;

import org.normebex.logstatistic.StatisticLogger;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.OpenFragmentHelperKt;
import org.normebex.messenger.RedpacketController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.ptactivities.RpmDetailFragment;
import org.normebex.ui.redpacket.jsondata.RedpacketInfo;
import org.normebex.ui.redpacket.jsondata.RedpacketSendRequest;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Registered for connection-state notifications between show and dismiss, so it can close itself
 * with an alert when that state changes.
 */
public class RedpacketDialog implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Set by buildViews; playReceiveSound creates its MediaPlayer from it.
     */
    private Context context;
    /**
     * Set by show; its decor view hosts rootView. It is null until show runs, and until then
     * dismiss(false) removes nothing and showAnimated cannot hide the keyboard.
     */
    private Activity activity;
    /**
     * The alert and detail-page paths call this without a null check, except showInternetError, so
     * it must be set before the user can tap.
     */
    public BaseFragment parentFragment;

    private TextView promptView;
    private TextView nameView;
    private TextView wishView;
    private BackupImageView avatar;
    private FrameLayout rootView;
    private FrameLayout envelopeLayout;
    private LottieAnimationView blessingAnimation;
    private ImageView topImage;
    private ImageView bottomImage;
    private ImageView backgroundImage;
    private ImageView openButton;
    private TextView detailView;

    /**
     * Both springs are created anew on each startAnimations call and are stopped by
     * cancelAnimations.
     */
    private SpringAnimation scaleXSpring;
    private SpringAnimation scaleYSpring;

    /**
     * Repeats without end once started; cancelAnimations is what stops it.
     */
    private ObjectAnimator rotateAnimator;
    private AvatarDrawable avatarDrawable;

    /**
     * The message media bound by bindData; it may be null when data is given instead.
     */
    private TLRPC2.RedpacketMessage rpmMedia;

    /**
     * Server-side packet info bound by bindData; claimRedpacket sends no request while it is null.
     */
    private RedpacketInfo data;

    /**
     * Starts at the account selected when the instance is created; show replaces it with its
     * currentAccount argument.
     */
    private int accountId = UserConfig.selectedAccount;

    private TLRPC.InputChannel peer;
    private String rpmId;
    private TLRPC.Message message;
    /**
     * Key from getRpmTitle; playBlessingLottie asks RedpacketController to turn it into an asset
     * path.
     */
    private String animationPath;

    /**
     * The single shared dialog; each show rebuilds the views on it, so fields bound earlier stay
     * until bindData overwrites them.
     */
    private static RedpacketDialog instance;
    private static final Object lock = new Object();

    /**
     * Result array from receiveRedpacket; the code expects element 0 to be a RedpacketInfo or a
     * String message.
     */
    private Object[] arguments;
    /**
     * dataReady and animationEnded must both be true before the result is handled;
     * checkReadyToShow resets both.
     */
    private boolean dataReady;
    private boolean animationEnded;

    /**
     * Set at the end of buildViews; checkReadyToShow logs the time elapsed since then.
     */
    private long createdAt;

    private RedpacketDialog() {

    }

    /**
     * Runs on each frame of the width animator in dismiss(true). It writes the animated int into
     * the shared params object and sets it again so the envelope is laid out anew.
     */
    private void updateWidth(ViewGroup.LayoutParams params, ValueAnimator valueAnimator) {
        params.width = (int) valueAnimator.getAnimatedValue();
        envelopeLayout.setLayoutParams(params);
    }

    private void onDismissClick(View v) {
        dismiss(false);
    }

    private void onBackgroundClick(View v) {
        dismiss(false);
    }

    private void onOpenButtonClick(View v) {
        // Blocks a second claim while one is in flight; on this button instance it is made
        // clickable again only by onDialogDismissed, after the connection alert closes.
        openButton.setClickable(false);
        claimRedpacket();
    }

    /**
     * Closes the overlay without the expand animation and opens the detail page. The reads from
     * rpmMedia.rpmData rely on detailView being shown only in states that check that rpmData is
     * non-null.
     */
    private void onDetailClick(View v) {
        dismiss(false);
        Bundle bundle = new Bundle();
        bundle.putString("data", rpmId);
        bundle.putInt("from", rpmMedia.rpmData.getSenderId());
        bundle.putString("about", rpmMedia.rpmData.getWishMessage());
        BaseFragment rpmDetailFragment = new RpmDetailFragment();
        rpmDetailFragment.setArguments(bundle);
        parentFragment.presentFragment(rpmDetailFragment);
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        openButton.setClickable(true);
    }

    private void onResultReceived(Object[] result) {
        // The controller callback may come on another thread. Posting to the UI thread keeps these
        // flag writes on the same thread as the rotation listener that sets animationEnded.
        AndroidUtilities.runOnUIThread(() -> {
            this.arguments = result;
            this.dataReady = true;
            checkReadyToShow();
        });
    }

    private void onDialogCancel(DialogInterface dialogInterface) {
        dismiss(false);
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        dismiss(false);
    }

    /**
     * A RedpacketInfo goes to handleClaimResult, and a String is shown as an alert. Anything else,
     * such as a null or empty array or another type, shows InternalError. Both alerts close the
     * overlay when they are dismissed.
     */
    private void handleLoadedData() {
        if (arguments != null && arguments.length > 0 && arguments[0] != null) {
            if (arguments[0] instanceof RedpacketInfo) {
                handleClaimResult((RedpacketInfo) arguments[0]);
                return;
            } else if (arguments[0] instanceof String) {
                parentFragment.showAlertWithDismissListener((String) arguments[0], new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dismiss(false);
                    }
                });
                return;
            }
        }
        parentFragment.showAlertWithDismissListener(LocaleController.getString("InternalError", R.string.InternalError), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismiss(false);
            }
        });
    }

    /**
     * Registered as the end listener of the Y-scale spring, so the rotation starts once the bounce
     * has settled.
     */
    private void onSpringUpdate(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        rotateAnimator.start();
    }

    private void claimRedpacket() {

        // Connection state 2 is the same value that makes didReceivedNotification show the
        // internet-error alert. Here the alert instead makes the button clickable again and leaves
        // the overlay open.
        if (ConnectionsManager.getInstance(accountId).getConnectionState() == 2) {
            parentFragment.showAlertWithDismissListener(LocaleController.getString("InternetError", R.string.InternetError), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismissed(dialog);
                }
            });
            return;
        }

        // The spin starts before the request is sent, so the two rotation repeats counted in
        // startAnimations run while the network call is under way.
        startAnimations();

        if (data == null) {
            AndroidUtilities.showToast(LocaleController.getString("RedpacketDataIsNull", R.string.RedpacketDataIsNull));
            return;
        }
        RedpacketSendRequest sendRequest = new RedpacketSendRequest();
        // The request carries the current user's display name and the packet id; message.id is
        // read here, so message must be non-null on this path.
        TLRPC.User user = UserConfig.getInstance(accountId).getCurrentUser();
        sendRequest.setUserName(UserObject.getUserName(user));
        sendRequest.setRpmId(rpmId);
        RedpacketController.getInstance(accountId).receiveRedpacket(peer, message.id, sendRequest, result -> onResultReceived(result));
    }

    private void playReceiveSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.rpm_receive_sound);
        // Each play creates its own player, and the completion listener releases it once the sound
        // ends.
        mediaPlayer.setOnCompletionListener(mp -> mp.release());
        mediaPlayer.start();
    }

    /**
     * Stops the spinner first. The status switch reads arguments[0], and handleLoadedData passes
     * that same object as the data parameter, which only the detail-page case uses.
     */
    private void handleClaimResult(RedpacketInfo data) {
        cancelAnimations();
        if (arguments != null && arguments.length > 0 && arguments[0] != null) {
            if (arguments[0] instanceof RedpacketInfo) {
                int state = ((RedpacketInfo) arguments[0]).getStatus();

                // -102: wallet not activated, 1: all claimed, 2: received, 3: expired, 4: opened elsewhere
                switch (state) {
                    case -102:
                        // The overlay is closed first so the wallet bulletin shows on the parent
                        // fragment itself.
                        dismiss(false);
                        OpenFragmentHelperKt.showWalletLinkBulletin(parentFragment, LocaleController.getString("WalletNotActivatedTip", R.string.WalletNotActivatedTip));
                        break;
                    case 1:
                        showAllClaimedState();
                        // The media is marked and pushed through updateMessage so the chat shows
                        // the packet as fully taken.
                        if (message != null && message.media != null && message.media instanceof TLRPC2.RedpacketMessage) {
                            ((TLRPC2.RedpacketMessage) message.media).markAllReceived();
                            MessagesController.getInstance(accountId).updateMessage(message);
                        }
                        break;
                    case 2:
                        playReceiveSound();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", rpmId);
                        bundle.putSerializable("detailData", data);
                        BaseFragment rpmDetailFragment = new RpmDetailFragment();
                        rpmDetailFragment.setArguments(bundle);
                        // The detail page gets the server RedpacketInfo, so it can show the claim
                        // without a fresh fetch. dismiss(true) then plays the expand animation
                        // over the new page.
                        parentFragment.presentFragmentWithOptions(rpmDetailFragment, false, true);
                        dismiss(true);
                        break;
                    case 3:
                        // Here the expired envelope is shown only when the message media is a
                        // RedpacketMessage; otherwise the envelope stays as it was.
                        if (message != null && message.media != null && message.media instanceof TLRPC2.RedpacketMessage) {
                            ((TLRPC2.RedpacketMessage) message.media).markExpired();
                            MessagesController.getInstance(accountId).updateMessage(message);
                            showExpiredState();
                        }
                        break;
                    case 4:
                        // Only an alert is shown. The overlay stays up with the open button still
                        // not clickable, since it was disabled on tap.
                        parentFragment.showAlert(LocaleController.getString("OpenInOther", R.string.OpenInOther));
                        break;
                }
            } else if (arguments[0] instanceof String) {
                parentFragment.showAlert(arguments[0] + "");
            }
        } else {
            AndroidUtilities.showToast(LocaleController.getString("InternalError", R.string.InternalError));
        }
    }

    private void playBlessingAnimation() {
        // The envelope starts at scale 0 from buildViews. It grows to full size on both axes in
        // 250 ms, and the BounceInterpolator makes it bounce as it lands.
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 0, 1f);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 0, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(envelopeLayout, sx, sy);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(250L).start();
        playBlessingLottie();
    }

    // Goes on only once both the server response and the open-button animation are done.
    private void checkReadyToShow() {
        // This runs on both the result path and the rotation path, so the elapsed time can be
        // logged twice for one claim.
        StatisticLogger.logElapsedTime(createdAt, System.currentTimeMillis());
        if (dataReady && animationEnded) {
            // The flags are cleared before the handler is posted, so a later call cannot handle
            // the same result a second time.
            dataReady = false;
            animationEnded = false;
            AndroidUtilities.runOnUIThread(() -> handleLoadedData());
        }
    }

    private void playBlessingLottie() {
        // With no path, the static blessing image set in buildViews stays, and playAnimation is
        // still called on the view.
        String filePath = RedpacketController.getInstance(accountId).getAnimationAssetPath(animationPath);
        if (filePath != null) {

            try {
                // The composition is read from the app assets in a blocking call on the calling
                // thread. A load failure is printed, and the view keeps its static image.
                LottieComposition composition = LottieCompositionFactory.fromAssetSync(activity, filePath).getValue();
                if (composition != null) {
                    blessingAnimation.setComposition(composition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // -1 is ValueAnimator.INFINITE, so a loaded composition loops until the view goes
            // away.
            blessingAnimation.setRepeatCount(-1);
        }
        blessingAnimation.playAnimation();
    }

    private void startAnimations() {
        // Each spring runs the button scale from 0.5 to 1. A damping ratio of 0.5 is under 1, so
        // the button overshoots and wobbles before it settles.
        scaleXSpring = new SpringAnimation(openButton, DynamicAnimation.SCALE_X, 1f)
                .setStartValue(0.5f).setStartVelocity(1.3f);
        scaleXSpring.getSpring().setDampingRatio(0.5f);
        scaleYSpring = new SpringAnimation(openButton, DynamicAnimation.SCALE_Y, 1f)
                .setStartValue(0.5f).setStartVelocity(1.3f);
        scaleYSpring.getSpring().setDampingRatio(0.5f);

        // One turn is 0 to 359 degrees in 300 ms. The listener counts repeats: the first comes at
        // about 300 ms and the second at about 600 ms, and the second sets animationEnded. Later
        // repeats count 3, 4 and on, which never equal 2 again, so it fires once per animator.
        rotateAnimator = ObjectAnimator.ofFloat(openButton, "rotationY", 0, 359).setDuration(300);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            private int repeatCount = 0;

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (++repeatCount == 2) {
                    animationEnded = true;
                    checkReadyToShow();
                }
            }
        });

        // Only the Y spring gets the end listener. Both springs share the same start values and
        // damping, so they settle together.
        scaleYSpring.addEndListener(((animation, canceled, value, velocity) -> onSpringUpdate(animation, canceled, value, velocity)));
        scaleXSpring.start();
        scaleYSpring.start();
    }

    /**
     * The null checks matter because dismiss(false) can run before any claim has created these
     * animators.
     */
    private void cancelAnimations() {
        if (scaleXSpring != null && scaleXSpring.isRunning()) {
            scaleXSpring.cancel();
        }

        if (scaleYSpring != null && scaleYSpring.isRunning()) {
            scaleYSpring.cancel();
        }

        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    /**
     * The receiver id comes from rpmMedia.rpmData when present, otherwise from data. bindData
     * calls this only when data is non-null, so the fallback has a value.
     */
    private void showExclusiveState() {

        envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        wishView.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        blessingAnimation.setVisibility(View.GONE);

        int receiverId = rpmMedia != null && rpmMedia.rpmData != null ? rpmMedia.rpmData.getReceiverId() : data.getReceiverId();
        TLRPC.User user = MessagesController.getInstance(accountId).getUser(receiverId);

        this.promptView.setVisibility(View.VISIBLE);
        this.promptView.setText(String.format(LocaleController.getString("RedpacketExclusivePrompt", R.string.RedpacketExclusivePrompt), UserObject.getUserName(user)));

        // The detail link shows only when the current user sent the packet.
        if (rpmMedia != null && rpmMedia.rpmData != null
                && rpmMedia.rpmData.getSenderId() == UserConfig.getInstance(accountId).getClientUserId()) {
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }

    }

    /**
     * bindData also uses this when only rpmMedia is bound. The wish text is replaced by the
     * expired message, and the wish line limit goes back to three.
     */
    private void showExpiredState() {
        envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        wishView.setMaxLines(3);
        wishView.setText(LocaleController.getString("CantReceivedExpired", R.string.CantReceivedExpired));
        openButton.setVisibility(View.GONE);

        if (rpmMedia != null && rpmMedia.rpmData != null
                && rpmMedia.rpmData.getSenderId() == UserConfig.getInstance(accountId).getClientUserId()) {
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }
    }

    private void showAllClaimedState() {
        envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
        topImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        wishView.setMaxLines(3);
        wishView.setText(LocaleController.getString("RedpacketHasBeenAllReceived", R.string.RedpacketHasBeenAllReceived));
        openButton.setVisibility(View.GONE);
        // Unlike the other states, there is no sender check here: the detail link depends only on
        // the rpmData status being 3.
        if (rpmMedia != null && rpmMedia.rpmData != null
                && rpmMedia.rpmData.getStatus() == 3) {
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }
    }

    /**
     * This is the only place that makes openButton visible, since buildViews creates it hidden.
     * The wish is cut to one line so it does not run into the button placed below it.
     */
    private void showOpenableState() {
        openButton.setVisibility(View.VISIBLE);
        wishView.setMaxLines(1);
    }

    /**
     * The instance is created lazily. The lock is taken only while the instance is still null, and
     * the second check stops two threads from each creating one.
     */
    public static RedpacketDialog getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new RedpacketDialog();
            }
        }

        return instance;
    }


    /**
     * The value becomes animationPath. It is null when rpmData is absent, and
     * playBlessingLottie then loads nothing.
     */
    private String getRpmTitle() {
        if (rpmMedia != null && rpmMedia.rpmData != null) {
            return rpmMedia.rpmData.getAnimationKey();
        }
        return null;
    }

    /**
     * Builds a fresh view tree on each show. Sizes are in dp: the envelope is 288 by 377, and the
     * name sits at a top margin of 100, the prompt at 126, the blessing at 133, the wish at 198
     * and the button at 230. The prompt and blessing overlap, and showExclusiveState hides the
     * blessing when it shows the prompt.
     */
    private void buildViews(Context context) {

        this.context = context;

        envelopeLayout = new FrameLayout(context);
        // Scale 0 keeps the envelope unseen until showAnimated bounces it in.
        envelopeLayout.setScaleX(0);
        envelopeLayout.setScaleY(0);
        // A clickable envelope takes taps made on it, so they do not reach rootView's click
        // listener, which closes the overlay.
        envelopeLayout.setClickable(true);
        rootView.addView(envelopeLayout, LayoutHelper.createFrameWithGravity(288, 377, Gravity.CENTER));


        backgroundImage = new ImageView(context);
        backgroundImage.setImageResource(R.drawable.bg_envope);
        envelopeLayout.addView(backgroundImage, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        topImage = new ImageView(context);
        topImage.setImageResource(R.drawable.icon_redpacket_bg_2);
        topImage.setAdjustViewBounds(true);
        topImage.setVisibility(View.GONE);
        envelopeLayout.addView(topImage, LayoutHelper.createFrameWithGravity(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomImage = new ImageView(context);
        bottomImage.setImageResource(R.drawable.icon_redpacket_bg_1);
        bottomImage.setAdjustViewBounds(true);
        bottomImage.setVisibility(View.GONE);
        envelopeLayout.addView(bottomImage, LayoutHelper.createFrameWithGravity(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ImageView closeBtn = new ImageView(context);
        int dp = AndroidUtilities.dp(12);
        closeBtn.setPadding(dp, dp, dp, dp);
        closeBtn.setImageResource(R.drawable.btn_redenvelope_close);
        closeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        envelopeLayout.addView(closeBtn, LayoutHelper.createFrameWithGravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));


        FrameLayout frameLayout = new FrameLayout(context);
        envelopeLayout.addView(frameLayout, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 25, 0, 0));

        avatarDrawable = new AvatarDrawable();
        avatar = new BackupImageView(context);
        avatar.setRoundRadius(AndroidUtilities.dp(27.5f));
        frameLayout.addView(avatar, LayoutHelper.createFrameWithMargins(55, 55, Gravity.CENTER_HORIZONTAL, 0, 7f, 0, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextColor(Theme.getColor("key_redpacket_from_name_text_color"));
        envelopeLayout.addView(nameView, LayoutHelper.createFrameWithMargins(150, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 100, 16, 0));

        promptView = new TextView(context);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);
        promptView.setTextColor(Theme.getColor("key_redpacket_from_name_text_color"));
        promptView.setVisibility(View.GONE);
        envelopeLayout.addView(promptView,LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 126, 16, 0));


        blessingAnimation = new LottieAnimationView(new ContextThemeWrapper(context, x260ky.m720gs.a2m0t.wz00h.R.style.Theme_AppCompat_Light));
        // This static image stays in place until playBlessingLottie loads a composition.
        blessingAnimation.setImageResource(R.drawable.icon_redpacket_blessing);
        envelopeLayout.addView(blessingAnimation, LayoutHelper.createFrameWithMargins(60, 60, Gravity.CENTER_HORIZONTAL, 0, 133f, 0, 0));


        wishView = new TextView(context);
        wishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        wishView.setMaxLines(3);
        wishView.setEllipsize(TextUtils.TruncateAt.END);
        wishView.setTextColor(Theme.getColor("key_redpacket_wish_text_color"));
        wishView.setGravity(Gravity.CENTER_HORIZONTAL);
        envelopeLayout.addView(wishView, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 198, 16, 0));


        openButton = new ImageView(context);
        openButton.setVisibility(View.GONE);
        openButton.setImageResource(R.drawable.btn_redpacket_gold);
        openButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        envelopeLayout.addView(openButton, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 230, 0, 0));

        detailView = new TextView(context);
        detailView.setGravity(Gravity.CENTER_VERTICAL);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        detailView.setTextColor(Theme.getColor("key_redpacket_reddetail_color"));
        detailView.setText(LocaleController.getString("ReadRedpacketDetail", R.string.ReadRedpacketDetail));
        detailView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        detailView.setCompoundDrawablesWithIntrinsicBounds(null, null, Theme.redpacketDetailDrawable, null);
        detailView.setVisibility(View.GONE);
        envelopeLayout.addView(detailView, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 40));


        closeBtn.setOnClickListener((v) -> onDismissClick(v));

        openButton.setOnClickListener((v) -> onOpenButtonClick(v));
        detailView.setOnClickListener(v -> onDetailClick(v));
        createdAt = System.currentTimeMillis();
    }

    private void onAlertDismiss(DialogInterface dialog) {
        dismiss(false);
    }

    /**
     * This is the only alert path that checks parentFragment for null. Dismissing the alert closes
     * the overlay.
     */
    private void showInternetError() {
        if (parentFragment != null)
            parentFragment.showAlertWithDismissListener(LocaleController.getString("InternetErro", R.string.InternetError), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss(false);
                }
            });
    }

    private void updateHeight(ViewGroup.LayoutParams params, ValueAnimator valueAnimator) {
        params.height = (int) valueAnimator.getAnimatedValue();
        envelopeLayout.setLayoutParams(params);
    }

    /**
     * show must run first, because this writes into views and the AvatarDrawable that buildViews
     * creates. When data and rpmMedia are both null it returns without changing anything. Sender
     * and wish come from data when present, otherwise from rpmMedia.rpmData, and senderId stays 0
     * when neither has them.
     */
    @SuppressLint("SetTextI18n")
    public RedpacketDialog bindData(RedpacketInfo data, TLRPC2.RedpacketMessage rpmMedia, TLRPC.InputChannel peer, String rpmId, TLRPC.Message message) {

        if (data == null && rpmMedia == null) {
            return this;
        }

        this.data = data;
        this.rpmMedia = rpmMedia;
        this.peer = peer;
        this.rpmId = rpmId;
        this.message = message;

        int senderId = 0;
        String wishMessage = null;
        if (data != null) {
            senderId = data.getSenderId();
            wishMessage = data.getWishMessage();
        } else if (rpmMedia.rpmData != null) {
            senderId = rpmMedia.rpmData.getSenderId();
            wishMessage = rpmMedia.rpmData.getWishMessage();
        }

        animationPath = this.getRpmTitle();

        TLRPC.User user = MessagesController.getInstance(accountId).getUser(senderId);
        // Avatar, name and wish are set only when the sender is found in MessagesController;
        // otherwise the texts keep what buildViews set.
        if (user != null) {

            avatarDrawable.setInfo(user);

            TLRPC.UserProfilePhoto photo = user.photo;
            avatar.setImage(photo != null ? photo.photo_small : null,
                    "50_50", avatarDrawable);

            nameView.setText("" + UserObject.getUserName(user));
            // String concatenation turns a null wish message into the text "null".
            wishView.setText("" + wishMessage);
        }

        if (data != null) {
            // Status 1 opens the packet, 3 shows it expired, 4 with type 4 or status 5 shows the
            // exclusive state, and 4 with any other type shows it fully taken. For example, status
            // 4 with type 2 goes to showAllClaimedState. Any other status leaves the views as
            // built, with the open button hidden.
            switch (data.getStatus()) {
                case 1:
                    showOpenableState();
                    break;
                case 3:
                    showExpiredState();
                    break;
                case 4:
                    if (data.getType() == 4) {
                        showExclusiveState();
                    } else {
                        showAllClaimedState();
                    }
                    break;
                case 5:
                    showExclusiveState();
                    break;
            }
        } else {
            // With only rpmMedia bound, the envelope shows as expired whatever rpmData holds.
            showExpiredState();
        }

        return this;
    }

    public RedpacketDialog setParentFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
        return this;
    }

    public void showAnimated() {
        try {
            // Uses activity, so show must have run. Any exception while hiding the keyboard is
            // logged, and the envelope animation still plays.
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            FileLog.error(e);
        }
        playBlessingAnimation();
    }

    public boolean isShowing() {
        // True while rootView is attached to a parent, which means between show and its removal in
        // dismiss.
        return rootView != null && rootView.getParent() != null;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // It checks this dialog's own accountId and not the notification's account argument, then
        // shows the alert on the UI thread.
        if (id == NotificationCenter.didUpdateConnectionState && ConnectionsManager.getInstance(accountId).getConnectionState() == 2) {
            AndroidUtilities.runOnUIThread(() -> showInternetError());
        }
    }

    public void dismiss(boolean fromSendBtn) {

        // Pending controller requests are cleared first on both paths, so a late claim result no
        // longer reaches this dialog.
        RedpacketController.getInstance(accountId).clearRequests();

        // With fromSendBtn true, the envelope grows past the screen and is removed when that ends.
        // With false, animations stop and the overlay goes at once. The observer is removed in
        // both cases.
        if (fromSendBtn) {

            openButton.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            topImage.setVisibility(View.VISIBLE);
            bottomImage.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams param = envelopeLayout.getLayoutParams();

            // Height runs from dp(377) to twice the screen height plus dp(377) over 400 ms. On a
            // 1080 by 2340 pixel screen at density 3 that is 1131 to 5811 pixels, and width goes
            // from 864 to 1.3 times 1080, which is 1404.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(377), AndroidUtilities.displaySize.y * 2 + AndroidUtilities.dp(377)).setDuration(400);
            heightAnimator.addUpdateListener((animator) -> updateHeight(param, animator));

            ValueAnimator widthAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(288), (int) (AndroidUtilities.displaySize.x * 1.3)).setDuration(400);
            widthAnimator.addUpdateListener((animator) -> updateWidth(param, animator));

            heightAnimator.start();
            widthAnimator.start();
            // Added after start, but the animator ends 400 ms later on this thread, so the
            // listener still gets onAnimationEnd and removes the overlay then.
            widthAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
                    parent.removeView(rootView);
                }
            });
        } else if (rootView != null && activity != null) {
            cancelAnimations();
            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
            parent.removeView(rootView);
        }

        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.didUpdateConnectionState);

    }

    /**
     * Stores the activity and account, builds and attaches a new overlay and starts listening for
     * connection-state changes. The views exist only after this call, so bindData and showAnimated
     * come after it.
     */
    public RedpacketDialog show(int currentAccount, Activity activity) {

        this.activity = activity;
        accountId = currentAccount;

        // An overlay left from an earlier show is removed so that two are not stacked on the decor
        // view.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        rootView = new FrameLayout(activity);
        // 0x72000000 is black at alpha 0x72 out of 0xFF, so the screen behind shows through at
        // about 55% brightness.
        rootView.setBackgroundColor(0x72000000);
        buildViews(activity);

        // A tap on the dim area outside the envelope closes the overlay.
        rootView.setOnClickListener((v) -> onBackgroundClick(v));

        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didUpdateConnectionState);

        return this;
    }
}
