/*
 * Shows the wallet security rows according to the password flag of a WalletSecurityViewModel and
 * styles them from a ThemeResources handler. The constructor finds the rows by id and sets
 * listeners that reach the view model only when one is set. Setters and the watched flag set a
 * single dirty flag and request a rebind. executeBindings clears the flag, watches the password
 * flag and sets row visibility. Only when a handler is present does it then apply texts, the dot's
 * visibility and colours.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.WalletSettingActivity;
import org.normebex.ui.wallet.viewModel.WalletSecurityViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of activity_wallet_password_setting.xml, the wallet's security page: setting the pay
 * password while none is set, else changing it or the forgotten one; the pay email with its dot,
 * and pay without password. Texts and colours come from the handler, taps go to the view model,
 * and the rows follow its password state (watched).
 */
public class WalletPasswordSettingBindingImpl extends WalletPasswordSettingBinding {

    /**
     * Found by id in the constructor; of the views used here, only the dot view is passed to the
     * superclass.
     */
    private final TextView setPasswordRow;
    private final TextView modifyPasswordRow;
    private final TextView forgotPasswordRow;
    private final View payEmailRow;
    private final TextView payEmailText;
    private final TextView payWithoutPasswordRow;
    /**
     * One flag for both variables and the watched observable; it starts true, so a binding is
     * pending from construction.
     */
    private boolean dirty = true;

    public WalletPasswordSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the count of observable fields: only the password flag, registered under id 0.
        super(bindingComponent, root, 1, root.findViewById(R.id.payemailDotView));
        setPasswordRow = root.findViewById(R.id.setPasswordRow);
        modifyPasswordRow = root.findViewById(R.id.modifyPasswordRow);
        forgotPasswordRow = root.findViewById(R.id.forgotPasswordRow);
        payEmailRow = root.findViewById(R.id.payEmailRow);
        payEmailText = root.findViewById(R.id.payEmailText);
        payWithoutPasswordRow = root.findViewById(R.id.payWithoutPasswordRow);
        // Listeners read viewModel when tapped: the set row opens phone verification, modify opens
        // email verification, forgot opens password setup, the pay email row opens security
        // verification and pay without password opens the password page.
        setPasswordRow.setOnClickListener(v -> { if (viewModel != null) viewModel.openVerifyPhone(); });
        modifyPasswordRow.setOnClickListener(v -> { if (viewModel != null) viewModel.openEmailVerify(); });
        forgotPasswordRow.setOnClickListener(v -> { if (viewModel != null) viewModel.openPasswordSetup(); });
        payEmailRow.setOnClickListener(v -> { if (viewModel != null) viewModel.openSecurityVerify(); });
        payWithoutPasswordRow.setOnClickListener(v -> { if (viewModel != null) viewModel.openPasswordPage(); });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHandler(@Nullable WalletSettingActivity.ThemeResources handler) {
        this.handler = handler;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable WalletSecurityViewModel viewModel) {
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
        WalletSecurityViewModel model = viewModel;
        updateRegistration(0, model != null ? model.getPasswordEnabled() : null);
        // A missing view model counts as no password set. For example, passwordEnabled true hides
        // the set row and shows the other four, while false or no view model shows only the set
        // row.
        boolean passwordSet = model != null && model.getPasswordEnabled().get();
        setPasswordRow.setVisibility(passwordSet ? View.GONE : View.VISIBLE);
        modifyPasswordRow.setVisibility(passwordSet ? View.VISIBLE : View.GONE);
        forgotPasswordRow.setVisibility(passwordSet ? View.VISIBLE : View.GONE);
        payEmailRow.setVisibility(passwordSet ? View.VISIBLE : View.GONE);
        payWithoutPasswordRow.setVisibility(passwordSet ? View.VISIBLE : View.GONE);
        WalletSettingActivity.ThemeResources res = handler;
        // Without a handler, the texts, the dot and the colours keep their previous values, while
        // the visibility above is still updated.
        if (res == null) {
            return;
        }
        setPasswordRow.setText(res.getSetPasswordText());
        modifyPasswordRow.setText(res.getModifyPasswordText());
        forgotPasswordRow.setText(res.getForgotPasswordText());
        payEmailText.setText(res.getPayEmailSettingText());
        payWithoutPasswordRow.setText(res.getPayWithoutPasswordText());
        // The value goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
        payemailDotView.setVisibility(res.getPasswordVisibility());
        getRoot().setBackgroundColor(res.getWalletBackgroundColor());
        // payEmailRow is a plain View, so it takes the row colour here, while the text colour
        // below goes to payEmailText inside it.
        for (View row : new View[]{setPasswordRow, modifyPasswordRow, forgotPasswordRow, payEmailRow, payWithoutPasswordRow}) {
            row.setBackgroundColor(res.getPaymentItemColor());
        }
        for (TextView text : new TextView[]{setPasswordRow, modifyPasswordRow, forgotPasswordRow, payEmailText, payWithoutPasswordRow}) {
            text.setTextColor(res.getSettingTextColor());
        }
    }
}
