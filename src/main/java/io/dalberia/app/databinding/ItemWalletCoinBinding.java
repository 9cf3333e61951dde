/*
 * Data binding for one wallet coin row: a LinearLayout root containing a coin name TextView and a
 * color swatch View, both inherited fields. Setting the coin or the view model, or a change to the
 * view model's checked ObservableBoolean, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits, and it reads and writes only the values whose
 * bits are set. The checked state chooses which view model colors go to the text and the swatch,
 * and the view model also supplies the row's click handling through a reused ClickListener.
 */
package io.dalberia.app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.viewModel.CheckableClickItemViewModel;

public class ItemWalletCoinBinding extends CoinItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // listeners
    private ClickListener clickListener;

    /**
     * mapBindings fills a three-slot array: slot 0 is the root LinearLayout, slot 1 the coin
     * TextView and slot 2 the swatch View, matching the casts in the private constructor.
     */
    public ItemWalletCoinBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemWalletCoinBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable fields this binding can register, here only the view
        // model's checked value under local id 0.
        super(bindingComponent, root, 1
            , (TextView) bindings[1]
            , (View) bindings[2]
            );
        this.coinColorView.setTag(null);
        this.coinTextView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 3 is tied to no variable, but it is part of every mask in executeBindings
                // (0xa, 0xd and 0xc all contain 0x8), so setting only this bit forces a full
                // rebind.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 maps to the coin and 18 to the view model; any other id is ignored and
        // reported as not set by returning false.
        if (4 == variableId) {
            setCoin((org.normebex.ui.wallet.model.WalletModel.CoinInfo) variable);
        }
        else if (18 == variableId) {
            setViewModel((org.normebex.ui.wallet.viewModel.CheckableClickItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCoin(@Nullable WalletModel.CoinInfo Coin) {
        this.coin = Coin;
        // The dirty bit is set under the same lock that executeBindings uses to read and clear the
        // flags, so a change made during a pass is not lost and triggers another pass.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable CheckableClickItemViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local id 0 is the checked ObservableBoolean registered in executeBindings; a fieldId
            // of 0 means the whole value changed, which sets flag 0 and reports that a rebind is
            // needed.
            case 0 :
                return onChangeViewModel((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ObservableBoolean ViewModelGetChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and zeroed together, so anything marked dirty after this point waits
        // for the next pass instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.normebex.ui.wallet.model.WalletModel.CoinInfo coin = this.coin;
        int androidGraphicsColorDrawableColor = 0;
        int colorSelected = 0;
        boolean viewModelChecked = false;
        org.normebex.ui.wallet.viewModel.CheckableClickItemViewModel viewModel = this.viewModel;
        int viewModelHintTextColor = 0;
        java.lang.String coinName = null;
        int viewModelLightColor = 0;
        ObservableBoolean viewModelGetChecked = null;
        int viewModelState = 0;
        ClickListener viewModelJavaLangObjectOnClickAndroidViewViewOnClick = null;

        // Mask 0xa means the coin changed or everything was invalidated; with a null coin the name
        // stays null and the text is cleared.
        if ((dirtyFlags & 0xaL) != 0) {



                if (coin != null) {
                    // read coin.getName()
                    coinName = coin.getName();
                }
        }
        // Mask 0xd covers checked, view model or full invalidation; all color work depends on the
        // checked value, which stays false when the view model or its checked field is null.
        if ((dirtyFlags & 0xdL) != 0) {

                if ((dirtyFlags & 0xcL) != 0) {
                    if (viewModel != null) {
                        // read viewModel::onClick
                        viewModelJavaLangObjectOnClickAndroidViewViewOnClick = (((clickListener == null) ? (clickListener = new ClickListener()) : clickListener).withViewModel(viewModel));
                    }
                }

                if (viewModel != null) {
                    // read viewModel.getChecked()
                    viewModelGetChecked = viewModel.getChecked();
                }
                // This runs on every such pass so the listener follows the current
                // ObservableBoolean; passing null drops the previous registration.
                updateRegistration(0, viewModelGetChecked);


                if(viewModelGetChecked != null) {
                    // read viewModel.getChecked().get()
                    viewModelChecked = viewModelGetChecked.get();
                }
                // Only the local copy of the flags is extended here, marking which colors to read:
                // checked sets 0x20 and 0x80 for the light color, unchecked sets 0x10 and 0x40 for
                // the state and hint colors.
                if(viewModelChecked) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
        }
        if ((dirtyFlags & 0x40L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getHintTextColor()
                    viewModelHintTextColor = viewModel.getHintTextColor();
                }
        }
        if ((dirtyFlags & 0xa0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getLightColor()
                    viewModelLightColor = viewModel.getLightColor();
                }
        }
        if ((dirtyFlags & 0x10L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getState()
                    viewModelState = viewModel.getState();
                }
        }

        // Example: with checked true, both the text and the swatch get the light color; with
        // checked false, the text gets the hint color and the swatch the state value. With no view
        // model every read stays 0, so both get color 0.
        if ((dirtyFlags & 0xdL) != 0) {

                if(viewModelChecked) {
                        androidGraphicsColorDrawableColor = viewModelLightColor;
                }
                else {
                        androidGraphicsColorDrawableColor = viewModelState;
                }
                if(viewModelChecked) {
                        colorSelected = viewModelLightColor;
                }
                else {
                        colorSelected = viewModelHintTextColor;
                }
        }
        // A null view model leaves the listener null, which removes any click handler from the
        // row.
        if ((dirtyFlags & 0xcL) != 0) {

            this.rootLayout.setOnClickListener(viewModelJavaLangObjectOnClickAndroidViewViewOnClick);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.coinTextView, coinName);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.coinTextView.setTextColor(colorSelected);
            this.coinColorView.setBackground(new ColorDrawable(androidGraphicsColorDrawableColor));
        }
    }
    // Listener Stub Implementations
    public static class ClickListener implements android.view.View.OnClickListener{
        private CheckableClickItemViewModel value;
        /**
         * Returning null for a null view model lets executeBindings clear the row's listener, so a
         * listener is installed only when it has a view model to forward clicks to.
         */
        public ClickListener withViewModel(CheckableClickItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.checked
        flag 1 (0x2L): coin
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.checked ? viewModel.lightColor : viewModel.state
        flag 5 (0x20L): viewModel.checked ? viewModel.lightColor : viewModel.state
        flag 6 (0x40L): viewModel.checked ? viewModel.lightColor : viewModel.hintTextColor
        flag 7 (0x80L): viewModel.checked ? viewModel.lightColor : viewModel.hintTextColor
    flag mapping end*/
}
