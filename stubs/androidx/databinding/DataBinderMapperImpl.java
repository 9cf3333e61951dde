// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler writes
// for an app: it hands every request to the app's own mapper, io.dalberia.app.DataBinderMapperImpl.
package androidx.databinding;

import android.view.View;

class DataBinderMapperImpl extends DataBinderMapper {

    private final DataBinderMapper app;

    DataBinderMapperImpl() {
        DataBinderMapper mapper;
        try {
            mapper = (DataBinderMapper) Class.forName("io.dalberia.app.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's data binding mapper is missing", e);
        }
        app = mapper;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return app.getDataBinder(bindingComponent, view, layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return app.getLayoutId(tag);
    }
}
