/*
 * Inflates a bottom bar layout whose views come in parallel sets named for chat, contact, digital
 * wallet, discovery, game and setting, and resolves thirty-two descendants into public final
 * fields. Both inflate overloads end in bind, which walks the required IDs in a fixed order, stops
 * at the first one not found and throws a NullPointerException naming it; only a complete set
 * reaches the private constructor. The root must be a FrameLayout for the final cast. Callers then
 * work with the bar through these fields directly; the binding holds no logic or mutable state of
 * its own.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import org.normebex.ui.myviews.DotCounterView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Implements ViewBinding so code written against that interface can reach the bar's root; all
 * thirty-three fields, root included, are final and set only by the constructor.
 */
public final class ModuleBottomLayoutBinding implements ViewBinding {
    /**
     * Returned both by getRootFrame, typed, and by getRoot, as a View; both yield this one object.
     */
    @NonNull
    private final FrameLayout rootFrame;

    /**
     * Chat and game containers use the bottomLayout prefix while contact, digital wallet,
     * discovery and setting use layout, so code handling all six containers has to list them by
     * name rather than build names from one pattern.
     */
    @NonNull
    public final RelativeLayout bottomLayoutChat;

    @NonNull
    public final RelativeLayout bottomLayoutGame;

    /**
     * A plain View; no narrower type is required, so any view class carrying bottom_line satisfies
     * the lookup.
     */
    @NonNull
    public final View bottomLine;

    /**
     * Only chat, digital wallet, game and setting get a dot field; contact and discovery have
     * none, so code setting dots for every entry must skip those two.
     */
    @NonNull
    public final DotCounterView dotChat;

    @NonNull
    public final DotCounterView dotDigitalWallet;

    @NonNull
    public final DotCounterView dotGame;

    @NonNull
    public final DotCounterView dotSetting;

    /**
     * One animation view per entry, six in all, including contact and discovery, which lack dot
     * fields.
     */
    @NonNull
    public final LottieAnimationView imageChat;

    @NonNull
    public final LottieAnimationView imageContact;

    @NonNull
    public final LottieAnimationView imageDigitalWallet;

    @NonNull
    public final LottieAnimationView imageDiscovery;

    @NonNull
    public final LottieAnimationView imageGame;

    @NonNull
    public final LottieAnimationView imageSetting;

    @NonNull
    public final RelativeLayout layoutContact;

    @NonNull
    public final RelativeLayout layoutDigitalWallet;

    @NonNull
    public final RelativeLayout layoutDiscovery;

    @NonNull
    public final RelativeLayout layoutSetting;

    /**
     * A LinearLayout found below the FrameLayout root; since findChildViewById skips the root,
     * this ID must sit on a descendant.
     */
    @NonNull
    public final LinearLayout mainContainer;

    /**
     * Six selection views; the digital wallet one is named selectedBgWallet, unlike
     * imageDigitalWallet and textDigitalWallet, following its ID selected_bg_wallet.
     */
    @NonNull
    public final View selectedBgChat;

    @NonNull
    public final View selectedBgContact;

    @NonNull
    public final View selectedBgDiscovery;

    @NonNull
    public final View selectedBgGame;

    @NonNull
    public final View selectedBgSetting;

    @NonNull
    public final View selectedBgWallet;

    /**
     * One label per entry, paired by suffix with the image and selectedBg fields.
     */
    @NonNull
    public final TextView textChat;

    @NonNull
    public final TextView textContact;

    @NonNull
    public final TextView textDigitalWallet;

    @NonNull
    public final TextView textDiscovery;

    @NonNull
    public final TextView textGame;

    @NonNull
    public final TextView textSetting;

    /**
     * Two further DotCounterViews not tied by name to any of the six entries; unReadCountMoment
     * comes from the ID unReadCount_moment.
     */
    @NonNull
    public final DotCounterView unReadCount;

    @NonNull
    public final DotCounterView unReadCountMoment;

    /**
     * Called only from bind with the arguments in declaration order; many neighbouring parameters
     * share a type, such as the six View selectedBg values, so swapping two at the call still
     * compiles yet binds the wrong views.
     */
    private ModuleBottomLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull RelativeLayout bottomLayoutChat,
            @NonNull RelativeLayout bottomLayoutGame, @NonNull View bottomLine,
            @NonNull DotCounterView dotChat, @NonNull DotCounterView dotDigitalWallet,
            @NonNull DotCounterView dotGame, @NonNull DotCounterView dotSetting,
            @NonNull LottieAnimationView imageChat,
            @NonNull LottieAnimationView imageContact,
            @NonNull LottieAnimationView imageDigitalWallet,
            @NonNull LottieAnimationView imageDiscovery,
            @NonNull LottieAnimationView imageGame,
            @NonNull LottieAnimationView imageSetting,
            @NonNull RelativeLayout layoutContact,
            @NonNull RelativeLayout layoutDigitalWallet,
            @NonNull RelativeLayout layoutDiscovery,
            @NonNull RelativeLayout layoutSetting,
            @NonNull LinearLayout mainContainer, @NonNull View selectedBgChat,
            @NonNull View selectedBgContact, @NonNull View selectedBgDiscovery,
            @NonNull View selectedBgGame, @NonNull View selectedBgSetting,
            @NonNull View selectedBgWallet, @NonNull TextView textChat,
            @NonNull TextView textContact, @NonNull TextView textDigitalWallet,
            @NonNull TextView textDiscovery, @NonNull TextView textGame,
            @NonNull TextView textSetting, @NonNull DotCounterView unReadCount,
            @NonNull DotCounterView unReadCountMoment) {
        this.rootFrame = rootView;
        this.bottomLayoutChat = bottomLayoutChat;
        this.bottomLayoutGame = bottomLayoutGame;
        this.bottomLine = bottomLine;
        this.dotChat = dotChat;
        this.dotDigitalWallet = dotDigitalWallet;
        this.dotGame = dotGame;
        this.dotSetting = dotSetting;
        this.imageChat = imageChat;
        this.imageContact = imageContact;
        this.imageDigitalWallet = imageDigitalWallet;
        this.imageDiscovery = imageDiscovery;
        this.imageGame = imageGame;
        this.imageSetting = imageSetting;
        this.layoutContact = layoutContact;
        this.layoutDigitalWallet = layoutDigitalWallet;
        this.layoutDiscovery = layoutDiscovery;
        this.layoutSetting = layoutSetting;
        this.mainContainer = mainContainer;
        this.selectedBgChat = selectedBgChat;
        this.selectedBgContact = selectedBgContact;
        this.selectedBgDiscovery = selectedBgDiscovery;
        this.selectedBgGame = selectedBgGame;
        this.selectedBgSetting = selectedBgSetting;
        this.selectedBgWallet = selectedBgWallet;
        this.textChat = textChat;
        this.textContact = textContact;
        this.textDigitalWallet = textDigitalWallet;
        this.textDiscovery = textDiscovery;
        this.textGame = textGame;
        this.textSetting = textSetting;
        this.unReadCount = unReadCount;
        this.unReadCountMoment = unReadCountMoment;
    }

    /**
     * Same object as getRoot, typed as FrameLayout for callers needing its API without a cast.
     */
    @NonNull
    public FrameLayout getRootFrame() {
        return rootFrame;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootFrame;
    }

    /**
     * Same as inflate(inflater, null, false): no parent-derived layout params, and the caller must
     * add the root to a container itself.
     */
    @NonNull
    public static ModuleBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ModuleBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params suited to parent
        // while keeping the inflater's return value the layout's own root, which bind expects.
        View root = inflater.inflate(R.layout.module_bottom_layout, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException, so callers that
        // attach must pass a container.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ModuleBottomLayoutBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so its last value identifies the lookup that failed when
        // control leaves by break.
        int id;
        missingId: {
            // Thirty-two lookups run in the order listed, so a missing bottom_layout_chat is
            // reported before any later gap; each generic findChildViewById result is cast to the
            // declared local type, so a view of another class under an ID throws
            // ClassCastException instead of breaking out.
            id = R.id.bottom_layout_chat;
            RelativeLayout bottomLayoutChat = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayoutChat == null) {
                break missingId;
            }

            id = R.id.bottom_layout_game;
            RelativeLayout bottomLayoutGame = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayoutGame == null) {
                break missingId;
            }

            id = R.id.bottom_line;
            View bottomLine = ViewBindings.findChildViewById(rootView, id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.dot_chat;
            DotCounterView dotChat = ViewBindings.findChildViewById(rootView, id);
            if (dotChat == null) {
                break missingId;
            }

            id = R.id.dot_digital_wallet;
            DotCounterView dotDigitalWallet = ViewBindings.findChildViewById(rootView, id);
            if (dotDigitalWallet == null) {
                break missingId;
            }

            id = R.id.dot_game;
            DotCounterView dotGame = ViewBindings.findChildViewById(rootView, id);
            if (dotGame == null) {
                break missingId;
            }

            id = R.id.dot_setting;
            DotCounterView dotSetting = ViewBindings.findChildViewById(rootView, id);
            if (dotSetting == null) {
                break missingId;
            }

            id = R.id.image_chat;
            LottieAnimationView imageChat = ViewBindings.findChildViewById(rootView, id);
            if (imageChat == null) {
                break missingId;
            }

            id = R.id.image_contact;
            LottieAnimationView imageContact = ViewBindings.findChildViewById(rootView, id);
            if (imageContact == null) {
                break missingId;
            }

            id = R.id.image_digital_wallet;
            LottieAnimationView imageDigitalWallet = ViewBindings.findChildViewById(rootView, id);
            if (imageDigitalWallet == null) {
                break missingId;
            }

            id = R.id.image_discovery;
            LottieAnimationView imageDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (imageDiscovery == null) {
                break missingId;
            }

            id = R.id.image_game;
            LottieAnimationView imageGame = ViewBindings.findChildViewById(rootView, id);
            if (imageGame == null) {
                break missingId;
            }

            id = R.id.image_setting;
            LottieAnimationView imageSetting = ViewBindings.findChildViewById(rootView, id);
            if (imageSetting == null) {
                break missingId;
            }

            id = R.id.layout_contact;
            RelativeLayout layoutContact = ViewBindings.findChildViewById(rootView, id);
            if (layoutContact == null) {
                break missingId;
            }

            id = R.id.layout_digital_wallet;
            RelativeLayout layoutDigitalWallet = ViewBindings.findChildViewById(rootView, id);
            if (layoutDigitalWallet == null) {
                break missingId;
            }

            id = R.id.layout_discovery;
            RelativeLayout layoutDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (layoutDiscovery == null) {
                break missingId;
            }

            id = R.id.layout_setting;
            RelativeLayout layoutSetting = ViewBindings.findChildViewById(rootView, id);
            if (layoutSetting == null) {
                break missingId;
            }

            id = R.id.mainContainer;
            LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
            if (mainContainer == null) {
                break missingId;
            }

            id = R.id.selected_bg_chat;
            View selectedBgChat = ViewBindings.findChildViewById(rootView, id);
            if (selectedBgChat == null) {
                break missingId;
            }

            id = R.id.selected_bg_contact;
            View selectedBgContact = ViewBindings.findChildViewById(rootView, id);
            if (selectedBgContact == null) {
                break missingId;
            }

            id = R.id.selected_bg_discovery;
            View selectedBgDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (selectedBgDiscovery == null) {
                break missingId;
            }

            id = R.id.selected_bg_game;
            View selectedBgGame = ViewBindings.findChildViewById(rootView, id);
            if (selectedBgGame == null) {
                break missingId;
            }

            id = R.id.selected_bg_setting;
            View selectedBgSetting = ViewBindings.findChildViewById(rootView, id);
            if (selectedBgSetting == null) {
                break missingId;
            }

            id = R.id.selected_bg_wallet;
            View selectedBgWallet = ViewBindings.findChildViewById(rootView, id);
            if (selectedBgWallet == null) {
                break missingId;
            }

            id = R.id.text_chat;
            TextView textChat = ViewBindings.findChildViewById(rootView, id);
            if (textChat == null) {
                break missingId;
            }

            id = R.id.text_contact;
            TextView textContact = ViewBindings.findChildViewById(rootView, id);
            if (textContact == null) {
                break missingId;
            }

            id = R.id.text_digital_wallet;
            TextView textDigitalWallet = ViewBindings.findChildViewById(rootView, id);
            if (textDigitalWallet == null) {
                break missingId;
            }

            id = R.id.text_discovery;
            TextView textDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (textDiscovery == null) {
                break missingId;
            }

            id = R.id.text_game;
            TextView textGame = ViewBindings.findChildViewById(rootView, id);
            if (textGame == null) {
                break missingId;
            }

            id = R.id.text_setting;
            TextView textSetting = ViewBindings.findChildViewById(rootView, id);
            if (textSetting == null) {
                break missingId;
            }

            id = R.id.unReadCount;
            DotCounterView unReadCount = ViewBindings.findChildViewById(rootView, id);
            if (unReadCount == null) {
                break missingId;
            }

            // The ID suffix _moment becomes Moment in the field name, so searching for the ID
            // string will not find the field.
            id = R.id.unReadCount_moment;
            DotCounterView unReadCountMoment = ViewBindings.findChildViewById(rootView, id);
            if (unReadCountMoment == null) {
                break missingId;
            }

            // Reached only after all thirty-two checks; rootView is cast to FrameLayout here, so
            // binding a root of any other class throws ClassCastException rather than the
            // missing-view error.
            return new ModuleBottomLayoutBinding((FrameLayout) rootView, bottomLayoutChat,
                    bottomLayoutGame, bottomLine, dotChat, dotDigitalWallet, dotGame, dotSetting,
                    imageChat, imageContact, imageDigitalWallet, imageDiscovery, imageGame,
                    imageSetting, layoutContact, layoutDigitalWallet, layoutDiscovery, layoutSetting,
                    mainContainer, selectedBgChat, selectedBgContact, selectedBgDiscovery,
                    selectedBgGame, selectedBgSetting, selectedBgWallet, textChat, textContact,
                    textDigitalWallet, textDiscovery, textGame, textSetting, unReadCount,
                    unReadCountMoment);
        }
        // For example, with layout_discovery absent, id holds its value after the break and the
        // message ends with id/layout_discovery; earlier views in the order were found, later ones
        // were not examined.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is the only failure signal: bind never returns null or a binding with
        // absent views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
