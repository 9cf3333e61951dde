/*
 * Maps each data binding layout to its binding class through one table, BINDINGS, which both
 * lookups scan from the top. getLayoutId turns the tag on a layout's root into a layout id by
 * rebuilding "layout/<name>_0" for each row. getDataBinder takes that id, finds its row and builds
 * the named class by reflection from this package. Nothing here writes to the table, so supporting
 * another layout means adding one row with its name, id and binding class name.
 */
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

    /**
     * Each row's class name is appended to this prefix, so every binding class must sit in this
     * package for Class.forName to find it.
     */
    private static final String PKG = "io.dalberia.app.databinding.";

    // Layout name, layout id, binding class.
    private static final Object[][] BINDINGS = {
            {"activity_asset_detail", R.layout.activity_asset_detail, "ActivityAssetDetailBindingImpl"},
            {"activity_edit_online_status_layout", R.layout.activity_edit_online_status_layout, "DurationEditBinding"},
            {"activity_match", R.layout.activity_match, "MatchBindingImpl"},
            {"activity_my_asset", R.layout.activity_my_asset, "ActivityMyAssetBindingImpl"},
            {"activity_nearby_complete_profile", R.layout.activity_nearby_complete_profile, "ActivityNearbyCompleteProfileBindingImpl"},
            {"activity_transfer", R.layout.activity_transfer, "TransferBindingImpl"},
            {"activity_wallet", R.layout.activity_wallet, "ActivityWalletBindingImpl"},
            {"activity_wallet_main", R.layout.activity_wallet_main, "ActivityWalletMainBindingImpl"},
            {"activity_wallet_password_setting", R.layout.activity_wallet_password_setting, "WalletPasswordSettingBindingImpl"},
            {"activity_wallet_setting", R.layout.activity_wallet_setting, "WalletCardBinding"},
            {"ad_banner_asset", R.layout.ad_banner_asset, "AdBannerAssetBindingImpl"},
            {"base_wallet", R.layout.base_wallet, "QuoteMessageBindingImpl"},
            {"buy_coin_asset", R.layout.buy_coin_asset, "BuyCoinAssetBindingImpl"},
            {"buy_coin_asset_container", R.layout.buy_coin_asset_container, "BuyCoinAssetContainerBindingImpl"},
            {"buy_coin_pay_type_select", R.layout.buy_coin_pay_type_select, "BuyCoinPayTypeSelectBindingImpl"},
            {"buy_coin_rate", R.layout.buy_coin_rate, "BuyCoinRateBindingImpl"},
            {"buy_coin_view", R.layout.buy_coin_view, "BuyCoinViewBindingImpl"},
            {"charge", R.layout.charge, "ChargeBindingImpl"},
            {"coin_item", R.layout.coin_item, "CoinItemBinding2"},
            {"currency_select", R.layout.currency_select, "CurrencySelectBindingImpl"},
            {"dialog_pay_type_select", R.layout.dialog_pay_type_select, "DialogPayTypeSelectBindingImpl"},
            {"fragment_withdraw", R.layout.fragment_withdraw, "FragmentWithdrawBindingImpl"},
            {"group_label", R.layout.group_label, "GroupLabelBindingImpl"},
            {"item_add_focus", R.layout.item_add_focus, "ItemAddFocusBindingImpl"},
            {"item_asset", R.layout.item_asset, "ItemAssetBindingImpl"},
            {"item_buyable_coin_type", R.layout.item_buyable_coin_type, "ItemWalletCoinBinding"},
            {"item_pay_type_icon", R.layout.item_pay_type_icon, "ItemPayTypeIconBindingImpl"},
            {"item_select_address", R.layout.item_select_address, "AddressItemBindingImpl"},
            {"new_wallet_asset", R.layout.new_wallet_asset, "WalletAssetBinding2Impl"},
            {"pwd_rp_send", R.layout.pwd_rp_send, "PwdRpSendBindingImpl"},
            {"quote", R.layout.quote, "QuoteBindingImpl"},
            {"quote_item", R.layout.quote_item, "QuoteBindingImpl"},
            {"wallet_asset_bak", R.layout.wallet_asset_bak, "WalletAssetBindingImpl"},
            {"wallet_assets_list", R.layout.wallet_assets_list, "WalletAssetsListBindingImpl"},
            {"wallet_function", R.layout.wallet_function, "WalletFunctionBindingImpl"},
            {"wallet_list", R.layout.wallet_list, "WalletListBinding"},
    };

    /**
     * The scan stops at the first row whose id equals layoutId. Example: R.layout.charge matches
     * the "charge" row, and the result is new
     * io.dalberia.app.databinding.ChargeBindingImpl(bindingComponent, view). The quote and
     * quote_item rows name the same class, so that class is built for both layouts.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (Object[] entry : BINDINGS) {
            // entry[1] is stored boxed in the Object table; the cast unboxes it for an int
            // comparison.
            if ((int) entry[1] == layoutId) {
                try {
                    return (ViewDataBinding) Class.forName(PKG + entry[2])
                            .getConstructor(DataBindingComponent.class, View.class)
                            .newInstance(bindingComponent, view);
                } catch (ReflectiveOperationException e) {
                    // A missing class, a missing (DataBindingComponent, View) constructor, or a
                    // constructor that throws becomes one unchecked exception that names the
                    // layout, so a row that does not match a real binding class fails when it is
                    // first used.
                    throw new IllegalStateException("Cannot bind " + entry[0], e);
                }
            }
        }
        // null tells the data binding library that this mapper has no binding for layoutId.
        return null;
    }

    /**
     * tag must not be null, because equals is called on it.
     */
    @Override
    public int getLayoutId(String tag) {
        for (Object[] entry : BINDINGS) {
            // For the row "wallet_list" only the exact tag "layout/wallet_list_0" matches; a tag
            // with any other suffix matches no row.
            if (tag.equals("layout/" + entry[0] + "_0")) {
                return (int) entry[1];
            }
        }
        // 0 is returned for an unknown tag and is not a valid layout id.
        return 0;
    }
}
