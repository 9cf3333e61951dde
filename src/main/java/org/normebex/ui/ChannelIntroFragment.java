/*
 * Shows an intro screen for creating a channel. createView builds a FrameLayout whose IntroLayout
 * child inflates the intro layout and fills its title, five text lines and create button with
 * localized strings and theme colors. Tapping the create button unlocks orientation and opens
 * ChannelCreateFragment with step 0, and the back item with id -1 closes the fragment. Orientation
 * is unlocked again on destroy, and locked and forced to portrait whenever the fragment pauses.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ChannelIntroFragment extends org.normebex.ui.ActionBar.BaseFragment {

    /**
     * These view fields are assigned only in IntroLayout.initViews, so they stay null until
     * createView has constructed the IntroLayout.
     */
    private TextView titleText;
    private TextView intro1Text;
    private TextView intro2Text;
    private TextView intro3Text;
    private TextView intro4Text;
    private TextView intro5Text;
    private TextView createButton;
    private ImageView introImage;
    private IntroLayout introView;
    private FrameLayout rootLayout;


    /**
     * Orientation is unlocked before the next screen is presented, and the Bundle passes step 0 to
     * ChannelCreateFragment.
     */
    private void onCreateClicked(View view) {
        AndroidUtilities.unlockOrientation(getParentActivity());

        Bundle bundle=new Bundle();
        bundle.putInt("step",0);
        presentFragment(new ChannelCreateFragment(bundle));
    }

    @Override
    public boolean onFragmentCreate() {
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Unlocking after superclass teardown releases orientation even when the screen is left
        // through the back item rather than the create button.
        AndroidUtilities.unlockOrientation(getParentActivity());
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.showDivider();
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // rootLayout also serves as fragmentView, the view that createView returns.
        rootLayout = new FrameLayout(context);
        fragmentView = rootLayout;
        introView = new IntroLayout(context);
        rootLayout.addView(introView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // This must come after the IntroLayout is constructed, because createButton is assigned
        // only inside initViews and would still be null before.
        createButton.setOnClickListener(this::onCreateClicked);
        return fragmentView;

    }

    /**
     * Being clickable makes this layout consume touches on its empty areas instead of letting them
     * reach views behind it.
     */
    private class IntroLayout extends FrameLayout {
        public IntroLayout(@NonNull Context context) {
            super(context);
            setClickable(true);
            initViews(context);
        }

        private void initViews(Context context) {
            // Inflation attaches the layout to this view as root, and every child is then looked
            // up from the returned view.
            View view = LayoutInflater.from(context).inflate(R.layout.channel_intro_layout, this);
            // All five text lines share the key_channel_intro_text color, the title is bold, and
            // the button gets an 8dp rounded background in the button theme color.
            setBackgroundColor(Theme.getColor("key_channel_intro_layout"));
            titleText = view.findViewById(R.id.tv_channel_intro_title);
            titleText.setText(LocaleController.getString("ChannelIntroTitle",R.string.ChannelIntroTitle));
            titleText.setTextColor(Theme.getColor("key_channel_intro_title"));
            titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            introImage = view.findViewById(R.id.channel_intro_image);
            intro1Text = view.findViewById(R.id.tv_channel_intro1);
            intro1Text.setText(LocaleController.getString("ChannelIntroText1",R.string.ChannelIntroText1));
            intro1Text.setTextColor(Theme.getColor("key_channel_intro_text"));
            intro2Text = view.findViewById(R.id.tv_channel_intro2);
            intro2Text.setText(LocaleController.getString("ChannelIntroText2",R.string.ChannelIntroText2));
            intro2Text.setTextColor(Theme.getColor("key_channel_intro_text"));
            intro3Text = view.findViewById(R.id.tv_channel_intro3);
            intro3Text.setText(LocaleController.getString("ChannelIntroText3",R.string.ChannelIntroText3));
            intro3Text.setTextColor(Theme.getColor("key_channel_intro_text"));
            intro4Text = view.findViewById(R.id.tv_channel_intro4);
            intro4Text.setText(LocaleController.getString("ChannelIntroText4",R.string.ChannelIntroText4));
            intro4Text.setTextColor(Theme.getColor("key_channel_intro_text"));
            intro5Text = view.findViewById(R.id.tv_channel_intro5);
            intro5Text.setText(LocaleController.getString("ChannelIntroText5",R.string.ChannelIntroText5));
            intro5Text.setTextColor(Theme.getColor("key_channel_intro_text"));
            createButton = view.findViewById(R.id.tv_channel_intro_create);
            createButton.setText(LocaleController.getString("ChannelIntroCreate",R.string.ChannelIntroCreate));
            createButton.setTextColor(Theme.getColor("key_channel_intro_create"));
            createButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_buttonBackground)));
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // On every pause the orientation is locked and then portrait is requested explicitly on
        // the parent activity.
        AndroidUtilities.lockOrientation(getParentActivity());
        getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
