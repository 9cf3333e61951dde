/*
 * Binds one coin row. It copies icons, colors, visibilities and three observable strings from an
 * item view model into the row's views, and sends a tap on the row to a currency picker view
 * model. State lives in dirtyFlags, guarded by synchronized(this). Setters and field callbacks OR
 * bits into it, invalidateAll resets it to the full-rebind bit, and executeBindings takes and
 * clears it, then updates only the view groups whose bits are set.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import io.dalberia.app.generated.callback.ClickCallback;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.wallet.viewModel.CoinItemViewModel;
import org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel;

public class CoinItemBinding2 extends BaseCoinItemBinding implements ClickCallback.ClickCallbackListener {

    /**
     * Both are null: there are no included layouts and no views looked up by plain id, so
     * mapBindings finds views only through their binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ImageView coinImage;
    @NonNull
    private final TextView coinValue;
    @NonNull
    private final BackupImageView coinIcon;
    @NonNull
    private final BackupImageView coinBadge;
    @Nullable
    private final View.OnClickListener clickListener;
    // dirty flag
    private long dirtyFlags = -1;
    public CoinItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 7 views indexed by binding position; index 0 is the root
        // ConstraintLayout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CoinItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of observed local fields, matching slots 0 to 2 used with
        // updateRegistration for the icon URL, name and value; views 4 and 2 are handed to the
        // superclass constructor.
        super(bindingComponent, root, 3
                , (android.view.View) bindings[4]
                , (android.widget.TextView) bindings[2]
        );
        // mapBindings located each view through its tag; clearing the tag leaves it holding no
        // binding data.
        this.borderView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.coinImage = (android.widget.ImageView) bindings[1];
        this.coinImage.setTag(null);
        this.coinValue = (android.widget.TextView) bindings[3];
        this.coinValue.setTag(null);
        this.coinIcon = (org.normebex.ui.components.BackupImageView) bindings[5];
        this.coinIcon.setTag(null);
        this.coinBadge = (org.normebex.ui.components.BackupImageView) bindings[6];
        this.coinBadge.setTag(null);
        this.coinNameView.setTag(null);
        // Links root to this binding so DataBindingUtil.getBinding(root) can return it later.
        setRootTag(root);
        // listeners
        clickListener = new ClickCallback(this, 1);
        // Sets the full-rebind bit and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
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
            // Assignment, not OR: 0x20 alone is enough because every mask tested in
            // executeBindings includes it, so every view group is refreshed.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    // variable id 6 is the item view model, 18 the view model
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false so the caller can tell the variable was not taken; a known id
        // with an object of the wrong type throws ClassCastException.
        if (6 == variableId) {
            setItemViewModel((CoinItemViewModel) variable);
        } else if (18 == variableId) {
            setViewModel((CurrencyPickerViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration (0 icon URL, 1 name, 2 value);
        // returning true makes ViewDataBinding request a rebind.
        switch (localFieldId) {
            case 0:
                return onCoinIconChanged((ObservableField<String>) object, fieldId);
            case 1:
                return onCoinNameChanged((ObservableField<String>) object, fieldId);
            case 2:
                return onCoinValueChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onCoinIconChanged(ObservableField<String> CoinIcon, int fieldId) {
        // fieldId 0 is the whole-object id that ObservableField reports on set, so any new icon
        // URL marks 0x1; other ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onCoinNameChanged(ObservableField<String> CoinName, int fieldId) {
        // The same rule applies to the name field, which marks 0x2.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onCoinValueChanged(ObservableField<String> CoinValue, int fieldId) {
        // The same rule applies to the value field, which marks 0x4.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setItemViewModel(@Nullable CoinItemViewModel ItemViewModel) {
        // The field is stored before flagging so the next pass reads the new model; bit 0x8 is in
        // every item mask, so all view groups and all three registrations are refreshed.
        this.itemViewModel = ItemViewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        // notifyPropertyChanged informs observers of variable 6; requestRebind then schedules
        // executeBindings rather than running it at once.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CurrencyPickerViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x10 is in none of the masks tested in executeBindings, so a new picker model
            // redraws nothing; onClick reads this.viewModel at tap time instead.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed in one locked step, so a change made during the pass sets
        // fresh bits and requests another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These null and 0 defaults are what the views receive when itemViewModel or one of its
        // fields is null.
        java.lang.String itemViewModelCoinIconGet = null;
        int itemViewModelIconVisibility = 0;
        int viewModelVisibility = 0;
        int viewModelNameColor = 0;
        android.graphics.drawable.Drawable itemViewModelRemoteBgDrawableBadge = null;
        int itemViewModelBgColor = 0;
        int viewModelVisibility1 = 0;
        android.graphics.drawable.Drawable itemViewModelRemoteBgDrawable = null;
        java.lang.String itemViewModelCoinNameGet = null;
        int itemViewModelValueVisibility = 0;
        java.lang.String itemViewModelCoinValueGet = null;
        int itemViewModelColor = 0;
        org.normebex.ui.wallet.viewModel.CoinItemViewModel itemViewModel = this.itemViewModel;
        androidx.databinding.ObservableField<java.lang.String> itemViewModelCoinName = null;
        org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> itemViewModelCoinIcon = null;
        androidx.databinding.ObservableField<java.lang.String> itemViewModelCoinValue = null;

        // 0x2f is the union of all read masks, so no getter runs when only the picker bit 0x10 is
        // set.
        if ((dirtyFlags & 0x2fL) != 0) {
            // Example: an icon field change sets 0x1; 0x1 & 0x29 is nonzero while 0x1 & 0x28 is
            // zero, so only the URL is re-read.
            if ((dirtyFlags & 0x29L) != 0) {

                if (itemViewModel != null) {
                    itemViewModelCoinIcon = itemViewModel.getIconUrl();
                }
                // Watches the current icon field in slot 0 in place of any earlier one; with a
                // null model it passes null, which stops watching the old field.
                updateRegistration(0, itemViewModelCoinIcon);


                if (itemViewModelCoinIcon != null) {
                    itemViewModelCoinIconGet = itemViewModelCoinIcon.get();
                }
            }
            // These plain getters have no observable, so they are re-read only on a full rebind or
            // a new item model (0x20 or 0x8).
            if ((dirtyFlags & 0x28L) != 0) {

                if (itemViewModel != null) {
                    itemViewModelIconVisibility = itemViewModel.getIconVisibility();
                    // viewModelVisibility1 holds getCheckVisibility and is applied to coinImage;
                    // itemViewModelBgColor holds getCheckColor and becomes coinValue's text color.
                    viewModelVisibility1 = itemViewModel.getCheckVisibility();
                    viewModelNameColor = itemViewModel.getTextColor();
                    itemViewModelRemoteBgDrawableBadge = itemViewModel.getSelectedIcon();
                    itemViewModelBgColor = itemViewModel.getCheckColor();
                    viewModelVisibility = itemViewModel.getSelectedVisibility();
                    itemViewModelRemoteBgDrawable = itemViewModel.getIcon();
                    itemViewModelValueVisibility = itemViewModel.getValueVisibility();
                    itemViewModelColor = itemViewModel.getBorderColor();
                }
            }
            if ((dirtyFlags & 0x2aL) != 0) {

                if (itemViewModel != null) {
                    itemViewModelCoinName = itemViewModel.getName();
                }
                // Slot 1 tracks the name field the same way slot 0 tracks the icon.
                updateRegistration(1, itemViewModelCoinName);


                if (itemViewModelCoinName != null) {
                    itemViewModelCoinNameGet = itemViewModelCoinName.get();
                }
            }
            if ((dirtyFlags & 0x2cL) != 0) {

                if (itemViewModel != null) {
                    itemViewModelCoinValue = itemViewModel.getValue();
                }
                updateRegistration(2, itemViewModelCoinValue);


                if (itemViewModelCoinValue != null) {
                    itemViewModelCoinValueGet = itemViewModelCoinValue.get();
                }
            }
        }
        if ((dirtyFlags & 0x28L) != 0) {

            // Views are written only after all reads, each group under the same mask that guarded
            // its reads.
            org.normebex.ui.components.ComponentBindings.bindBgColor(this.borderView, itemViewModelColor);
            org.normebex.ui.components.ComponentBindings.bindBgDrawable(this.coinImage, itemViewModelRemoteBgDrawable);
            this.coinImage.setVisibility(viewModelVisibility1);
            this.coinValue.setVisibility(itemViewModelValueVisibility);
            this.coinValue.setTextColor(itemViewModelBgColor);
            this.coinIcon.setVisibility(itemViewModelIconVisibility);
            this.coinBadge.setImageDrawable(itemViewModelRemoteBgDrawableBadge);
            this.coinBadge.setVisibility(viewModelVisibility);
            this.coinNameView.setTextColor(viewModelNameColor);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // The listener never changes, so it is set only on a full rebind, which the
            // constructor's invalidateAll ensures happens once.
            this.rootLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x2cL) != 0) {

            // On a value-only change (0x4), only this text is set; the text color is left to the
            // 0x28 group.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coinValue, itemViewModelCoinValueGet);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            // bindImageUrl receives null when the model or its icon field is null.
            org.normebex.ui.components.ComponentBindings.bindImageUrl(this.coinIcon, itemViewModelCoinIconGet);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coinNameView, itemViewModelCoinNameGet);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel viewModel = this.viewModel;
        // itemViewModel != null
        boolean itemViewModelJavaLangObjectNull = false;
        org.normebex.ui.wallet.viewModel.CoinItemViewModel itemViewModel = this.itemViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
            if (itemViewModelJavaLangObjectNull) {



                viewModel.selectItem(itemViewModel.getData());
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemViewModel.coinIcon
        flag 1 (0x2L): itemViewModel.coinName
        flag 2 (0x4L): itemViewModel.coinValue
        flag 3 (0x8L): itemViewModel
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): invalidateAll
    flag mapping end*/
}
