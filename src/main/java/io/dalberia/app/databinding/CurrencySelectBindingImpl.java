/*
 * Pushes a CurrencyPickerViewModel's title text, colours, backgrounds and adapter into the
 * currency_select views. Setting the model, or a change to its watched adapter field, raises the
 * dirty flag and requests a rebind. executeBindings later clears the flag, re-registers the
 * observer and rewrites the views.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.adapter.CurrencyPickerAdapter;
import org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of currency_select.xml: the view model's title and colours, and its adapter (watched) on the list. */
public class CurrencySelectBindingImpl extends CurrencySelectBinding {

    private boolean dirty = true;

    public CurrencySelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of 1 reserves slot 0, the slot executeBindings uses to watch the
        // model's adapter field.
        super(bindingComponent, root, 1, root.findViewById(R.id.titleView), root.findViewById(R.id.recyclerView),
                root.findViewById(R.id.progressView));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable CurrencyPickerViewModel viewModel) {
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
            // Cleared before the model is read, so an invalidation that arrives while views are
            // being set leaves the flag raised for another pass.
            dirty = false;
        }
        CurrencyPickerViewModel model = viewModel;
        // Runs before the null check, so a cleared model also drops the watch on the old adapter
        // field.
        updateRegistration(0, model != null ? model.getAdapterField() : null);
        if (model == null) {
            return;
        }
        titleView.setText(model.getTitle());
        titleView.setTextColor(model.getGeneralTextColor());
        titleView.setBackground(model.getTitleBackground());
        recyclerView.setBackground(model.getListBackground());
        getRoot().setBackgroundColor(model.getPanelColor());
        CurrencyPickerAdapter adapter = model.getAdapterField().get();
        // setAdapter is skipped when the same adapter is already attached, since setting it again
        // would make the RecyclerView discard and rebind its item views.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }
}
