/*
 * Binds the buy-coin panel to its style and view model with a single dirty flag. Setters and
 * invalidateAll mark it and request a rebind. onFieldChange marks it whenever any of the nine
 * observable fields registered in executeBindings reports a change. Each pass applies the style
 * first, then re-registers those nine fields in fixed slots 0 to 8 and copies their current values
 * into the views' text, visibility and enabled state. The pay type row and confirm button forward
 * taps to whichever view model is set when the tap happens.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.view.BuyCoinView;
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of buy_coin_view.xml: the rate label, the chosen pay type (a tap opens the pay type
 * picker), the balance row of the wallet channel, the confirm button (its text and state from the
 * view model; a tap submits the order) and the help text of the style.
 */
public class BuyCoinViewBindingImpl extends BuyCoinViewBinding {

    private final TextView rateLabelView;
    private final View payTypeRow;
    private final TextView payTypeNameView;
    private final View balanceRow;
    private final TextView balanceTextView;
    private final TextView balanceAmountView;
    private final TextView hintTextView;
    private final TextView confirmButton;
    /**
     * Starts true so the constructor's first pass runs; guarded by synchronized (this).
     */
    private boolean dirty = true;

    public BuyCoinViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the number of local field slots; it must stay at least 9 because executeBindings
        // registers slots 0 to 8.
        super(bindingComponent, root, 9);
        rateLabelView = root.findViewById(R.id.rateLabelView);
        payTypeRow = root.findViewById(R.id.payTypeRow);
        payTypeNameView = root.findViewById(R.id.payTypeNameView);
        balanceRow = root.findViewById(R.id.balanceRow);
        balanceTextView = root.findViewById(R.id.balanceTextView);
        balanceAmountView = root.findViewById(R.id.balanceAmountView);
        hintTextView = root.findViewById(R.id.hintTextView);
        confirmButton = root.findViewById(R.id.confirmButton);
        // Reads viewModel at tap time, so a model set later still gets taps; with none set the tap
        // is ignored.
        payTypeRow.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.showPayTypePicker();
            }
        });
        confirmButton.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.submitOrder();
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setStyle(@Nullable BuyCoinView.BuyCoinStyle style) {
        this.style = style;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable BuyCoinViewModel2 viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so variables can only be set through setStyle and
        // setViewModel.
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
        // Any change in any registered slot marks the whole binding dirty. Returning true lets the
        // library schedule a rebind, which refreshes every view, not just the one whose field
        // changed.
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared before reading, so a change arriving mid-pass sets it again and triggers another
        // pass.
        synchronized (this) {
            dirty = false;
        }
        // Read once into a local so the whole pass uses one style even if setStyle runs meanwhile.
        BuyCoinView.BuyCoinStyle style = this.style;
        if (style != null) {
            questionText.setText(style.getQuestionText());
            questionText.setTextColor(style.getQuestionTextColor());
            rateLabelView.setTextColor(style.getMainTextColor());
            payTypeNameView.setTextColor(style.getMainTextColor());
            confirmButton.setBackground(style.getRoundedShape());
            confirmButton.setTextColor(style.getButtonTextColors());
        }
        // Read once for the same reason as style above.
        BuyCoinViewModel2 model = viewModel;
        // Registration runs before the null check, so a null model unregisters all nine slots and
        // stops stale listeners from marking this binding dirty.
        updateRegistration(0, model == null ? null : model.getRateLabel());
        updateRegistration(1, model == null ? null : model.getRateVisibleText());
        updateRegistration(2, model == null ? null : model.getBalanceText());
        updateRegistration(3, model == null ? null : model.getBalanceAmount());
        updateRegistration(4, model == null ? null : model.getHintText());
        updateRegistration(5, model == null ? null : model.getConfirmText());
        updateRegistration(6, model == null ? null : model.getConfirmEnabled());
        updateRegistration(7, model == null ? null : model.getChannelVisibleFlag());
        updateRegistration(8, model == null ? null : model.getChannelVisibility());
        // With no model the views keep their last values; only the listeners are dropped.
        if (model == null) {
            return;
        }
        rateLabelView.setText(model.getRateLabel().get());
        // The field's int value goes straight to setVisibility, unlike the boolean below.
        payTypeRow.setVisibility(model.getChannelVisibility().get());
        payTypeNameView.setText(model.getRateVisibleText().get());
        // true shows the balance row; false uses GONE, so the row also gives up its space in the
        // layout.
        balanceRow.setVisibility(model.getChannelVisibleFlag().get() ? View.VISIBLE : View.GONE);
        balanceTextView.setText(model.getBalanceText().get());
        balanceAmountView.setText(model.getBalanceAmount().get());
        hintTextView.setText(model.getHintText().get());
        confirmButton.setText(model.getConfirmText().get());
        // A disabled view does not deliver clicks, so submitOrder runs only while this observable
        // is true.
        confirmButton.setEnabled(model.getConfirmEnabled().get());
    }
}
