/*
 * Shows a screen offering four kinds of group to create, and opens the matching creation screen
 * when one of the four cards is tapped. createView builds the inner GroupIntroView, whose
 * constructor inflates the layout and fills this fragment's card fields; only after that can
 * createView attach click listeners and set the game card's visibility. The game card follows
 * getUserConfig().allowGameGroup when the view is built and again whenever
 * NOTIFY_GAME_GROUP_ENABLED arrives, through an observer added in createView and removed in
 * onFragmentDestroy. Each tap hides the keyboard and pushes a new fragment, passing a boolean flag
 * in a Bundle for every card except the plain group.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

public class CreateGroupTypeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Root of the fragment view. It is the same object as fragmentView, kept with its FrameLayout
     * type so children can be added without a cast.
     */
    private FrameLayout rootLayout;
    private GroupIntroView introView;
    /**
     * The four tappable card containers. They are found by id inside GroupIntroView.initViews and
     * stay null until createView has built that view, so any code touching them must run after it.
     */
    private LinearLayout groupLayout;
    private LinearLayout superGroupLayout;
    private LinearLayout gameGroupLayout;
    private LinearLayout anonymousGroupLayout;

    /**
     * Card illustrations. initViews swaps three of them for night variants when the night theme is
     * active and leaves the super group image as the layout declares it.
     */
    private ImageView groupImage;
    private ImageView superGroupImage;
    private ImageView gameGroupImage;
    private ImageView anonymousGroupImage;

    private TextView groupTitle;
    private TextView groupIntro1Text;
    private TextView groupIntro2Text;
    private TextView groupIntro3Text;
    private TextView groupIntro4Text;

    private TextView superGroupTitle;
    private TextView superGroupIntro1Text;
    private TextView superGroupIntro2Text;
    private TextView superGroupIntro3Text;
    private TextView superGroupIntro4Text;
    private TextView superGroupIntro5Text;

    private TextView gameGroupTitle;
    private TextView gameGroupIntro1Text;
    private TextView gameGroupIntro2Text;
    private TextView gameGroupIntro3Text;
    private TextView gameGroupIntro4Text;
    private TextView gameGroupIntro5Text;

    private TextView anonymousGroupTitle;
    private TextView anonymousGroupIntro1Text;
    private TextView anonymousGroupIntro2Text;
    private TextView anonymousGroupIntro3Text;
    private TextView anonymousGroupIntro4Text;
    private TextView anonymousGroupIntro5Text;

    /**
     * Small icons beside each card title, tinted from theme keys in initViews.
     */
    private ImageView groupTitleImage;
    private ImageView superGroupTitleImage;
    private ImageView gameGroupTitleImage;
    private ImageView anonymousGroupTitleImage;

    /**
     * Create labels on each card. Their text comes from locale strings and their color is a fixed
     * value, not a theme key.
     */
    private TextView groupIntroCreateButton;
    private TextView superGroupIntroCreateButton;
    private TextView gameGroupIntroCreateButton;
    private TextView anonymousGroupIntroCreateButton;

    @Override
    public boolean canSwipeBack() {
        return true;
    }

    @Override
    public void onPause() {
        // Hides any open soft keyboard when this screen goes to the background, so it is not left
        // showing.
        super.onPause();
        AndroidUtilities.hideKeyboard(getParentActivity());
    }

    @Override
    public View createView(Context context) {
        // The action bar gets its back icon, title and shared background color before the content
        // view is built.
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.setBackgroundColor(Theme.getColor(Theme.BACKGROUND_COLOR_KEY));
        actionBar.setTitle(LocaleController.getString("CreateGroupTitle", R.string.CreateGroupTitle));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Only id -1 is handled, and it closes this fragment; any other menu id is
                // ignored.
                if(id == -1) {
                    finishFragment();
                }
            }
        });
        // fragmentView is the field the base class hands out as this screen's view; rootLayout
        // keeps a typed reference to it.
        fragmentView = new FrameLayout(context);
        rootLayout = (FrameLayout) fragmentView;

        // Constructing GroupIntroView inflates the layout and assigns every card field. The
        // listener lines below depend on this having run first, or they would dereference null
        // fields.
        introView = new GroupIntroView(context);
        rootLayout.addView(introView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Each card gets its own handler through a method reference. The handlers differ only in
        // the Bundle flag they set and the fragment they open.
        groupLayout.setOnClickListener(this::onCreateGroupClick);
        superGroupLayout.setOnClickListener(this::onSuperGroupClick);
        gameGroupLayout.setOnClickListener(this::onGameGroupClick);
        // The game card is shown only while the user config allows game groups. GONE removes it
        // from layout, so the remaining cards close the gap rather than leaving an empty slot.
        gameGroupLayout.setVisibility(getUserConfig().allowGameGroup ? View.VISIBLE : View.GONE);
        anonymousGroupLayout.setOnClickListener(this::onAnonymousGroupClick);
        // Registered here and removed in onFragmentDestroy. Without the removal the notification
        // center would keep calling into this fragment after it is destroyed.
        getNotificationCenter().addObserver(this, NotificationCenter.NOTIFY_GAME_GROUP_ENABLED);
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.NOTIFY_GAME_GROUP_ENABLED);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The flag is re-read from the user config, not taken from args, so the card reflects
        // whatever value the config holds now. Other notification ids are ignored.
        if(id == NotificationCenter.NOTIFY_GAME_GROUP_ENABLED) {
            gameGroupLayout.setVisibility(getUserConfig().allowGameGroup ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, not only once, so the resize mode and the portrait lock hold
        // again when the user comes back from a pushed screen.
        AndroidUtilities.setAdjustResize(getParentActivity());
        getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void onCreateGroupClick(View view) {
        AndroidUtilities.hideKeyboard(getParentActivity());
        // Plain group: GroupCreateActivity is created with no arguments, so none of the flags used
        // by the other cards are set.
        GroupCreateActivity fragment = new GroupCreateActivity();
        presentFragment(fragment);
    }

    private void onSuperGroupClick(View view) {
        AndroidUtilities.hideKeyboard(getParentActivity());
        Bundle args = new Bundle();
        // Bundle keys are case-sensitive, so this exact spelling must match the key the receiving
        // fragment reads.
        args.putBoolean("IsSupperGroup", true);
        GroupCreateActivity fragment = new GroupCreateActivity(args);
        presentFragment(fragment);
    }

    private void onGameGroupClick(View view) {
        AndroidUtilities.hideKeyboard(getParentActivity());
        Bundle args = new Bundle();
        // Opens the same screen as the super group card; the two are told apart only by this flag.
        args.putBoolean("IsGameGroup", true);
        GroupCreateActivity fragment = new GroupCreateActivity(args);
        presentFragment(fragment);
    }

    private void onAnonymousGroupClick(View view) {
        AndroidUtilities.hideKeyboard(getParentActivity());
        Bundle args = new Bundle();
        // This card opens a different fragment from the other three. The key starts with a
        // lower-case letter, unlike the other two keys.
        args.putBoolean("isAnonymousGroup", true);
        AnonymousGroupActivity fragment = new AnonymousGroupActivity(args);
        presentFragment(fragment);
    }

    /**
     * Full-screen content of the fragment. It writes straight into the outer fragment's fields,
     * which is why it is a non-static inner class.
     */
    private class GroupIntroView extends FrameLayout {

        public GroupIntroView(@NonNull Context context) {
            super(context);
            // Clickable, so touches on empty areas are consumed here instead of falling through to
            // whatever lies behind this view.
            setClickable(true);
            initViews(context);
        }

        private void initViews(Context context) {
            // With a root given and attachToRoot true, inflate adds the layout to this view and
            // returns this view itself. So view is a ViewGroup, and each findViewById searches the
            // whole inflated tree.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.group_intro_layout, this);
            setBackgroundColor(Theme.getColor(Theme.BACKGROUND_COLOR_KEY));

            // Declared outside the blocks so the drawable prepared in the group block is still in
            // scope for setDotIconDrawable at the end.
            Drawable slideDot;

            // group layout items
            {
                groupTitle = view.findViewById(R.id.tv_group_title);
                groupTitle.setText(LocaleController.getString("GroupIntroTitle", R.string.GroupIntroTitle));
                // Title, text and icon colors come from named theme keys, so every card follows
                // the active theme.
                groupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
                groupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                groupLayout = view.findViewById(R.id.tv_group_intro_layout);
                groupImage = view.findViewById(R.id.tv_group_image);

                groupTitleImage = view.findViewById(R.id.tv_group_title_image);
                groupTitleImage.setColorFilter(Theme.getColor("key_group_image_title"), PorterDuff.Mode.SRC_IN);

                // One Drawable instance is tinted and bounded once here and later given to every
                // dot ImageView. All dots share its state, so a later change to this drawable
                // shows on each of them.
                slideDot = context.getDrawable(R.drawable.slide_dot_small);
                slideDot.setColorFilter(Theme.getColor(Theme.ICON_COLOR_KEY), PorterDuff.Mode.SRC_IN);
                slideDot.setBounds(0, 0, AndroidUtilities.dp(7f), AndroidUtilities.dp(7f));
                groupIntro1Text = view.findViewById(R.id.tv_group_intro1);
                groupIntro1Text.setText(LocaleController.getString("GroupIntroText1", R.string.GroupIntroText1));
                groupIntro1Text.setTextColor(Theme.getColor("key_group_intro_text"));

                groupIntro2Text = view.findViewById(R.id.tv_group_intro2);
                groupIntro2Text.setText(LocaleController.getString("GroupIntroText2", R.string.GroupIntroText2));
                groupIntro2Text.setTextColor(Theme.getColor("key_group_intro_text"));

                groupIntro3Text = view.findViewById(R.id.tv_group_intro3);
                groupIntro3Text.setText(LocaleController.getString("GroupIntroText3", R.string.GroupIntroText3));
                groupIntro3Text.setTextColor(Theme.getColor("key_group_intro_text"));

                groupIntro4Text = view.findViewById(R.id.tv_group_intro4);
                groupIntro4Text.setText(LocaleController.getString("GroupIntroText4", R.string.GroupIntroText4));
                groupIntro4Text.setTextColor(Theme.getColor("key_group_intro_text"));

                groupIntroCreateButton = view.findViewById(R.id.tv_group_intro_create);
                groupIntroCreateButton.setText(LocaleController.getString("GroupIntroCreate", R.string.GroupIntroCreate));
                // The create labels use a fixed opaque ARGB color instead of a theme key, so they
                // look the same in night and day themes.
                groupIntroCreateButton.setTextColor(0xff007ee5);
            }

            // super group layout items
            {
                superGroupImage = view.findViewById(R.id.tv_super_group_image);

                superGroupLayout = view.findViewById(R.id.tv_super_group_intro_layout);
                superGroupTitle = view.findViewById(R.id.tv_super_group_title);
                superGroupTitle.setText(LocaleController.getString("SuperGroupIntroTitle", R.string.SuperGroupIntroTitle));
                superGroupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
                superGroupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                superGroupTitleImage = view.findViewById(R.id.tv_super_group_title_image);
                // Unlike the plain group, this title icon is tinted with the general icon color
                // key.
                superGroupTitleImage.setColorFilter(Theme.getColor(Theme.ICON_COLOR_KEY), PorterDuff.Mode.SRC_IN);

                superGroupIntro1Text = view.findViewById(R.id.tv_super_group_intro1);
                superGroupIntro1Text.setText(LocaleController.getString("SuperGroupIntroText1", R.string.SuperGroupIntroText1));
                superGroupIntro1Text.setTextColor(Theme.getColor("key_group_intro_text"));

                superGroupIntro2Text = view.findViewById(R.id.tv_super_group_intro2);
                superGroupIntro2Text.setText(LocaleController.getString("SuperGroupIntroText2", R.string.SuperGroupIntroText2));
                superGroupIntro2Text.setTextColor(Theme.getColor("key_group_intro_text"));

                superGroupIntro3Text = view.findViewById(R.id.tv_super_group_intro3);
                superGroupIntro3Text.setText(LocaleController.getString("SuperGroupIntroText3", R.string.SuperGroupIntroText3));
                superGroupIntro3Text.setTextColor(Theme.getColor("key_group_intro_text"));

                superGroupIntro4Text = view.findViewById(R.id.tv_super_group_intro4);
                superGroupIntro4Text.setText(LocaleController.getString("SuperGroupIntroText4", R.string.SuperGroupIntroText4));
                superGroupIntro4Text.setTextColor(Theme.getColor("key_group_intro_text"));

                superGroupIntro5Text = view.findViewById(R.id.tv_super_group_intro5);
                superGroupIntro5Text.setText(LocaleController.getString("SuperGroupIntroText5", R.string.SuperGroupIntroText5));
                superGroupIntro5Text.setTextColor(Theme.getColor("key_group_intro_text"));

                superGroupIntroCreateButton = view.findViewById(R.id.tv_super_group_intro_create);
                superGroupIntroCreateButton.setText(LocaleController.getString("SuperGroupIntroCreate", R.string.SuperGroupIntroCreate));
                superGroupIntroCreateButton.setTextColor(0xff007ee5);
            }

            // game group layout items
            {
                gameGroupImage = view.findViewById(R.id.tv_game_group_image);

                gameGroupLayout = view.findViewById(R.id.tv_game_group_intro_layout);
                gameGroupTitle = view.findViewById(R.id.tv_game_group_title);
                gameGroupTitle.setText(LocaleController.getString("GameGroupIntroTitle", R.string.GameGroupIntroTitle));
                gameGroupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
                gameGroupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                gameGroupTitleImage = view.findViewById(R.id.tv_game_group_title_image);
                gameGroupTitleImage.setColorFilter(Theme.getColor(Theme.ICON_COLOR_KEY), PorterDuff.Mode.SRC_IN);

                // This lookup and tint are repeated in the anonymous block below. setColorFilter
                // replaces the earlier filter, so the later ICON_COLOR_KEY tint is the one that
                // shows.
                anonymousGroupTitleImage = view.findViewById(R.id.tv_anonymous_group_title_image);
                anonymousGroupTitleImage.setColorFilter(Theme.getColor("key_group_image_title"), PorterDuff.Mode.SRC_IN);

                gameGroupIntro1Text = view.findViewById(R.id.tv_game_group_intro1);
                gameGroupIntro1Text.setText(LocaleController.getString("GameGroupIntroText1", R.string.GameGroupIntroText1));
                gameGroupIntro1Text.setTextColor(Theme.getColor("key_group_intro_text"));

                gameGroupIntro2Text = view.findViewById(R.id.tv_game_group_intro2);
                // The game card reuses three super group strings here and the super group create
                // label further down, so editing those strings changes both cards.
                gameGroupIntro2Text.setText(LocaleController.getString("SuperGroupIntroText2", R.string.SuperGroupIntroText2));
                gameGroupIntro2Text.setTextColor(Theme.getColor("key_group_intro_text"));

                gameGroupIntro3Text = view.findViewById(R.id.tv_game_group_intro3);
                gameGroupIntro3Text.setText(LocaleController.getString("SuperGroupIntroText4", R.string.SuperGroupIntroText4));
                gameGroupIntro3Text.setTextColor(Theme.getColor("key_group_intro_text"));

                gameGroupIntro4Text = view.findViewById(R.id.tv_game_group_intro4);
                gameGroupIntro4Text.setText(LocaleController.getString("SuperGroupIntroText5", R.string.SuperGroupIntroText5));
                gameGroupIntro4Text.setTextColor(Theme.getColor("key_group_intro_text"));

                gameGroupIntro5Text = view.findViewById(R.id.tv_game_group_intro5);
                gameGroupIntro5Text.setText(LocaleController.getString("GameGroupIntroText5", R.string.GameGroupIntroText5));
                gameGroupIntro5Text.setTextColor(Theme.getColor("key_group_intro_text"));

                gameGroupIntroCreateButton = view.findViewById(R.id.tv_game_group_intro_create);
                gameGroupIntroCreateButton.setText(LocaleController.getString("SuperGroupIntroCreate", R.string.SuperGroupIntroCreate));
                gameGroupIntroCreateButton.setTextColor(0xff007ee5);
            }

            // anonymous group layout items
            {
                anonymousGroupImage = view.findViewById(R.id.tv_anonymous_group_image);

                anonymousGroupLayout = view.findViewById(R.id.tv_anonymous_group_intro_layout);
                anonymousGroupTitle = view.findViewById(R.id.tv_anonymous_group_title);
                anonymousGroupTitle.setText(LocaleController.getString("AnonymousGroupIntroTitle", R.string.AnonymousGroupIntroTitle));
                anonymousGroupTitle.setTextColor(Theme.getColor("key_group_intro_title"));
                anonymousGroupTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                anonymousGroupTitleImage = view.findViewById(R.id.tv_anonymous_group_title_image);
                anonymousGroupTitleImage.setColorFilter(Theme.getColor(Theme.ICON_COLOR_KEY), PorterDuff.Mode.SRC_IN);

                anonymousGroupIntro1Text = view.findViewById(R.id.tv_anonymous_group_intro1);
                anonymousGroupIntro1Text.setText(LocaleController.getString("AnonymousGroupIntroText1", R.string.AnonymousGroupIntroText1));
                anonymousGroupIntro1Text.setTextColor(Theme.getColor("key_group_intro_text"));

                anonymousGroupIntro2Text = view.findViewById(R.id.tv_anonymous_group_intro2);
                anonymousGroupIntro2Text.setText(LocaleController.getString("AnonymousGroupIntroText2", R.string.AnonymousGroupIntroText2));
                anonymousGroupIntro2Text.setTextColor(Theme.getColor("key_group_intro_text"));

                anonymousGroupIntro3Text = view.findViewById(R.id.tv_anonymous_group_intro3);
                anonymousGroupIntro3Text.setText(LocaleController.getString("AnonymousGroupIntroText3", R.string.AnonymousGroupIntroText3));
                anonymousGroupIntro3Text.setTextColor(Theme.getColor("key_group_intro_text"));

                anonymousGroupIntro4Text = view.findViewById(R.id.tv_anonymous_group_intro4);
                anonymousGroupIntro4Text.setText(LocaleController.getString("AnonymousGroupIntroText4", R.string.AnonymousGroupIntroText4));
                anonymousGroupIntro4Text.setTextColor(Theme.getColor("key_group_intro_text"));

                anonymousGroupIntro5Text = view.findViewById(R.id.tv_anonymous_group_intro5);
                anonymousGroupIntro5Text.setText(LocaleController.getString("AnonymousGroupIntroText5", R.string.AnonymousGroupIntroText5));
                anonymousGroupIntro5Text.setTextColor(Theme.getColor("key_group_intro_text"));

                anonymousGroupIntroCreateButton = view.findViewById(R.id.tv_anonymous_group_intro_create);
                // The anonymous card also reuses the super group create label.
                anonymousGroupIntroCreateButton.setText(LocaleController.getString("SuperGroupIntroCreate", R.string.SuperGroupIntroCreate));
                anonymousGroupIntroCreateButton.setTextColor(0xff007ee5);
            }

            // In the night theme, three cards take night illustrations and all four take the dark
            // background; outside it this block changes nothing and the layout's own images and
            // backgrounds stay.
            if(Theme.isNightTheme()) {
                groupImage.setImageResource(R.drawable.img_newgroup_group_night);
                groupLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);

                superGroupLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);

                gameGroupImage.setImageResource(R.drawable.img_newgroup_gamegroup_night);
                gameGroupLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);

                anonymousGroupImage.setImageResource(R.drawable.img_newgroup_anonymous_night);
                anonymousGroupLayout.setBackgroundResource(R.drawable.create_group_intro_dark_bg);
            }
            // Runs last, after every card is set up. It walks the whole inflated tree, so dots in
            // every card, including a hidden game card, receive the drawable.
            setDotIconDrawable((ViewGroup) view, slideDot);

        }
    }

    // Recursively sets the drawable on every ImageView tagged "dot_icon"
    private void setDotIconDrawable(ViewGroup viewGroup, Drawable slideDot) {
        // Depth-first walk over the direct children of viewGroup, descending into each container
        // it meets.
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            // Calling equals on the literal copes with a null tag. An ImageView is never a
            // ViewGroup, so a tagged ImageView is only assigned; untagged ImageViews and other
            // leaf views are skipped.
            if(childView instanceof ImageView && "dot_icon".equals(childView.getTag())) {
                ((ImageView) childView).setImageDrawable(slideDot);
            } else if(childView instanceof ViewGroup) {
                // For a tree root > card > row > dot, the call on root recurses into card, then
                // into row, and there sets the drawable on dot.
                setDotIconDrawable((ViewGroup) childView, slideDot);
            }
        }
    }
}
