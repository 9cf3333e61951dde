/*
 * Keeps one pay type icon in step with the adapter's icon url through a single dirty flag. Setting
 * the adapter or view model, or a change in the watched url field, marks the binding dirty.
 * executeBindings clears the flag, watches the current url field and loads the image when the url
 * is non-empty. A tap on the root goes to whichever view model is set at tap time.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ComponentBindings;
import org.normebex.ui.wallet.adapter.PayTypeAdapter;
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of item_pay_type_icon.xml: the icon of one chosen pay type, loaded from the adapter's
 * icon url and reloaded when it changes; a tap opens the view model's pay type picker.
 */
public class ItemPayTypeIconBindingImpl extends ItemPayTypeIconBinding {

    @NonNull
    private final BackupImageView payIconView;
    /**
     * Starts true so the first pass runs; it is read and written only inside synchronized (this).
     */
    private boolean dirty = true;

    public ItemPayTypeIconBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        payIconView = root.findViewById(R.id.payIconView);
        // mViewModel is read when tapped, not now, so it may be set after construction; while it
        // is null, taps do nothing.
        root.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.showPayTypePicker();
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setAdapter(@Nullable PayTypeAdapter adapter) {
        this.mAdapter = adapter;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable BuyCoinViewModel2 viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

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
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        PayTypeAdapter adapter = mAdapter;
        // Registering on every pass moves the watch to the current adapter's url field, or drops
        // it when the adapter is null, so later url changes reach onFieldChange.
        updateRegistration(0, adapter == null ? null : adapter.getIconUrl());
        String url = adapter == null ? null : adapter.getIconUrl().get();
        // A null or empty url leaves the previous image in place; for example, an adapter whose
        // url is "" keeps the old icon.
        if (url != null && !url.isEmpty()) {
            ComponentBindings.bindImageUrl(payIconView, url);
        }
    }
}
