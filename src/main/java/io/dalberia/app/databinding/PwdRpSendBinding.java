/*
 * Declares the fields of the pwd_rp_send data-binding class and its inflate entry points:
 * twenty-five views handed in by a subclass constructor plus one found by id. The inflate methods
 * go through the data binding library, which creates the concrete binding for
 * R.layout.pwd_rp_send. Callers receive it typed as this abstract class and read the form's views
 * from the public fields.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.pwdRp.RpPwdView;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Base for the binding of R.layout.pwd_rp_send, the password red packet's send form: its views by id. */
public abstract class PwdRpSendBinding extends ViewDataBinding {

    @NonNull
    public final EditText rpAmountEditTextView;

    @NonNull
    public final EditText rpCountEditTextView;

    @NonNull
    public final EditText titleEditText;

    @NonNull
    public final TextView totalAmountTextView;

    @NonNull
    public final TextView rpTypeTextView;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final TextView scopeTextView;

    @NonNull
    public final TextView customPwdTextView;

    @NonNull
    public final TextView coinSelectTextView;

    @NonNull
    public final TextView sendButton;

    @NonNull
    public final EmptyStateView loadingView;

    /** Where the screen puts its action bar, above the form. */
    @NonNull
    public final LinearLayout actionBarContainer;

    @NonNull
    public final View headerBackground;

    @NonNull
    public final LinearLayout countLayout;

    @NonNull
    public final TextView amountLabel;

    @NonNull
    public final TextView totalSymbolTextView;

    @NonNull
    public final TextView tipTextView;

    @NonNull
    public final LinearLayout scopeLayout;

    @NonNull
    public final TextView scopeLabel;

    @NonNull
    public final RpPwdView pwdView;

    @NonNull
    public final TextView pwdLabel;

    @NonNull
    public final LinearLayout pwdLayout;

    @NonNull
    public final TextView countUnitTextView;

    @NonNull
    public final TextView countLabel;

    @NonNull
    public final TextView balanceTextView;

    @NonNull
    public final LinearLayout amountLayout;

    /**
     * The view parameters are assigned by position, so a subclass must pass them in exactly this
     * order; _localFieldCount goes to the library's base constructor and sets how many observable
     * slots the binding can watch.
     */
    protected PwdRpSendBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EditText rpAmountEditTextView,
            EditText rpCountEditTextView,
            EditText titleEditText,
            TextView totalAmountTextView,
            TextView rpTypeTextView,
            TextView errorTextView,
            TextView scopeTextView,
            TextView customPwdTextView,
            TextView coinSelectTextView,
            TextView sendButton,
            EmptyStateView loadingView,
            View headerBackground,
            LinearLayout countLayout,
            TextView amountLabel,
            TextView totalSymbolTextView,
            TextView tipTextView,
            LinearLayout scopeLayout,
            TextView scopeLabel,
            RpPwdView pwdView,
            TextView pwdLabel,
            LinearLayout pwdLayout,
            TextView countUnitTextView,
            TextView countLabel,
            TextView balanceTextView,
            LinearLayout amountLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rpAmountEditTextView = rpAmountEditTextView;
        this.rpCountEditTextView = rpCountEditTextView;
        this.titleEditText = titleEditText;
        this.totalAmountTextView = totalAmountTextView;
        this.rpTypeTextView = rpTypeTextView;
        this.errorTextView = errorTextView;
        this.scopeTextView = scopeTextView;
        this.customPwdTextView = customPwdTextView;
        this.coinSelectTextView = coinSelectTextView;
        this.sendButton = sendButton;
        this.loadingView = loadingView;
        // actionBarContainer is not a constructor parameter; it is found by id on the root, so it
        // takes whatever view in the inflated tree carries that id, the root itself included.
        this.actionBarContainer = _root.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.actionBarContainer);
        this.headerBackground = headerBackground;
        this.countLayout = countLayout;
        this.amountLabel = amountLabel;
        this.totalSymbolTextView = totalSymbolTextView;
        this.tipTextView = tipTextView;
        this.scopeLayout = scopeLayout;
        this.scopeLabel = scopeLabel;
        this.pwdView = pwdView;
        this.pwdLabel = pwdLabel;
        this.pwdLayout = pwdLayout;
        this.countUnitTextView = countUnitTextView;
        this.countLabel = countLabel;
        this.balanceTextView = balanceTextView;
        this.amountLayout = amountLayout;
    }

    @NonNull
    public static PwdRpSendBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the root gets no layout params from a container; the
        // library's binding for this layout is cast to this type, so a binding of an unrelated
        // class would fail here with a ClassCastException.
        return (PwdRpSendBinding) inflateInternal(inflater, R.layout.pwd_rp_send, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PwdRpSendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root, which must then be non-null;
        // both forms pass DataBindingUtil's default component, so any binding component set
        // app-wide is used.
        return (PwdRpSendBinding) inflateInternal(inflater, R.layout.pwd_rp_send, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
