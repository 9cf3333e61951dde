/*
 * Binds the asset detail screen, taking texts, icons and colours from the screen's resource holder
 * and live values from the view model. One dirty flag records whether a rebind is pending.
 * Construction, either setter and any change in a watched observable field set the flag and
 * request a rebind. executeBindings then clears the flag and rewrites the views. The four buttons
 * pass taps to whatever view model is set at tap time and do nothing before one is set.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import org.normebex.ui.wallet.AssetDetailActivity;
import org.normebex.ui.wallet.viewModel.AssetDetailViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of activity_asset_detail.xml: the coin's amount, value, price, change and tips from the
 * view model (watched), its four actions shown as the coin's settings allow, and their labels,
 * icons and colours from the screen's resources.
 */
public class ActivityAssetDetailBindingImpl extends ActivityAssetDetailBinding {

    private final TextView availableLabel;
    private final TextView amountView;
    private final TextView valueView;
    private final TextView priceView;
    private final TextView changeView;
    private final TextView tipsView;
    private final View chargeButton;
    private final View otcButton;
    private final View transferButton;
    private final View withdrawButton;
    private final TextView chargeText;
    private final TextView otcText;
    private final TextView transferText;
    private final TextView withdrawText;
    /**
     * One flag stands in for per-field dirty bits, so any change rebinds every view; it starts
     * true so the first pass runs.
     */
    private boolean dirty = true;

    public ActivityAssetDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the number of observable slots, matching registrations 0 to 9 in executeBindings.
        // The four icons are handed to the base class, which holds them as chargeIcon, otcIcon,
        // transferIcon and withdrawIcon.
        super(bindingComponent, root, 10, root.findViewById(R.id.chargeIcon), root.findViewById(R.id.otcIcon),
                root.findViewById(R.id.transferIcon), root.findViewById(R.id.withdrawIcon));
        availableLabel = root.findViewById(R.id.availableLabel);
        amountView = root.findViewById(R.id.amountView);
        valueView = root.findViewById(R.id.valueView);
        priceView = root.findViewById(R.id.priceView);
        changeView = root.findViewById(R.id.changeView);
        tipsView = root.findViewById(R.id.tipsView);
        chargeButton = root.findViewById(R.id.chargeButton);
        otcButton = root.findViewById(R.id.otcButton);
        transferButton = root.findViewById(R.id.transferButton);
        withdrawButton = root.findViewById(R.id.withdrawButton);
        chargeText = root.findViewById(R.id.chargeText);
        otcText = root.findViewById(R.id.otcText);
        transferText = root.findViewById(R.id.transferText);
        withdrawText = root.findViewById(R.id.withdrawText);
        // Each listener reads mViewModel when tapped, so it follows a later setViewModel without
        // being set again.
        chargeButton.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.openCoinInfoPage();
            }
        });
        // A tap on the otc button calls the view model's refreshWallet.
        otcButton.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.refreshWallet();
            }
        });
        transferButton.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.openTransferPage();
            }
        });
        withdrawButton.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.openWithdrawPage();
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable AssetDetailViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Override
    public void setAssetDetailHandler(@Nullable AssetDetailActivity.AssetDetailResources assetDetailHandler) {
        mAssetDetailHandler = assetDetailHandler;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is refused, so the variables can only be set through setViewModel and
        // setAssetDetailHandler.
        return false;
    }

    @Override
    public void invalidateAll() {
        // The flag is read and written only under this lock, because rebind requests and the
        // rebind itself can come from different threads.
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
        // A change to any registered field marks the whole binding dirty, whatever its slot;
        // returning true lets the base class schedule the rebind.
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    private static int visibility(ObservableField<AssetDetailViewModel.Availability> state) {
        // Only HIDE gives GONE, which also frees the view's space in the layout; any other state,
        // null included, gives VISIBLE.
        return state.get() == AssetDetailViewModel.Availability.HIDE ? View.GONE : View.VISIBLE;
    }

    private static boolean enabled(ObservableField<AssetDetailViewModel.Availability> state) {
        // Only ENABLE enables the view; any other value, null included, disables it.
        return state.get() == AssetDetailViewModel.Availability.ENABLE;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before the variables are read, so a change that arrives during
            // this pass sets it again and is not lost.
            dirty = false;
        }
        AssetDetailViewModel model = mViewModel;
        AssetDetailActivity.AssetDetailResources res = mAssetDetailHandler;
        // With no resource holder, the labels, icons and colours keep their last values, and the
        // view model part still binds.
        if (res != null) {
            availableLabel.setText(res.getAvailableText());
            availableLabel.setTextColor(res.getHintColor());
            chargeText.setText(res.getDepositText());
            otcText.setText(res.getOtcText());
            transferText.setText(res.getTransferText());
            withdrawText.setText(res.getWithdrawText());
            chargeIcon.setImageDrawable(res.getRechargeIcon());
            otcIcon.setImageDrawable(res.getOtcIcon());
            transferIcon.setImageDrawable(res.getTransferIcon());
            withdrawIcon.setImageDrawable(res.getCoinIcon());
            amountView.setTextColor(res.getTextColor());
            getRoot().setBackgroundColor(res.getBackgroundColor());
        }
        // With no view model, no registrations are made, and the views it feeds keep their last
        // values.
        if (model == null) {
            return;
        }
        // Registering a field in a slot makes its changes call onFieldChange. Because this runs on
        // every pass, a slot follows a new field object when the view model returns a different
        // one.
        updateRegistration(0, model.getAmountText());
        updateRegistration(1, model.getValueText());
        updateRegistration(2, model.getPriceText());
        updateRegistration(3, model.getChangeText());
        updateRegistration(4, model.getTipsText());
        updateRegistration(5, model.getTipsVisibility());
        updateRegistration(6, model.getDepositState());
        updateRegistration(7, model.getPriceState());
        updateRegistration(8, model.getSellState());
        updateRegistration(9, model.getTransferEnabled());
        amountView.setText(model.getAmountText().get());
        valueView.setText(model.getValueText().get());
        priceView.setText(model.getPriceText().get());
        changeView.setText(model.getChangeText().get());
        if (res != null) {
            // getChangeVisible picks the colour of the change text: true gives the quotation
            // colour, false the inverted one.
            changeView.setTextColor(model.getChangeVisible().get() ? res.getQuotationColor() : res.getInvertedQuotationColor());
        }
        tipsView.setText(model.getTipsText().get());
        Integer tips = model.getTipsVisibility().get();
        // The tips field holds a View visibility constant, which is applied directly; null is
        // treated as GONE.
        tipsView.setVisibility(tips == null ? View.GONE : tips);
        chargeButton.setVisibility(visibility(model.getDepositState()));
        chargeButton.setEnabled(enabled(model.getDepositState()));
        // One otc button stands for both the price and the sell state. It shows if either state is
        // not HIDE and is enabled if either is ENABLE. Example: price HIDE and sell ENABLE give a
        // visible, enabled button.
        boolean otcShown = visibility(model.getPriceState()) == View.VISIBLE || visibility(model.getSellState()) == View.VISIBLE;
        otcButton.setVisibility(otcShown ? View.VISIBLE : View.GONE);
        otcButton.setEnabled(enabled(model.getPriceState()) || enabled(model.getSellState()));
        transferButton.setEnabled(model.getTransferEnabled().get());
        // A disabled transfer button is also drawn at half opacity.
        transferButton.setAlpha(model.getTransferEnabled().get() ? 1f : 0.5f);
    }
}
