/*
 * Declares the ad banner binding's view field and its view model variable, and leaves setViewModel
 * to a subclass.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.messenger.ad.AdDetailInfo;
import org.normebex.ui.banner.Banner;
import org.normebex.ui.wallet.adapter.AdBannerAdapter;
import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel;

/** Base of the binding of ad_banner_asset.xml: the wallet's ad banner, shown while it has ads. */
public abstract class AdBannerAssetBinding extends ViewDataBinding {
    /**
     * Assigned once in the constructor and never replaced.
     */
    @NonNull
    public final Banner<AdDetailInfo, AdBannerAdapter> banner;

    /**
     * Null until a subclass's setViewModel stores a model; getViewModel returns the field as it
     * is.
     */
    @Bindable
    protected AdsVisibilityViewModel viewModel;

    protected AdBannerAssetBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Banner<AdDetailInfo, AdBannerAdapter> banner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.banner = banner;
    }

    public abstract void setViewModel(@Nullable AdsVisibilityViewModel viewModel);

    @Nullable
    public AdsVisibilityViewModel getViewModel() {
        return viewModel;
    }
}
