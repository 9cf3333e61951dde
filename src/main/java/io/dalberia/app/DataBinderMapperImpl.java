package io.dalberia.app;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The app's data binding mapper: which binding class binds each data binding layout. A layout's
 * root carries the tag "layout/<name>_0"; its binding class takes (DataBindingComponent, View).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String PKG = "io.dalberia.app.databinding.";

    // Layout name, layout id, binding class.
    private static final Object[][] BINDINGS = {
            {"activity_wallet_setting", R.layout.activity_wallet_setting, "WalletCardBinding"},
    };

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (Object[] entry : BINDINGS) {
            if ((int) entry[1] == layoutId) {
                try {
                    return (ViewDataBinding) Class.forName(PKG + entry[2])
                            .getConstructor(DataBindingComponent.class, View.class)
                            .newInstance(bindingComponent, view);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot bind " + entry[0], e);
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (Object[] entry : BINDINGS) {
            if (tag.equals("layout/" + entry[0] + "_0")) {
                return (int) entry[1];
            }
        }
        return 0;
    }
}
