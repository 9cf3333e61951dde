/*
 * Drives four function icons on the wallet home from an OtcControlsViewModel. The constructor
 * collects the four image views in order. Setters and watched visibility changes set a single
 * dirty flag and request a rebind. executeBindings pairs view i with the i-th control and
 * registers its visibility under id i. It then either hides the view or shows it with the
 * control's image and click.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.wallet.viewModel.OtcControlsViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of wallet_function.xml: the four entries of the wallet home, each shown while its
 * control is set, with the control's icon and click.
 */
public class WalletFunctionBindingImpl extends WalletFunctionBinding {

    /**
     * Index i here pairs with the i-th getter in executeBindings and with registration id i, so
     * the order must stay in step with both.
     */
    private final BackupImageView[] views;
    private boolean dirty = true;

    public WalletFunctionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 observable fields, one visibility observable per view.
        super(bindingComponent, root, 4);
        views = new BackupImageView[]{root.findViewById(R.id.functionFirst), root.findViewById(R.id.functionSecond),
                root.findViewById(R.id.functionThird), root.findViewById(R.id.functionFourth)};
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setProfile(@Nullable DigitalWalletActivity.WalletResources profile) {
        this.profile = profile;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable OtcControlsViewModel viewModel) {
        this.viewModel = viewModel;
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
        OtcControlsViewModel model = viewModel;
        // With no view model, controls is null and every view is hidden below.
        OtcControlsViewModel.ControlWrapper[] controls = model == null ? null
                : new OtcControlsViewModel.ControlWrapper[]{model.getFirst(), model.getSecond(), model.getThird(), model.getFourth()};
        for (int i = 0; i < views.length; i++) {
            OtcControlsViewModel.ControlWrapper control = controls == null ? null : controls[i];
            // Only visibility is watched; a change to a control's image or click shows only at a
            // rebind triggered some other way.
            updateRegistration(i, control == null ? null : control.getVisible());
            BackupImageView view = views[i];
            // A null control, or one whose visibility is false, removes the view with GONE.
            if (control == null || !control.getVisible().get()) {
                view.setVisibility(View.GONE);
                continue;
            }
            view.setVisibility(View.VISIBLE);
            view.setImage(control.getImg().get(), null, null);
            // The listener reads the click observable when tapped, so it calls whatever consumer
            // the control holds at that moment.
            view.setOnClickListener(v -> control.getClick().get().accept(v));
        }
    }
}
