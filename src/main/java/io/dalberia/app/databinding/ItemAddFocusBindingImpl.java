/*
 * Fills a coin row from an AssetItemViewModel and forwards taps on the whole row. Every setter and
 * every observed field change sets a single dirty flag and requests a rebind. executeBindings then
 * subscribes to the item's three observable fields and copies the icon URL, coin type and follow
 * state into the views. The handler and the view model take part only in the click.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.ReceiveFragment;
import org.normebex.ui.wallet.viewModel.AssetItemViewModel;
import org.normebex.ui.wallet.viewModel.CoinFollowViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of item_add_focus.xml: the coin's icon, name and follow mark; a tap toggles the follow. */
public class ItemAddFocusBindingImpl extends ItemAddFocusBinding {

    /**
     * One flag stands for every change, so each pass rebinds all three views.
     */
    private boolean dirty = true;

    public ItemAddFocusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three local field slots, matching registrations 0 to 2 in executeBindings.
        super(bindingComponent, root, 3, root.findViewById(R.id.coinIcon), root.findViewById(R.id.coinName),
                root.findViewById(R.id.focusCheck));
        root.setOnClickListener(v -> {
            // A tap before all three variables are set does nothing.
            if (focusHandler != null && viewModel != null && item != null) {
                focusHandler.toggle(viewModel, item);
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setItem(@Nullable AssetItemViewModel item) {
        this.item = item;
        invalidateAll();
    }

    @Override
    public void setFocusHandler(@Nullable ReceiveFragment.FocusDetail focusHandler) {
        this.focusHandler = focusHandler;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable CoinFollowViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    /**
     * Variables can only be set through the typed setters; any id passed here is refused.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true has the base class schedule a rebind for the changed field.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        // With no item, the views keep whatever they last showed; after setItem(null), for
        // example, the previous coin's name stays.
        if (item != null) {
            updateRegistration(0, item.getPicUrl());
            updateRegistration(1, item.getCoinType());
            updateRegistration(2, item.getFocused());
            coinIcon.setImage(item.getPicUrl().get(), null, null);
            coinName.setText(item.getCoinType().get());
            focusCheck.setChecked(item.getFocused().get());
        }
    }
}
