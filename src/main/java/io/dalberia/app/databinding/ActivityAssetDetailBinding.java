/*
 * Gives typed access to the asset detail screen's layout. It holds four icon views that are fixed
 * at construction, plus two bindable variables: a view model and an
 * AssetDetailActivity.AssetDetailResources handler. Every static factory ends in
 * ViewDataBinding.bind or inflateInternal with the activity_asset_detail layout and casts the
 * result. The object returned must therefore be a subclass that implements the two abstract
 * setters.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.AssetDetailActivity;
import org.normebex.ui.wallet.viewModel.AssetDetailViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class ActivityAssetDetailBinding extends ViewDataBinding  {

    /**
     * Holds the handler last stored by the subclass setter; getAssetDetailHandler returns it, and
     * it is null until a value is set.
     */
    @Bindable
    protected AssetDetailActivity.AssetDetailResources mAssetDetailHandler;
    @Bindable
    protected AssetDetailViewModel mViewModel;
    @NonNull
    public final ImageView chargeIcon;
    @NonNull
    public final ImageView otcIcon;
    @NonNull
    public final ImageView transferIcon;
    @NonNull
    public final ImageView withdrawIcon;

    /**
     * _localFieldCount is passed unchanged to ViewDataBinding, which sizes its table of observed
     * fields from it; the four icons arrive as already-located views and are kept for the
     * binding's lifetime.
     */
    protected ActivityAssetDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView chargeIcon, ImageView otcIcon, ImageView transferIcon, ImageView withdrawIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chargeIcon = chargeIcon;
        this.otcIcon = otcIcon;
        this.transferIcon = transferIcon;
        this.withdrawIcon = withdrawIcon;
    }

    public abstract void setViewModel(@Nullable AssetDetailViewModel viewModel);

    @Nullable
    public AssetDetailViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setAssetDetailHandler(@Nullable AssetDetailActivity.AssetDetailResources assetDetailHandler);

    @Nullable
    public AssetDetailActivity.AssetDetailResources getAssetDetailHandler() {
        return mAssetDetailHandler;
    }

    /**
     * Falls back to the default DataBindingComponent from DataBindingUtil, which is null unless
     * the app has set one.
     */
    public static ActivityAssetDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static ActivityAssetDetailBinding bind(@NonNull View view_, @Nullable Object component) {
        // Binds an existing view tree rather than inflating one; the cast relies on bind returning
        // the binding for activity_asset_detail.
        return (ActivityAssetDetailBinding)ViewDataBinding.bind(component, view_, R.layout.activity_asset_detail);
    }

    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated view is added to root; when it is false, a
        // non-null root still supplies the layout params.
        return (ActivityAssetDetailBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_asset_detail, root, attachToRoot, component);
    }

    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Null root and false attach, so the view is inflated detached and gets no layout params
        // from a parent.
        return (ActivityAssetDetailBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_asset_detail, null, false, component);
    }

}
