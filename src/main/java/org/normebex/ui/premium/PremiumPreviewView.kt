/*
 * Builds a premium upsell panel with only its top corners rounded. It holds a scrolling column
 * with a header image, a title or expiry notice, two selectable pricing tiers and a read-only list
 * of feature rows, plus a close icon and a gradient buy button pinned to the bottom. The features
 * and tiers lists are filled from the fragment's premium config at the start of init, before any
 * views are built, because the tier cells read tiers[0] and tiers[1] directly. Tapping a tier
 * updates selectedTier and the buy button label. The close icon and the buy button call the open
 * hooks onClose and onPurchase, which subclasses override.
 */
package org.normebex.ui.premium

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.LayoutHelper

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Subclasses supply behaviour through onPurchase and onClose; baseFragment provides the user and
 * premium config read while the constructor runs.
 */
open class PremiumPreviewView(context: Context, val baseFragment: BaseFragment): FrameLayout(context) {

    /**
     * Filled once during init by addFeatures; the list adapter reads this list directly for both
     * its item count and its binding.
     */
    var features: ArrayList<PremiumItem> = ArrayList<PremiumItem>();
    var tiers: ArrayList<PremiumTier> = ArrayList<PremiumTier>();
    /**
     * Assigned near the end of init, so updateBuyButtonText may only run after that assignment;
     * the tier click handlers only fire later, so they are fine.
     */
    private val buyButton: TextView;

    /**
     * Starts null, becomes tiers[0] inside addTiers during init, then follows the tier taps.
     */
    var selectedTier: PremiumTier? = null;

    init{
        val bg = GradientDrawable();
        bg.setColor(Theme.getColor(Theme.key_dialogBackground));
        // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // top corners get 16dp and the bottom corners stay square.
        bg.cornerRadii = floatArrayOf(
            AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f),
            AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f), 0f, 0f, 0f, 0f);

        background = bg;

        // Must run before the tier cells are built, because tiers.get(0) and get(1) below would
        // throw on an empty list.
        addFeatures(features);
        addTiers(tiers);

        // The padding insets every child of this frame, including the close icon and the buy
        // button.
        setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(2f), AndroidUtilities.dp(24f), AndroidUtilities.dp(20f));

        var scrollView: NestedScrollView = NestedScrollView(context, null);
        var itemsLayout: ViewGroup = android.widget.LinearLayout(context).apply { orientation = LinearLayout.VERTICAL };

        val headerImage = ImageView(context);
        if (Theme.isCurrentThemeDark()){
            headerImage.setImageResource(R.drawable.icon_default_vip_night);
        }else{
            headerImage.setImageResource(R.drawable.icon_default_vip);
        }
        itemsLayout.addView(headerImage, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))

        val headerText = TextView(context);
        headerText.gravity = Gravity.CENTER;
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F)
        headerText.setTextColor(Theme.getColor(Theme.key_dialogTextBlack))

        // Premium users with a known expiration date see it instead of the title
        if (baseFragment.getUserConfig().isPremium() && baseFragment.getPremiumConfig().premiumExpireDate > 0) {
            // premiumExpireDate is treated as seconds and multiplied to milliseconds, so a value
            // of 86400 becomes 86400000 before formatting.
            val expirationDate =
                AndroidUtilities.formatDate(baseFragment.getPremiumConfig().premiumExpireDate.times(1000), "yyyy-MM-dd")
            headerText.text = LocaleController.formatString(R.string.PremiumBuyExpiredHint, expirationDate)
        }else{
            headerText.text=LocaleController.getString("PremiumTitle", R.string.PremiumTitle)
        }
        itemsLayout.addView(
            headerText,
            LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0)
        )

        // The first cell starts checked without animation, which matches selectedTier already
        // being tiers[0] from addTiers.
        val tier1CellView = PremiumTierCell(context);
        tier1CellView.setTier(tiers.get(0), true);
        tier1CellView.setChecked(true, false);

        val tier2CellView = PremiumTierCell(context);
        tier2CellView.setTier(tiers.get(1), false);

        // Each handler checks its own cell, unchecks the other one, and then syncs selectedTier
        // and the button label, so exactly one tier appears selected.
        tier1CellView.setOnClickListener{
            tier1CellView.setChecked(true, true);
            tier2CellView.setChecked(false, true);
            selectedTier = tiers[0];
            updateBuyButtonText();
        };
        tier2CellView.setOnClickListener{
            tier2CellView.setChecked(true, true);
            tier1CellView.setChecked(false, true);
            selectedTier = tiers[1];
            updateBuyButtonText();
        };

        val tiersHolder = LinearLayout(context);
        tiersHolder.orientation = LinearLayout.VERTICAL;

        val tierHolderBG = GradientDrawable();
        tierHolderBG.setCornerRadius(AndroidUtilities.dpf(16f))
        tierHolderBG.setColor(Theme.getColor(Theme.key_dialogCardBackground));
        tiersHolder.setBackground(tierHolderBG);

        tiersHolder.addView(tier1CellView);
        tiersHolder.addView(tier2CellView);

        // The card holding both tier cells sits 20dp below the header text.
        itemsLayout.addView(tiersHolder, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 20, 0, 0));

        val featuresItemsList = RecyclerListView(context, null, null);
        val listBG = GradientDrawable();
        listBG.setColor(Theme.getColor(Theme.key_dialogCardBackground))
        listBG.cornerRadius = AndroidUtilities.dpf(16f)
        featuresItemsList.background = listBG

        featuresItemsList.overScrollMode = View.OVER_SCROLL_NEVER;
        featuresItemsList.layoutManager = LinearLayoutManager(context);
        featuresItemsList.setAdapter(object: RecyclerListView.SelectionAdapter() {
            // Returning false for every row makes the feature list display-only.
            override fun isEnabled(viewHolder: RecyclerView.ViewHolder?): Boolean {
                return false;
            }

            override fun getItemCount(): Int {
                return features.size;
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = PremiumItemView(context, null);
                view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return RecyclerListView.ListViewHolder(view)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val itemView: PremiumItemView = holder.itemView as PremiumItemView
                // The second argument is true for every row except the last: with eleven features,
                // positions 0 to 9 pass true and position 10 passes false.
                itemView.bind(features.get(position), position != features.size - 1);
            }

        })

        val moreTitle = TextView(context);
        moreTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F)
        moreTitle.setTextColor(Theme.getColor(Theme.key_dialogTextGray))
        moreTitle.text =
            LocaleController.getString("PremiumMorePermission", R.string.PremiumMorePermission)

        itemsLayout.addView(moreTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 20, 0, 0))
        itemsLayout.addView(
            featuresItemsList,
            LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0)
        )

        scrollView.addView(itemsLayout);
        // The scroll view fills the frame; its 50dp bottom margin keeps the content clear of the
        // 44dp buy button pinned at the bottom.
        addView(scrollView, LayoutHelper.createFrame(-1f, -1f, Gravity.CENTER, 0f, 20f, 0f, 50f));

        val closeImage = ImageView(context);
        closeImage.setImageResource(R.drawable.icon_nav_close);
        closeImage.setColorFilter(Theme.getColor(Theme.key_dialogIcon))

        closeImage.setOnClickListener { onClose(); };

        // Added after the scroll view so that it draws on top of it, at the top right within the
        // 20dp top margin area.
        addView(closeImage, LayoutHelper.createFrame(-2, -2f, Gravity.RIGHT, 0f, 20f, 0f, 0f));

        buyButton = TextView(context);
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        buyButton.setTextColor(Color.WHITE);

        val buyButtonBG = GradientDrawable();
        buyButtonBG.setCornerRadius(AndroidUtilities.dpf(22f))
        buyButtonBG.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
        // The background blends these two colours left to right across the button.
        buyButtonBG.setColors(
            intArrayOf(
                Color.parseColor("#827EF7"), //for the left
                Color.parseColor("#C771D2")
            )
        )

        buyButton.background = buyButtonBG;
        buyButton.gravity = Gravity.CENTER;
        // Passes whatever selectedTier holds at tap time; its type still allows null.
        buyButton.setOnClickListener{ onPurchase(selectedTier); };


        // The button is 240dp by 44dp, centred at the bottom, and added last so it draws above the
        // scroll content.
        addView(buyButton, LayoutHelper.createFrame(240, 44f, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0f, 0f, 0f, 0f))
        // The first label comes from tiers[0], which addTiers selected earlier.
        updateBuyButtonText();
    }

    /**
     * These IDs run from 0 to 10 in the same order as addFeatures adds them, so each ID equals
     * that item's index in features.
     */
    companion object {
        const val FEATURE_ARCHIVE = 0;
        const val FEATURE_ADD_FRIEND = 1;
        const val FEATURE_CREATE_GROUP = 2;
        const val FEATURE_JOIN_GROUP = 3;
        const val FEATURE_CAPTION_OF_IMAGE = 4;
        const val FEATURE_UPLOAD_FILE = 5;
        const val FEATURE_CLOUD_SAVE = 6;
        const val FEATURE_VIP_TAG = 7;
        const val FEATURE_LAST_SEEN = 8;
        const val FEATURE_RESTRICT_HARASS = 9;
        const val FEATURE_NO_AD = 10;
    }

    /**
     * Adds eleven items. Only the first four hints embed a limit from the premium config,
     * converted to a string; the rest use fixed strings.
     */
    private fun addFeatures(features: ArrayList<PremiumItem>) {
        features.add(PremiumItem(
            FEATURE_ARCHIVE,
            R.drawable.icon_member_number,
            LocaleController.getString("PremiumArchive", R.string.PremiumArchive),
            LocaleController.formatString("PremiumArchiveHint", R.string.PremiumArchiveHint, baseFragment.getPremiumConfig().archiveLimit.toString()),
        ));
        features.add(PremiumItem(
            FEATURE_ADD_FRIEND,
            R.drawable.icon_member_add_friends,
            LocaleController.getString("PremiumAddFriend", R.string.PremiumAddFriend),
            LocaleController.formatString("PremiumAddFriendHint", R.string.PremiumAddFriendHint, baseFragment.getPremiumConfig().friendLimit.toString()),
        ));
        features.add(PremiumItem(
            FEATURE_CREATE_GROUP,
            R.drawable.icon_member_newgroup,
            LocaleController.getString("PremiumCreateGroup", R.string.PremiumCreateGroup),
            LocaleController.formatString("PremiumGroupHint", R.string.PremiumGroupHint, baseFragment.getPremiumConfig().createGroupLimit.toString()),
        ));
        features.add(PremiumItem(
            FEATURE_JOIN_GROUP,
            R.drawable.icon_member_addgroup,
            LocaleController.getString("PremiumJoinGroup", R.string.PremiumJoinGroup),
            LocaleController.formatString("PremiumGroupJoinHint", R.string.PremiumGroupJoinHint, baseFragment.getPremiumConfig().joinGroupLimit.toString()),
        ));
        features.add(PremiumItem(
            FEATURE_CAPTION_OF_IMAGE, R.drawable.icon_member_text,
            LocaleController.getString("PremiumCaptionOfImage", R.string.PremiumCaptionOfImage),
            LocaleController.getString("PremiumCaptionOfImageHint", R.string.PremiumCaptionOfImageHint),
        ));
        features.add(PremiumItem(
            FEATURE_UPLOAD_FILE,
            R.drawable.icon_member_filemax,
            LocaleController.getString("PremiumUploadFile", R.string.PremiumUploadFile),
            LocaleController.getString("PremiumUploadFileHint", R.string.PremiumUploadFileHint),
        ));
        features.add(PremiumItem(
            FEATURE_CLOUD_SAVE,
            R.drawable.icon_member_save_cloud,
            LocaleController.getString("PremiumCloudSave", R.string.PremiumCloudSave),
            LocaleController.getString("PremiumCloudSaveHint", R.string.PremiumCloudSaveHint),
        ));
        features.add(PremiumItem(
            FEATURE_VIP_TAG, R.drawable.icon_member_vip_tittle,
            LocaleController.getString("PremiumVipTag", R.string.PremiumVipTag),
            LocaleController.getString("PremiumVipTagHint", R.string.PremiumVipTagHint)));
        features.add(PremiumItem(
            FEATURE_LAST_SEEN, R.drawable.icon_member_online_time,
            LocaleController.getString("PremiumLastSeen", R.string.PremiumLastSeen),
            LocaleController.getString("PremiumLastSeenHint", R.string.PremiumLastSeenHint),
        ));
        features.add(PremiumItem(
            FEATURE_RESTRICT_HARASS, R.drawable.icon_member_news_harass,
            LocaleController.getString("PremiumRestrictHarass", R.string.PremiumRestrictHarass),
            LocaleController.getString("PremiumRestrictHarassHint", R.string.PremiumRestrictHarassHint),
        ));
        features.add(PremiumItem(
            FEATURE_NO_AD,
            R.drawable.icon_member_ad,
            LocaleController.getString("PremiumNoAd", R.string.PremiumNoAd),
            LocaleController.getString("PremiumNoAdHint", R.string.PremiumNoAdHint),
        ));
    }

    private fun addTiers(tiers: ArrayList<PremiumTier>) { // The order impacts the order on the screen.
        // Tier 0 passes 12 and takes its saving and its three prices from the config's year
        // fields.
        tiers.add(PremiumTier(
            0,
            12, baseFragment.getPremiumConfig().yearSaving,
            baseFragment.getPremiumConfig().yearPrice,
            baseFragment.getPremiumConfig().yearPriceMonthly,
            baseFragment.getPremiumConfig().yearPriceOriginal)
        );
        // Tier 1 passes 1 and a saving of 0, and uses monthPrice in all three price slots, so
        // those three values are equal.
        tiers.add(PremiumTier(1, 1, 0, baseFragment.getPremiumConfig().monthPrice, baseFragment.getPremiumConfig().monthPrice, baseFragment.getPremiumConfig().monthPrice));

        // This default matches the first tier cell being checked initially.
        selectedTier = tiers[0];
    }

    /**
     * Empty by default; the buy button calls it with the current selection.
     */
    open fun onPurchase(selectedTier: PremiumTier?) {

    }

    /**
     * Empty by default; the close icon calls it, and the view does nothing more on its own.
     */
    open fun onClose() {

    }

    private fun updateBuyButtonText() {
        // With a null selection the safe call yields null, and the TextView then shows no text.
        buyButton.text = selectedTier?.getButtonText();
    }
}
