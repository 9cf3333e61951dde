/*
 * Robolectric tests of the generated bindings. They inflate layouts through DataBindingUtil or a
 * binding's own inflate method and check three things. First, each binding field is the same view
 * object that findViewById returns. Second, a root view maps back to its binding. Third, values
 * passed through a binding's setters reach its views once pending bindings run.
 */
package io.dalberia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.dalberia.app.databinding.BuyCoinPayTypeSelectBinding;
import io.dalberia.app.databinding.BuyCoinViewBinding;
import io.dalberia.app.databinding.CoinItemBinding2;
import io.dalberia.app.databinding.GroupLabelBinding;
import io.dalberia.app.databinding.GroupLabelBindingImpl;
import io.dalberia.app.databinding.ItemPayTypeIconBinding;
import io.dalberia.app.databinding.ItemPayTypeIconBindingImpl;
import io.dalberia.app.databinding.NearbyPeopleBinding;

import org.normebex.ui.moment.view.refresh.layout.SmartRefreshLayout;
import org.normebex.ui.wallet.adapter.PayTypeAdapter;
import org.normebex.ui.wallet.model.CoinData;
import org.normebex.ui.wallet.viewModel.CoinItemViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Robolectric provides the Application that the inflater and the views are created with.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    /**
     * One inflater from the application context serves every test.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflateMakesTheLayoutsBindingWithItsViewsBound() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // attachToParent is true, so the root becomes the parent's child 0, which the next asserts
        // check.
        GroupLabelBinding binding = DataBindingUtil.inflate(inflater, R.layout.group_label, parent, true);

        // DataBindingUtil hands back the generated Impl class, not just the abstract binding type.
        assertTrue(binding instanceof GroupLabelBindingImpl);
        assertSame(parent.getChildAt(0), binding.getRoot());
        assertSame(binding.getRoot().findViewById(R.id.labelText), binding.labelText);
        assertSame(binding.getRoot().findViewById(R.id.titleText), binding.titleText);
        // Text set through the binding field shows up through the parent's findViewById, proving
        // they are one view.
        binding.titleText.setText("Members");
        assertEquals("Members", ((TextView) parent.findViewById(R.id.titleText)).getText().toString());

        // The root is known as this binding's: bind and getBinding hand back the same object.
        assertSame(binding, DataBindingUtil.bind(binding.getRoot()));
        // getBinding works only on the root, while findBinding also finds it from a child such as
        // titleText.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        assertSame(binding, DataBindingUtil.findBinding(binding.titleText));
    }

    @Test
    public void bindFindsTheBindingThroughTheRootsLayoutTag() {
        // Inflated without DataBindingUtil, so no binding exists yet; bind creates one from the
        // root's layout tag.
        View root = inflater.inflate(R.layout.group_label, null, false);
        ViewDataBinding binding = DataBindingUtil.bind(root);
        assertTrue(binding instanceof GroupLabelBindingImpl);
        assertNotNull(((GroupLabelBinding) binding).labelText);

        // A view from a layout without data binding is refused.
        View plain = new TextView(RuntimeEnvironment.getApplication());
        assertThrows(IllegalArgumentException.class, () -> DataBindingUtil.bind(plain));
    }

    @Test
    public void theWalletItemAndNearbyLayoutsBindTheirViews() {
        // a coin of the currency picker: the item's name and amount reach their views
        CoinItemBinding2 coin = DataBindingUtil.inflate(inflater, R.layout.coin_item, null, false);
        // The test expects this view model to put the coin's name in coinNameView and to leave
        // borderView visible.
        coin.setItemViewModel(new CoinItemViewModel(RuntimeEnvironment.getApplication(), true, new CoinData("USDT", "icon_usdt", "12.5")));
        // Binding updates are otherwise scheduled for later; executing them now lets the asserts
        // see the bound values.
        coin.executePendingBindings();
        assertEquals("USDT", coin.coinNameView.getText().toString());
        assertEquals(View.VISIBLE, coin.borderView.getVisibility());

        // a chosen pay type's icon, bound to its adapter's url
        ItemPayTypeIconBinding icon = DataBindingUtil.inflate(inflater, R.layout.item_pay_type_icon, null, false);
        assertTrue(icon instanceof ItemPayTypeIconBindingImpl);
        PayTypeAdapter adapter = new PayTypeAdapter("https://pay.example/bank.png");
        icon.setAdapter(adapter);
        // The refresh comes after setAdapter, so the binding has a change to apply before
        // executePendingBindings runs.
        adapter.refresh();
        icon.executePendingBindings();
        // Once executed, no bindings are left pending.
        assertTrue(!icon.hasPendingBindings());

        BuyCoinViewBinding panel = BuyCoinViewBinding.inflate(inflater);
        assertSame(panel.getRoot().findViewById(R.id.coinList), panel.coinList);
        assertSame(panel.getRoot().findViewById(R.id.questionText), panel.questionText);
        // Inflated with no parent, so the root is not attached anywhere.
        BuyCoinPayTypeSelectBinding sheet = BuyCoinPayTypeSelectBinding.inflate(inflater, null, false);
        assertSame(sheet.getRoot().findViewById(R.id.recyclerView), sheet.recyclerView);
        assertSame(sheet.getRoot().findViewById(R.id.closeButton), sheet.closeButton);

        // a view binding: each view of activity_nearby_people, of its own class
        NearbyPeopleBinding nearby = NearbyPeopleBinding.inflate(inflater);
        // View binding turns the id refresh_layout into the camel-case field refreshLayout.
        assertSame(nearby.getRoot().findViewById(R.id.refresh_layout), nearby.refreshLayout);
        // The field is typed as the view's own class, not as a plain View.
        assertTrue(nearby.refreshLayout instanceof SmartRefreshLayout);
        assertSame(nearby.getRoot().findViewById(R.id.listView), nearby.listView);
    }
}
