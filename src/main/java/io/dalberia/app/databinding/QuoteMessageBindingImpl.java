/*
 * Keeps a quote panel's views in step with a wallet-list view model and a resource profile, using
 * Android data binding. Setters and observable callbacks record what changed as bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock and updates only the views tied to the bits it took. The view model's adapter and
 * empty-state observables are watched as local fields 0 and 1, so their changes arrive through
 * onFieldChange. Two click callbacks send taps back to view-model navigation methods through
 * _internalCallbackOnClick.
 */
package io.dalberia.app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ComponentBindings;
import org.normebex.ui.wallet.adapter.CoinDetailAdapter;
import org.normebex.ui.wallet.viewModel.WalletListViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

/**
 * Owns the dirty-bit bookkeeping for the views and variables declared in BaseWalletBinding. Bits
 * used here: 0x1 adapter observable, 0x2 empty-state observable, 0x4 profile, 0x8 view model, 0x10
 * full invalidation.
 */
public class QuoteMessageBindingImpl extends BaseWalletBinding implements io.dalberia.app.generated.callback.ClickCallback.ClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout container;
    @NonNull
    private final TextView header;
    @NonNull
    private final TextView addFocus;
    @Nullable
    private final android.view.View.OnClickListener transferListener;
    @Nullable
    private final android.view.View.OnClickListener moreListener;
    /**
     * The constructor's invalidateAll replaces this initial value with 0x10 before any binding
     * runs.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Index 8 is the slot mapBindings fills for the divider, so the constructor reads it from
        // bindings[8].
        sViewsWithIds.put(R.id.divider, 8);
    }

    public QuoteMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover binding indices 0 through 8 that the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private QuoteMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 2 is the number of observables watched, matching local field ids 0 and 1 in
        // onFieldChange.
        super(bindingComponent, root, 2,
                (View) bindings[8], (View) bindings[5],
                (RecyclerView) bindings[7], (AppCompatImageView) bindings[4],
                (View) bindings[1], (TextView) bindings[3]);
        this.addFocusLayout.setTag(null);
        this.recyclerView.setTag(null);
        this.moreIcon.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.header = (TextView) bindings[2];
        this.header.setTag(null);
        this.addFocus = (TextView) bindings[6];
        this.addFocus.setTag(null);
        this.moreLayout.setTag(null);
        this.moreText.setTag(null);
        // Tags are cleared only after every bound view has been taken out of the bindings array.
        setRootTag(root);
        // Ids 1 and 2 match the cases of _internalCallbackOnClick. id 1 opens the transfer
        // fragment and id 2 opens the receive fragment.
        this.transferListener = new io.dalberia.app.generated.callback.ClickCallback(this, 1);
        this.moreListener = new io.dalberia.app.generated.callback.ClickCallback(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 0x10 left by invalidateAll, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites rather than ORs. Every mask tested in executeBindings includes 0x10,
            // so one full pass refreshes every bound view.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                // Local field 0 is the adapter observable registered in executeBindings, and local
                // field 1 is the empty-state observable.
                return onChangeAdapter((androidx.databinding.ObservableField<org.normebex.ui.wallet.adapter.CoinDetailAdapter>) object, fieldId);
            }
            case 1: {
                return onChangeEmptyState((androidx.databinding.ObservableBoolean) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeAdapter(androidx.databinding.ObservableField<org.normebex.ui.wallet.adapter.CoinDetailAdapter> adapter, int fieldId) {
        // Only fieldId 0 marks the binding dirty. Other ids return false, so no rebind is
        // requested.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeEmptyState(androidx.databinding.ObservableBoolean emptyState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    public void setProfile(@Nullable org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources profile) {
        this.profile = profile;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // 13 and 18 are the same variable ids that setVariable accepts.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable org.normebex.ui.wallet.viewModel.WalletListViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and reset under the lock. A change that arrives during this pass
            // sets fresh bits and is handled by the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DigitalWalletActivity.WalletResources profile = this.profile;
        WalletListViewModel viewModel = this.viewModel;
        Drawable profileShadowDrawable = null;
        ObservableField<CoinDetailAdapter> viewModelListAdapter = null;
        CoinDetailAdapter viewModelListAdapterGet = null;
        Drawable profileAddFocusDrawable = null;
        int themeActionTextColor = 0;
        ObservableBoolean viewModelShowEmpty = null;
        boolean viewModelShowEmptyGet = false;
        int emptyStateViewVISIBLEViewGONE = 0;
        Drawable profileMoreBackground = null;
        int emptyStateViewGONEViewVISIBLE = 0;
        Drawable themeOtherVisitDrawable = null;

        // Profile drawables are read only when the profile changed or everything was invalidated.
        // A null profile leaves them null, and the backgrounds below are then cleared.
        if ((dirtyFlags & 0x14L) != 0) {
            if (profile != null) {
                profileShadowDrawable = profile.getRoundRectDrawable();
                profileAddFocusDrawable = profile.getAddIconDrawable();
                profileMoreBackground = profile.getBottomCornerDrawable();
            }
        }
        // Theme values are read only on full invalidation, so a later theme change needs
        // invalidateAll to reach these views.
        if ((dirtyFlags & 0x10L) != 0) {
            String themeActionTextColorKey = Theme.actionTextColorKey;
            themeOtherVisitDrawable = Theme.otherVisitDrawable;
            themeActionTextColor = Theme.getColor(themeActionTextColorKey);
        }
        // 0x1b combines the adapter, empty-state, view-model and full-invalidation bits. Example:
        // setViewModel alone sets 0x8, which passes this test and both inner tests, while the 0x14
        // and 0x10 blocks are skipped.
        if ((dirtyFlags & 0x1bL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    viewModelListAdapter = viewModel.getAdapter();
                }
                // Registering again moves the observer onto the current view model's observable.
                // With a null view model the observable stays null, and the adapter bound below is
                // null too.
                updateRegistration(0, viewModelListAdapter);

                if (viewModelListAdapter != null) {
                    viewModelListAdapterGet = viewModelListAdapter.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    viewModelShowEmpty = viewModel.getEmpty();
                }
                // After an empty-state change only 0x2 is set, so only this branch runs and the
                // adapter is neither read nor rebound.
                updateRegistration(1, viewModelShowEmpty);

                if (viewModelShowEmpty != null) {
                    viewModelShowEmptyGet = viewModelShowEmpty.get();
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (viewModelShowEmptyGet) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                    }
                }
                // shown only while the list is empty
                emptyStateViewVISIBLEViewGONE = viewModelShowEmptyGet ? View.VISIBLE : View.GONE;
                // hidden while the list is empty
                emptyStateViewGONEViewVISIBLE = viewModelShowEmptyGet ? View.GONE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.addFocusLayout.setOnClickListener(moreListener);
            ComponentBindings.bindImageDrawable(this.moreIcon, themeOtherVisitDrawable);
            TextViewBindingAdapter.setText(this.header, LocaleController.getString("Quote", R.string.Quote));
            this.header.setTextColor(Theme.getColor("key_global_general_text_color"));
            TextViewBindingAdapter.setText(this.addFocus, LocaleController.getString("AddFocus", R.string.AddFocus));
            this.addFocus.setTextColor(themeActionTextColor);
            this.moreLayout.setOnClickListener(transferListener);
            TextViewBindingAdapter.setText(this.moreText, LocaleController.getString("More", R.string.More));
            this.moreText.setTextColor(themeActionTextColor);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Runs with viewModelListAdapterGet, which is null when the view model or its
            // observable is null.
            ComponentBindings.bindAdapter(this.recyclerView, viewModelListAdapterGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Example: when showEmpty is true, addFocusLayout and addFocus are VISIBLE and
            // recyclerView is GONE. When it is false, the reverse applies.
            this.addFocusLayout.setVisibility(emptyStateViewVISIBLEViewGONE);
            this.recyclerView.setVisibility(emptyStateViewGONEViewVISIBLE);
            this.addFocus.setVisibility(emptyStateViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // Example: setProfile sets 0x4, and 0x4 & 0x14 is nonzero, so only these three views
            // and the drawable reads above are refreshed.
            this.addFocusLayout.setBackground(profileShadowDrawable);
            TextViewBindingAdapter.setDrawableStart(this.addFocus, profileAddFocusDrawable);
            this.moreLayout.setBackground(profileMoreBackground);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                org.normebex.ui.wallet.viewModel.WalletListViewModel viewModel = this.viewModel;
                // The field is read once into a local variable, so the null check and the call use
                // the same instance.
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Nothing happens when no view model has been set.
                    viewModel.openTransferFragment();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                org.normebex.ui.wallet.viewModel.WalletListViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.openReceiveFragment();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false and changes nothing, which lets the caller know this binding
        // does not hold that variable.
        if (13 == variableId) {
            setProfile((org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources) variable);
        }
        else if (18 == variableId) {
            setViewModel((org.normebex.ui.wallet.viewModel.WalletListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
