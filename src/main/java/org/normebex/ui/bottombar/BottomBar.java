package org.normebex.ui.bottombar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;

import java.io.IOException;
import java.util.zip.ZipInputStream;

import org.normebex.messenger.config.AppConfigs;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NearbyNotifyData;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.MomentStateUtils;
import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.nearby.NearbyController;
import org.normebex.messenger.query.MessagesQuery;

import x260ky.m720gs.a2m0t.wz00h.R;

public class BottomBar extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    private static final String TAG = "BottomBar";

    private TextView contactText;
    private TextView chatText;
    private TextView gameText;
    private TextView discoveryText;
    private TextView walletText;
    private TextView settingText;
    private LottieAnimationView contactAnimation;
    private LottieAnimationView chatAnimation;
    private LottieAnimationView gameAnimation;
    private LottieAnimationView discoveryAnimation;
    private LottieAnimationView walletAnimation;
    private LottieAnimationView settingAnimation;
    private DotCounterView unreadCountBadge;
    private DotCounterView chatDotBadge;
    private View bottomLine;
    private LinearLayout mainContainer;
    private RelativeLayout chatLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout gameLayout;
    private RelativeLayout discoveryLayout;
    private RelativeLayout walletLayout;
    private RelativeLayout settingLayout;
    private FrameLayout rootLayout;

    private View contactSelectedBg;
    private View chatSelectedBg;
    private View discoverySelectedBg;
    private View walletSelectedBg;
    private View gameSelectedBg;
    private View settingSelectedBg;

    private DotCounterView momentBadge;

    private boolean fansXEnabled;
    private boolean momentHidden;

    private LayerDrawable normalBackground;
    private LayerDrawable gameBackground;

    private int currentPosition = 0;
    private int accountIndex = 0;

    private ObjectAnimator textNormalToSelectedAnimator =
            ObjectAnimator.ofArgb(null, "textColor", Theme.getColor("bottomBarTextNormal"), Theme.getColor("bottomBarTextSelected"));
    private ObjectAnimator textSelectedToNormalAnimator =
            ObjectAnimator.ofArgb(null, "textColor", Theme.getColor("bottomBarTextSelected"), Theme.getColor("bottomBarTextNormal"));
    private ObjectAnimator textNormalToGameAnimator =
            ObjectAnimator.ofArgb(null, "textColor", Theme.getColor("bottomBarTextNormal"), Theme.getColor("bottomGameCenterTextSelected"));

    private ObjectAnimator textGameToNormalAnimator =
            ObjectAnimator.ofArgb(null, "textColor", Theme.getColor("bottomGameCenterTextSelected"), Theme.getColor("bottomBarTextNormal"));

    private LottieAnimationView currentAnimation = null;

    private View currentBgView = null;

    public BottomBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void createBackgrounds() {
        // 模式1：非游戏中心
        normalBackground = new LayerDrawable(new Drawable[0]);

        // 底层渐变，内缩后露出的 1dp 作为边框
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(AndroidUtilities.dp(50));
        bg.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        bg.setColors(new int[]{Theme.getColor(Theme.key_bottomBarBorderStart), Theme.getColor(Theme.key_bottomBarBorderEnd)});
        normalBackground.addLayer(bg);

        // 顶层填充色
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(AndroidUtilities.dp(50));
        border.setShape(GradientDrawable.RECTANGLE);
        border.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        border.setColors(new int[]{Theme.getColor("bottomBarDefault"), Theme.getColor("bottomBarDefault")});
        border.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        normalBackground.addLayer(border);

        // 设置边框宽度
        normalBackground.setLayerInset(1,
                AndroidUtilities.dp(1),
                AndroidUtilities.dp(1),
                AndroidUtilities.dp(1),
                AndroidUtilities.dp(1));

        // 模式2：游戏中心
        gameBackground = new LayerDrawable(new Drawable[0]);

        // 底层渐变，内缩后露出的 1dp 作为边框
        GradientDrawable bgGame = new GradientDrawable();
        bgGame.setShape(GradientDrawable.RECTANGLE);
        bgGame.setCornerRadius(AndroidUtilities.dp(50));
        bgGame.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        bgGame.setColors(new int[]{Theme.getColor(Theme.key_bottomBarBorderStart), Theme.getColor(Theme.key_bottomBarBorderEnd)});
        gameBackground.addLayer(bgGame);

        // 顶层渐变填充
        GradientDrawable borderGame = new GradientDrawable();
        borderGame.setCornerRadius(AndroidUtilities.dp(50));
        borderGame.setShape(GradientDrawable.RECTANGLE);
        borderGame.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        borderGame.setColors(new int[]{0xff2e324b, 0xff1d1e34});
        borderGame.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gameBackground.addLayer(borderGame);

        // 设置边框宽度
        gameBackground.setLayerInset(1,
                AndroidUtilities.dp(1),
                AndroidUtilities.dp(1),
                AndroidUtilities.dp(1),
                AndroidUtilities.dp(1));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        setClickable(true);
        textNormalToSelectedAnimator.setDuration(500);
        textNormalToGameAnimator.setDuration(500);

        rootLayout = (FrameLayout)
                LayoutInflater.from(context).inflate(R.layout.module_bottom_layout, null);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        gradientDrawable.setColors(new int[]{Theme.getColor("key_ffffff_000000"), 0x00000000});
        rootLayout.setBackground(gradientDrawable);
        addView(rootLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        chatDotBadge = rootLayout.findViewById(R.id.dot_chat);
        chatDotBadge.setTextSize(AndroidUtilities.dp(9));
        mainContainer = rootLayout.findViewById(R.id.mainContainer);
        bottomLine = rootLayout.findViewById(R.id.bottom_line);
        bottomLine.setBackgroundColor(Theme.getColor("bottomBarLineDefault"));
        chatLayout = rootLayout.findViewById(R.id.bottom_layout_chat);
        contactLayout = rootLayout.findViewById(R.id.layout_contact);
        gameLayout = rootLayout.findViewById(R.id.bottom_layout_game);
        discoveryLayout = rootLayout.findViewById(R.id.layout_discovery);
        walletLayout = rootLayout.findViewById(R.id.layout_digital_wallet);
        settingLayout = rootLayout.findViewById(R.id.layout_setting);
        contactText = rootLayout.findViewById(R.id.text_contact);
        contactText.setText(LocaleController.getString("AttachContact", R.string.AttachContact));
        chatText = rootLayout.findViewById(R.id.text_chat);
        chatText.setText(LocaleController.getString("CustomChat", R.string.CustomChat));
        gameText = rootLayout.findViewById(R.id.text_game);
        gameText.setText(LocaleController.getString("Game", R.string.Game));
        discoveryText = rootLayout.findViewById(R.id.text_discovery);
        discoveryText.setText(LocaleController.getString("AttachDiscovery", R.string.AttachDiscovery));
        walletText = rootLayout.findViewById(R.id.text_digital_wallet);
        walletText.setText(LocaleController.getString("Wallet", R.string.Wallet));
        settingText = rootLayout.findViewById(R.id.text_setting);
        settingText.setText(LocaleController.getString("settings", R.string.settings));


        contactText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        chatText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        gameText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        discoveryText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        walletText.setTextColor(Theme.getColor("bottomBarTextNormal"));
        settingText.setTextColor(Theme.getColor("bottomBarTextNormal"));

        contactSelectedBg = rootLayout.findViewById(R.id.selected_bg_contact);
        chatSelectedBg = rootLayout.findViewById(R.id.selected_bg_chat);
        discoverySelectedBg = rootLayout.findViewById(R.id.selected_bg_discovery);
        gameSelectedBg = rootLayout.findViewById(R.id.selected_bg_game);
        walletSelectedBg = rootLayout.findViewById(R.id.selected_bg_wallet);
        settingSelectedBg = rootLayout.findViewById(R.id.selected_bg_setting);

        contactAnimation = rootLayout.findViewById(R.id.image_contact);
        chatAnimation = rootLayout.findViewById(R.id.image_chat);
        discoveryAnimation = rootLayout.findViewById(R.id.image_discovery);
        gameAnimation = rootLayout.findViewById(R.id.image_game);
        walletAnimation = rootLayout.findViewById(R.id.image_digital_wallet);
        settingAnimation = rootLayout.findViewById(R.id.image_setting);

        unreadCountBadge = rootLayout.findViewById(R.id.unReadCount);
        unreadCountBadge.setTextSize(AndroidUtilities.dp(9));
        momentBadge = rootLayout.findViewById(R.id.unReadCount_moment);

        contactSelectedBg.setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(30), 520126181));
        contactSelectedBg.setAlpha(0f);
        contactSelectedBg.setScaleX(0.6f);
        contactSelectedBg.setScaleY(0.6f);

        chatSelectedBg.setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(30), 520126181));
        chatSelectedBg.setAlpha(0f);
        chatSelectedBg.setScaleX(0.6f);
        chatSelectedBg.setScaleY(0.6f);

        discoverySelectedBg.setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(30), 520126181));
        discoverySelectedBg.setAlpha(0f);
        discoverySelectedBg.setScaleX(0.6f);
        discoverySelectedBg.setScaleY(0.6f);


        gameSelectedBg.setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(30), 520126181));
        gameSelectedBg.setAlpha(0f);
        gameSelectedBg.setScaleX(0.6f);
        gameSelectedBg.setScaleY(0.6f);

        walletSelectedBg.setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(30), 520126181));
        walletSelectedBg.setAlpha(0f);
        walletSelectedBg.setScaleX(0.6f);
        walletSelectedBg.setScaleY(0.6f);

        settingSelectedBg.setBackground(Theme.createRoundedDrawable(AndroidUtilities.dp(30), 520126181));
        settingSelectedBg.setAlpha(0f);
        settingSelectedBg.setScaleX(0.6f);
        settingSelectedBg.setScaleY(0.6f);


        if (ContactsController.getInstance(accountIndex).unreadCount > 0) {
            unreadCountBadge.setCount(ContactsController.getInstance(accountIndex).unreadCount);
            unreadCountBadge.setAlertColor();
            unreadCountBadge.setTextColor(Color.parseColor("#ffffff"));
        }

        try {
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/contact_day.json")
                    .getValue();
            if (composition != null) {
                contactAnimation.setComposition(composition);
                contactAnimation.setSpeed(2f);
            }
            LottieComposition composition1 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/discover_day.json")
                    .getValue();
            if (composition1 != null) {
                discoveryAnimation.setComposition(composition1);
                discoveryAnimation.setSpeed(2f);
            }

            LottieComposition composition2 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/chat_day.json")
                    .getValue();
            if (composition2 != null) {
                chatAnimation.setComposition(composition2);
                chatAnimation.setSpeed(2f);
            }

            LottieComposition composition3 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/QB.json")
                    .getValue();
            if (composition3 != null) {
                walletAnimation.setComposition(composition3);
                walletAnimation.setSpeed(2f);
            }
            LottieComposition composition4 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/games_day.json")
                    .getValue();
            if (composition4 != null) {
                gameAnimation.setComposition(composition4);
                gameAnimation.setSpeed(2f);
            }
            LottieComposition composition5 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/set_up_day.json")
                    .getValue();
            if (composition5 != null) {
                settingAnimation.setComposition(composition5);
                settingAnimation.setSpeed(2f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        createBackgrounds();
        mainContainer.setBackground(normalBackground);

        updateDiscoveryIcon(context, true);
    }

    private int getUnreadCount() {
        NearbyNotifyData data = NearbyController.Companion.getInstance(accountIndex).getUnreadData();
        return data != null ? data.getCount() : 0;
    }

    /**
     * 获取朋友圈未读数
     */
    private int getMomentUnreadCount() {
        return AppConfigs2.Companion.getDefault().getMainConfig().getInt("momentUnreadMessageCount", 0);
    }

    public void updateDiscoveryIcon(Context context, boolean force) {
        boolean fansXSwitch = MessagesController.getGlobalInstance().fansXSwitch;
        boolean changed = fansXSwitch != fansXEnabled;
        boolean isAnimationDisplay = currentAnimation == discoveryAnimation;
        if (!force && !changed) {
            return;
        }
        fansXEnabled = fansXSwitch;
        int discoveryMode = AppConfigs2.Companion.getDefault().getMainConfig().getInt("discoveryMode", 1);
        fansXEnabled = fansXEnabled && discoveryMode == 1;
        if (fansXEnabled) {
            discoveryText.setText(LocaleController.getString("FansX", R.string.FansX));
            discoveryAnimation.setPadding(
                    AndroidUtilities.dp(-4),
                    AndroidUtilities.dp(-4),
                    AndroidUtilities.dp(-4),
                    AndroidUtilities.dp(-4));

            try {
                boolean playOnLoad = isAnimationDisplay;
                LottieCompositionFactory.fromZipStream(new ZipInputStream(context.getAssets().open("json/tab_fansx.zip")),
                                "1.json")
                        .addListener(new LottieListener<LottieComposition>() {
                            @Override
                            public void onResult(LottieComposition r) {
                                discoveryAnimation.setComposition(r);
                                if (playOnLoad) {
                                    discoveryAnimation.playAnimation();
                                }
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            discoveryAnimation.setPadding(0, 0, 0, 0);
            discoveryText.setText(LocaleController.getString("AttachDiscovery", R.string.AttachDiscovery));
            try {
                LottieComposition composition1 = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/discover_day.json")
                        .getValue();
                if (composition1 != null) {
                    discoveryAnimation.setComposition(composition1);
                    if (isAnimationDisplay) {
                        discoveryAnimation.playAnimation();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void animateSelection(final View bgView, final TextView text,
                                  boolean animate) {

        if (textSelectedToNormalAnimator.isRunning()) {
            textSelectedToNormalAnimator.end();
        }
        if (textNormalToSelectedAnimator.isRunning()) {
            textNormalToSelectedAnimator.end();
        }
        if (textGameToNormalAnimator.isRunning()) {
            textGameToNormalAnimator.end();
        }
        if (textNormalToGameAnimator.isRunning()) {
            textNormalToGameAnimator.end();
        }

        // 移除之前选中的背景动画
        if (currentBgView != null) {
            currentBgView.animate()
                    .scaleX(0.6F)
                    .scaleY(0.6F)
                    .alpha(0F)
                    .start();
        }

        // 显示新选中的背景动画
        if (bgView != null) {
            bgView.animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .alpha(1F)
                    .start();
        }


        currentBgView = bgView;

        // 文字颜色动画
        textSelectedToNormalAnimator.setTarget(textNormalToSelectedAnimator.getTarget());
        textGameToNormalAnimator.setTarget(textNormalToGameAnimator.getTarget());
        textSelectedToNormalAnimator.end();
        textGameToNormalAnimator.end();


        if (text == gameText) {
            textNormalToGameAnimator.setTarget(text);
            if (animate) {
                textNormalToGameAnimator.start();
            } else {
                textNormalToGameAnimator.end();
            }
        } else {
            textNormalToSelectedAnimator.setTarget(text);
            if (animate) {
                textNormalToSelectedAnimator.start();
            } else {
                textNormalToSelectedAnimator.end();
            }
        }
    }

    private void addObservers() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.bottomBarGlobalUpdate);

        NotificationCenter.getInstance(accountIndex).addObserver(this, NotificationCenter.contactsUnreadCountUpdated);
        NotificationCenter.getInstance(accountIndex).addObserver(this, NotificationCenter.momentUnreadUpdated);
        NotificationCenter.getInstance(accountIndex).addObserver(this, NotificationCenter.momentMessagesUpdated);
        NotificationCenter.getInstance(accountIndex).addObserver(this, NotificationCenter.momentStateUpdated);
        NotificationCenter.getInstance(accountIndex).addObserver(this, NotificationCenter.momentBadgeVisibilityChanged);
        NotificationCenter.getInstance(accountIndex).addObserver(this, NotificationCenter.momentDotUpdated);
    }

    private void removeObservers() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.bottomBarGlobalUpdate);
        NotificationCenter.getInstance(accountIndex).removeObserver(this, NotificationCenter.contactsUnreadCountUpdated);
        NotificationCenter.getInstance(accountIndex).removeObserver(this, NotificationCenter.momentUnreadUpdated);
        NotificationCenter.getInstance(accountIndex).removeObserver(this, NotificationCenter.momentMessagesUpdated);
        NotificationCenter.getInstance(accountIndex).removeObserver(this, NotificationCenter.momentStateUpdated);
        NotificationCenter.getInstance(accountIndex).removeObserver(this, NotificationCenter.momentBadgeVisibilityChanged);
        NotificationCenter.getInstance(accountIndex).removeObserver(this, NotificationCenter.momentDotUpdated);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addObservers();
        unreadCountBadge.setCount(ContactsController.getInstance(accountIndex).unreadCount);
        unreadCountBadge.setAlertColor();
        unreadCountBadge.setTextColor(Color.parseColor("#ffffff"));
        updateMomentBadge();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeObservers();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactsUnreadCountUpdated) {
            unreadCountBadge.setCount(ContactsController.getInstance(accountIndex).unreadCount);
            unreadCountBadge.setAlertColor();
            unreadCountBadge.setTextColor(Color.parseColor("#ffffff"));
        } else if (id == NotificationCenter.momentUnreadUpdated || id == NotificationCenter.momentMessagesUpdated) {
            updateMomentBadge();
        } else if (id == NotificationCenter.bottomBarGlobalUpdate) {
            // 无需处理
        } else if (id == NotificationCenter.momentStateUpdated || id == NotificationCenter.momentDotUpdated) {
            updateMomentBadge();
        } else if (id == NotificationCenter.momentBadgeVisibilityChanged) {
            if (args != null && args.length > 0) {
                momentHidden = (boolean) args[0];
                if (momentBadge == null) {
                    return;
                }
                updateMomentBadge();
            }
        }
    }


    public RelativeLayout getChatLayout() {
        return chatLayout;
    }

    public RelativeLayout getContactLayout() {
        return contactLayout;
    }

    public RelativeLayout getWalletLayout() {
        return walletLayout;
    }

    public RelativeLayout getDiscoveryLayout() {
        return discoveryLayout;
    }

    public RelativeLayout getGameLayout() {
        return gameLayout;
    }

    public RelativeLayout getSettingLayout() {
        return settingLayout;
    }

    public void selectTab(int position, boolean animation) {
        if (position == currentPosition) {
            return;
        }
        if (currentAnimation != null) {
            currentAnimation.cancelAnimation();
            if (currentAnimation == discoveryAnimation && fansXEnabled) {
                currentAnimation.setSpeed(-2f);
                currentAnimation.playAnimation();

            } else {
                currentAnimation.setProgress(0f);
            }
        }
        currentPosition = position;
        TextView targetText = null;
        View targetBg = null;

        switch (position) {
            case 0:
                currentAnimation = contactAnimation;
                targetText = contactText;
                targetBg = contactSelectedBg;
                break;
            case 1:
                currentAnimation = chatAnimation;
                targetText = chatText;
                targetBg = chatSelectedBg;
                break;
            case 2:
                currentAnimation = discoveryAnimation;
                targetText = discoveryText;
                targetBg = discoverySelectedBg;
                break;
            case 3:
                currentAnimation = gameAnimation;
                targetText = gameText;
                targetBg = gameSelectedBg;
                break;
            case 4:
                currentAnimation = settingAnimation;
                targetText = settingText;
                targetBg = settingSelectedBg;
                break;
        }
        animateSelection(targetBg, targetText, animation);
        currentAnimation.cancelAnimation();
        if (animation) {
            if (currentAnimation == discoveryAnimation && fansXEnabled) {
                currentAnimation.setSpeed(2f);
            }
            currentAnimation.playAnimation();
        } else {
            currentAnimation.setProgress(1f);
        }
    }

    public void setTabTopColor(int color) {
    }

    public void setGameMode(boolean isGameMode) {
        if (isGameMode) {
            mainContainer.setBackground(gameBackground);
            GradientDrawable bg = (GradientDrawable) rootLayout.getBackground();
            bg.setColors(new int[]{0xff2e324b, 0x00000000});
        } else {
            mainContainer.setBackground(normalBackground);
            GradientDrawable bg = (GradientDrawable) rootLayout.getBackground();
            bg.setColors(new int[]{Theme.getColor("key_ffffff_000000"), 0x00000000});
        }
    }

    public void setChatProgress(float progress) {
        chatAnimation.setProgress(progress);
    }

    public void setContactProgress(float progress) {
        contactAnimation.setProgress(progress);
    }

    public void setAccount(int account) {
        removeObservers();
        accountIndex = account;
        addObservers();
    }

    public void updateMomentBadge() {
        if (momentBadge == null) {
            return;
        }

        if (momentHidden) {
            return;
        }
        // 是否显示红点
        int unReadCount = getUnreadCount();
        boolean showDot = !(MomentStateUtils.isMomentRead(accountIndex) && unReadCount == 0 && MessagesQuery.getInstance(accountIndex).getPendingList().size() == 0);
        if (!showDot) {
            showDot = AppConfigs.Companion.getOrCreate(accountIndex).isMomentsIsShowRedPoint();
        }
        int momentUnReadCount = getMomentUnreadCount();
        if (momentUnReadCount > 0) {
            momentBadge.setCount(momentUnReadCount);
            momentBadge.setTextSize(AndroidUtilities.dp(9));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) momentBadge.getLayoutParams();
        } else if (showDot) {
            showMomentDot();
        } else {
            momentBadge.setCount(0);
        }

    }

    private void showMomentDot() {
        momentBadge.clearText();
        momentBadge.setTextSize(AndroidUtilities.dp(5));
        momentBadge.setText("");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) momentBadge.getLayoutParams();
    }

    public void setBottomLineColor(int color) {
        bottomLine.setBackgroundColor(color);
    }

    public void setDiscoveryProgress(float floatValue) {
        discoveryAnimation.setProgress(floatValue);
    }

    public void setChatBadgeCount(int count) {
        if (chatDotBadge == null) {
            return;
        }
        if (count <= 0) {
            count = 0;
        }
        chatDotBadge.setCount(count);
        chatDotBadge.setAlertColor();
        chatDotBadge.setTextColor(Color.parseColor("#ffffff"));
    }

    /** Keeps the bar above the system's bottom inset; animated slides it there. */
    public void setBottomInset(int inset, boolean animated) {
        if (getPaddingBottom() == inset) {
            return;
        }
        if (animated) {
            setTranslationY(inset - getPaddingBottom());
            animate().translationY(0).setDuration(150).start();
        }
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), inset);
    }

    public void setWalletProgress(float floatValue) {
        walletAnimation.setProgress(floatValue);
    }

}
