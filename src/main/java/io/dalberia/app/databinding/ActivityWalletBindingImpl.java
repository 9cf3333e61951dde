/*
 * Connects the buy-coin form's views to a BuyCoinViewModel in both directions. Text watchers and
 * the submit click push user input into the view model, and executeBindings pulls the model's
 * observable texts and flags back into the views. A single dirty flag, guarded by the binding's
 * lock, records that a pass is owed. setViewModel, invalidateAll and a change in any of the seven
 * observed fields each set that flag and ask for a rebind. Until setViewModel is given a model,
 * the views show no data and typed input is not passed on.
 */
package io.dalberia.app.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.viewModel.BuyCoinViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of activity_wallet.xml: the coins to buy, the amount (kept in the view model's buyAmount
 * through its filters), its title and limit, the payer's name, the unit price and the submit
 * button, enabled while the view model allows it.
 */
public class ActivityWalletBindingImpl extends ActivityWalletBinding {

    /**
     * Views that the base class does not hold, found by id once in the constructor.
     */
    private final TextView titleView;
    private final TextView limitView;
    private final TextView unitPriceView;
    private final TextView submitButton;
    private boolean dirty = true;

    public ActivityWalletBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 7, root.findViewById(R.id.coinListView), root.findViewById(R.id.amountInputView),
                root.findViewById(R.id.amountErrorView), root.findViewById(R.id.payerNameInputView),
                root.findViewById(R.id.specialErrorView), root.findViewById(R.id.commonErrorView));
        titleView = root.findViewById(R.id.titleView);
        limitView = root.findViewById(R.id.limitView);
        unitPriceView = root.findViewById(R.id.unitPriceView);
        submitButton = root.findViewById(R.id.submitButton);
        // Lays the coins out in one horizontal row; the adapter is attached later, by
        // setViewModel.
        coinListView.setLayoutManager(new LinearLayoutManager(root.getContext(), RecyclerView.HORIZONTAL, false));
        // The equality check breaks the loop that executeBindings' own setText would start: when
        // the model already holds this text, nothing is written back. Input typed while no view
        // model is set stays only in the view.
        amountInputView.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (viewModel != null && !s.toString().equals(viewModel.getBuyAmount().get())) {
                    viewModel.getBuyAmount().set(s.toString());
                }
            }
        });
        payerNameInputView.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (viewModel != null && !s.toString().equals(viewModel.getPayerNameInput().get())) {
                    viewModel.getPayerNameInput().set(s.toString());
                }
            }
        });
        submitButton.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.verifyAndSubmit();
            }
        });
        setRootTag(root);
        // Queues a first pass; with no view model yet, that pass only clears the registrations and
        // returns.
        invalidateAll();
    }

    /**
     * Empty callbacks, so each watcher above only has to supply afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void setViewModel(@Nullable BuyCoinViewModel viewModel) {
        this.viewModel = viewModel;
        // The adapter and input filters are attached only for a non-null model; passing null keeps
        // whatever was attached before, while the views stop updating.
        if (viewModel != null) {
            coinListView.setAdapter(viewModel.getCoinAdapter());
            amountInputView.setFilters(viewModel.getAmountFilters());
        }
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

    /**
     * A change in any of the seven registered observables lands here; the binding is marked dirty,
     * and returning true tells the framework that a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before anything is read, so a change that arrives during this pass
        // sets it again and queues another pass instead of being lost.
        synchronized (this) {
            dirty = false;
        }
        BuyCoinViewModel model = viewModel;
        // Slots 0 to 6 match the seven local fields passed to the superclass; registering null
        // when there is no model drops the observer left from the previous model.
        updateRegistration(0, model == null ? null : model.getTitleText());
        updateRegistration(1, model == null ? null : model.getLimitText());
        updateRegistration(2, model == null ? null : model.getBuyAmountHint());
        updateRegistration(3, model == null ? null : model.getUnitPriceText());
        updateRegistration(4, model == null ? null : model.getEstimatedPaymentText());
        updateRegistration(5, model == null ? null : model.getSubmitEnabled());
        updateRegistration(6, model == null ? null : model.getBuyAmount());
        if (model == null) {
            return;
        }
        titleView.setText(model.getTitleText().get());
        limitView.setText(model.getLimitText().get());
        amountInputView.setHint(model.getBuyAmountHint().get());
        String amount = model.getBuyAmount().get();
        // The text is written back only when it differs, so text the user is editing is not
        // replaced with the same value.
        if (amount != null && !amount.equals(amountInputView.getText().toString())) {
            amountInputView.setText(amount);
        }
        // The payer name and its visibility are read on every pass but are not among the
        // registered fields, so they refresh only when a registered field changes or the binding
        // is invalidated, as setViewModel does.
        String payer = model.getPayerNameInput().get();
        if (payer != null && !payer.equals(payerNameInputView.getText().toString())) {
            payerNameInputView.setText(payer);
        }
        payerNameInputView.setVisibility(model.getPayerNameVisibility());
        unitPriceView.setText(model.getUnitPriceText().get());
        submitButton.setText(model.getEstimatedPaymentText().get());
        submitButton.setEnabled(model.getSubmitEnabled().get());
    }
}
