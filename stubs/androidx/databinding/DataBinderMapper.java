// Stand-in for androidx.databinding.DataBinderMapper (data binding runtime, not served): makes the
// binding class of a layout for its root view.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The layout id a root's "layout/<name>_0" tag names, or 0. */
    public abstract int getLayoutId(String tag);
}
