/*
 * Keeps a wallet settings card in step with a theme profile and a WalletSettingViewModel through
 * data binding. Setters and observable-field callbacks only OR bits into dirtyFlags under the
 * object lock and ask for a rebind. executeBindings later snapshots and clears those bits and
 * refreshes just the views whose inputs changed. Profile values drive icons, colors, titles and
 * the dot counter's visibility, while two observable strings from the view model fill the card
 * value and the middle subtitle. Four cells forward clicks through numbered ClickCallback objects
 * to onClick, which calls the matching view-model action.
 */
package io.dalberia.app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import io.dalberia.app.generated.callback.ClickCallback;

import org.normebex.ui.components.ComponentBindings;
import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.wallet.WalletSettingActivity;
import org.normebex.ui.wallet.viewModel.WalletSettingViewModel;

/**
 * The superclass constructor receives the dot counter view, and the profile and viewModel fields
 * assigned here are inherited. As ClickCallbackListener this class receives the numbered clicks.
 */
public class WalletCardBinding extends WalletSettingBinding implements ClickCallback.ClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // Dirty bits: 1 currency, 2 quotation, 4 profile, 8 view model, 16 rebind everything.
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootContainer;

    @NonNull
    private final LinearLayout cellLeft;
    @NonNull
    private final ImageView iconLeft;

    @NonNull
    private final View divider;

    @NonNull
    private final LinearLayout cellMiddle;
    @NonNull
    private final ImageView iconMiddle;

    @NonNull
    private final TextView titleMiddle;

    @NonNull
    private final TextView subtitleMiddle;

    @NonNull
    private final ImageView iconMiddleEnd;

    @NonNull
    private final LinearLayout cellRight;
    @NonNull
    private final ImageView iconRight;

    @NonNull
    private final TextView titleRight;


    @NonNull
    private final ImageView iconTop;

    @NonNull
    private final ImageView iconBottom;

    @NonNull
    private final TextView titleTop;

    @NonNull
    private final ImageView iconTopRight;

    @NonNull
    private final LinearLayout cellTop;
    @NonNull
    private final ImageView iconCard;

    @NonNull
    private final TextView labelCard;

    @NonNull
    private final TextView valueCard;

    /**
     * Built once in the constructor. The number each one was created with is the sourceId onClick
     * receives, and the field name follows that number, not the cell it is attached to.
     */
    @Nullable
    private final View.OnClickListener callbackThree;
    @Nullable
    private final View.OnClickListener callbackOne;
    @Nullable
    private final View.OnClickListener callbackFour;
    @Nullable
    private final View.OnClickListener callbackTwo;

    public WalletCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and returns an array of 21 views indexed by
        // binding position; the private constructor reads them by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private WalletCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observable slots, matching the registrations at ids 0 and 1 in
        // executeBindings. bindings[4] is handed up as the superclass's dot counter, which this
        // class then reads back as this.dotCounter.
        super(bindingComponent, root, 2
                , (DotCounterView) bindings[4]
        );

        // Tags are cleared as each view is taken from the array. The bindings index, not the field
        // order, decides which field gets which view; for example bindings[10] is iconLeft while
        // bindings[2] is iconTop.
        this.dotCounter.setTag(null);
        this.rootContainer = (LinearLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.cellLeft = (LinearLayout) bindings[1];
        this.cellLeft.setTag(null);
        this.iconLeft = (ImageView) bindings[10];
        this.iconLeft.setTag(null);
        this.divider = (View) bindings[11];
        this.divider.setTag(null);
        this.cellMiddle = (LinearLayout) bindings[12];
        this.cellMiddle.setTag(null);
        this.iconMiddle = (ImageView) bindings[13];
        this.iconMiddle.setTag(null);
        this.titleMiddle = (TextView) bindings[14];
        this.titleMiddle.setTag(null);
        this.subtitleMiddle = (TextView) bindings[15];
        this.subtitleMiddle.setTag(null);
        this.iconMiddleEnd = (ImageView) bindings[16];
        this.iconMiddleEnd.setTag(null);
        this.cellRight = (LinearLayout) bindings[17];
        this.cellRight.setTag(null);
        this.iconRight = (ImageView) bindings[18];
        this.iconRight.setTag(null);
        this.titleRight = (TextView) bindings[19];
        this.titleRight.setTag(null);
        this.iconTop = (ImageView) bindings[2];
        this.iconTop.setTag(null);
        this.iconBottom = (ImageView) bindings[20];
        this.iconBottom.setTag(null);
        this.titleTop = (TextView) bindings[3];
        this.titleTop.setTag(null);
        this.iconTopRight = (ImageView) bindings[5];
        this.iconTopRight.setTag(null);
        this.cellTop = (LinearLayout) bindings[6];
        this.cellTop.setTag(null);
        this.iconCard = (ImageView) bindings[7];
        this.iconCard.setTag(null);
        this.labelCard = (TextView) bindings[8];
        this.labelCard.setTag(null);
        this.valueCard = (TextView) bindings[9];
        this.valueCard.setTag(null);
        // Stores this binding on the root view so the library can return it for that view later.
        setRootTag(root);

        this.callbackThree = new ClickCallback(this, 3);
        this.callbackOne = new ClickCallback(this, 1);
        this.callbackFour = new ClickCallback(this, 4);
        this.callbackTwo = new ClickCallback(this, 2);

        // Sets the full-rebind bit, so the first executeBindings applies profile, model texts and
        // click listeners together.
        invalidateAll();
    }

    /**
     * Called through onFieldChange for slot 0. Only fieldId 0 marks the currency bit and returns
     * true; any other id is reported as unhandled, so no rebind follows.
     */
    private boolean onChangeViewModelCurrency(ObservableField<String> ViewModelCurrency, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 1;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    /**
     * Same pattern for slot 1, the observable returned by getCurrentCurrency. A change sets bit 2,
     * which refreshes only the middle subtitle.
     */
    private boolean onChangeViewModelQuotationDes(ObservableField<String> ViewModelQuotationDes, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 2;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Stores the profile first, then marks bit 4 under the lock. It notifies listeners with
     * property id 13, the id setVariable maps to profile, and schedules executeBindings.
     */
    @Override
    public void setProfile(@Nullable WalletSettingActivity.ThemeResources profile) {
        this.profile = profile;
        synchronized (this) {
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Works like setProfile but with bit 8 and id 18. Bit 8 makes the next pass re-read and
     * re-register both observable fields of the new model.
     */
    @Override
    public void setViewModel(@Nullable WalletSettingViewModel viewModel) {

        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 8;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // sourceId is the number given to ClickCallback in the constructor: 1 from cellLeft, 2
        // from cellTop, 3 from cellMiddle, 4 from cellRight. The view model is read at click time,
        // so a click while it is null does nothing; an unknown id is ignored.
        switch (sourceId) {
            case 1: {
                WalletSettingViewModel viewModel = this.viewModel;

                boolean ViewModelJavaLangObjectNull = false;

                ViewModelJavaLangObjectNull = (viewModel) != (null);
                if (ViewModelJavaLangObjectNull) {


                    viewModel.showCurrencyPicker();
                }
                break;
            }
            case 2: {
                WalletSettingViewModel viewModel = this.viewModel;

                boolean ViewModelJavaLangObjectNull = false;

                ViewModelJavaLangObjectNull = (viewModel) != (null);
                if (ViewModelJavaLangObjectNull) {


                    viewModel.openSubpage();
                }
                break;
            }
            case 3: {
                WalletSettingViewModel viewModel = this.viewModel;

                boolean ViewModelJavaLangObjectNull = false;

                ViewModelJavaLangObjectNull = (viewModel) != (null);
                if (ViewModelJavaLangObjectNull) {


                    viewModel.showDefaultCoinPicker();
                }
                break;
            }
            case 4: {
                WalletSettingViewModel viewModel = this.viewModel;

                boolean ViewModelJavaLangObjectNull = false;

                ViewModelJavaLangObjectNull = (viewModel) != (null);
                if (ViewModelJavaLangObjectNull) {


                    viewModel.openOnlineSupport();
                }
                break;
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // A nonzero value means at least one input changed since executeBindings last cleared the
        // flags.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 16 alone is enough because every mask in
            // executeBindings includes it, so all profile, model and listener updates run.
            dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A change that arrives while views are
        // being updated then sets fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Profile and view model are read once into locals, so the whole pass works from one pair
        // of values.
        WalletSettingActivity.ThemeResources profile = this.profile;

        WalletSettingViewModel viewModel = this.viewModel;

        // These defaults are what the views get when the profile is null: null drawables and text,
        // 0 for colors, and 0 for visibility, which is View.VISIBLE.
        Drawable profileRightIcon = null;
        Drawable profileArrowDrawable = null;
        int profileDividerColor = 0;
        Drawable profileMiddleIcon = null;
        String profileTopTitle = null;
        Drawable profileTopIcon = null;
        int profileCellBackgroundColor = 0;
        Drawable profileCardIcon = null;
        String profileCardLabel = null;
        int profileTitleTextColor = 0;
        String profileMiddleTitle = null;
        int profileValueTextColor = 0;
        int profileDotCounterVisibility = 0;
        String profileRightTitle = null;

        String viewModelCurrencyGet = null;
        String viewModelQuotationDesGet = null;

        // 0x14 is profile (4) or full rebind (16). For example, setProfile alone gives flags 4: 4
        // & 0x14 is nonzero, so every profile-driven view is refreshed, while 4 & 0x1b is zero, so
        // the model fields are not touched.
        if ((dirtyFlags & 0x14L) != 0) {

                if (profile != null) {
                    profileRightIcon = profile.getOnlineServiceIconDrawable();
                    profileArrowDrawable = profile.getAssetsArrowDrawable();
                    profileDividerColor = profile.getChargeDividerColor();
                    profileMiddleIcon = profile.getUadIconDrawable();
                    profileTopTitle = profile.getWalletPaySettingText();
                    profileTopIcon = profile.getSafetyIconDrawable();
                    profileCellBackgroundColor = profile.getPaymentItemColor();
                    profileCardIcon = profile.getUnitIconDrawable();
                    profileCardLabel = profile.getCurrencyUnitText();
                    profileTitleTextColor = profile.getSettingTextColor();
                    profileMiddleTitle = profile.getStyleSettingText();
                    profileValueTextColor = profile.getSettingTextHintColor();
                    profileDotCounterVisibility = profile.getPasswordVisibility();
                    profileRightTitle = profile.getSupportText();
                }
        }
        // 0x1b covers currency (1), quotation (2), view model (8) and full rebind (16). The inner
        // masks narrow it: 0x19 for the currency field and 0x1a for the getCurrentCurrency field.
        if ((dirtyFlags & 0x1bL) != 0) {

            if ((dirtyFlags & 0x19L) != 0) {
                ObservableField<String> viewModelCurrency = null;
                if (viewModel != null) {
                    viewModelCurrency = viewModel.getSelectedCurrency();
                }
                // Registering in slot 0 even with null keeps the listener in step with the current
                // model. Later changes of this field arrive through onFieldChange with
                // localFieldId 0.
                updateRegistration(0, viewModelCurrency);
                if (viewModelCurrency != null) {
                    viewModelCurrencyGet = viewModelCurrency.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableField<String> viewModelQuotationDes = null;
                if (viewModel != null) {
                    viewModelQuotationDes = viewModel.getCurrentCurrency();
                }
                // Slot 1 tracks the getCurrentCurrency field the same way. A currency change alone
                // (flags 1) skips this block, because 1 & 0x1a is zero.
                updateRegistration(1, viewModelQuotationDes);
                if (viewModelQuotationDes != null) {
                    viewModelQuotationDesGet = viewModelQuotationDes.get();
                }
            }
        }

        if ((dirtyFlags & 0x14L) != 0) {

                // One arrow drawable is shared by iconLeft, iconMiddleEnd, iconBottom and
                // iconTopRight, and one cell color by all four cells, so changing either profile
                // value changes all of them at once.
                this.dotCounter.setVisibility(profileDotCounterVisibility);
                ComponentBindings.bindBgColor(this.cellLeft, profileCellBackgroundColor);
                ComponentBindings.bindImageDrawable(this.iconLeft, profileArrowDrawable);
                ComponentBindings.bindBgColor(this.divider, profileDividerColor);
                ComponentBindings.bindBgColor(this.cellMiddle, profileCellBackgroundColor);
                ComponentBindings.bindImageDrawable(this.iconMiddle, profileMiddleIcon);
                TextViewBindingAdapter.setText(this.titleMiddle, profileMiddleTitle);
                this.titleMiddle.setTextColor(profileTitleTextColor);
                this.subtitleMiddle.setTextColor(profileValueTextColor);
                ComponentBindings.bindImageDrawable(this.iconMiddleEnd, profileArrowDrawable);
                ComponentBindings.bindBgColor(this.cellRight, profileCellBackgroundColor);
                ComponentBindings.bindImageDrawable(this.iconRight, profileRightIcon);
                TextViewBindingAdapter.setText(this.titleRight, profileRightTitle);
                this.titleRight.setTextColor(profileTitleTextColor);
                ComponentBindings.bindImageDrawable(this.iconTop, profileTopIcon);
                ComponentBindings.bindImageDrawable(this.iconBottom, profileArrowDrawable);
                TextViewBindingAdapter.setText(this.titleTop, profileTopTitle);
                this.titleTop.setTextColor(profileTitleTextColor);
                ComponentBindings.bindImageDrawable(this.iconTopRight, profileArrowDrawable);
                ComponentBindings.bindBgColor(this.cellTop, profileCellBackgroundColor);
                ComponentBindings.bindImageDrawable(this.iconCard, profileCardIcon);
                TextViewBindingAdapter.setText(this.labelCard, profileCardLabel);
                this.labelCard.setTextColor(profileTitleTextColor);
                this.valueCard.setTextColor(profileValueTextColor);
        }
        // Only bit 16 sets the listeners, since the callback fields are final. A profile or model
        // change leaves them as they are.
        if ((dirtyFlags & 0x10L) != 0) {

                this.cellLeft.setOnClickListener(callbackOne);
                this.cellMiddle.setOnClickListener(callbackThree);
                this.cellRight.setOnClickListener(callbackFour);
                this.cellTop.setOnClickListener(callbackTwo);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The value is null when no model or field is set.
            TextViewBindingAdapter.setText(this.subtitleMiddle, viewModelQuotationDesGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // valueCard shows the selected currency; a currency change sets flag 1, and of all the
            // view updates only this text is refreshed.
            TextViewBindingAdapter.setText(this.valueCard, viewModelCurrencyGet);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot passed to updateRegistration; any other slot returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrency((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelQuotationDes((ObservableField<String>) object, fieldId);
        }
        return false;
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 and 18 are the same property ids the setters notify with. Any other id returns false
        // and leaves both fields unchanged.
        if (13 == variableId) {
            setProfile((WalletSettingActivity.ThemeResources) variable);
        }
        else if (18 == variableId) {
            setViewModel((org.normebex.ui.wallet.viewModel.WalletSettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

}
