package org.normebex.ui.wallet.viewModel;

import android.view.View;

import androidx.core.util.e_2;

/**
 * Consumer that ignores every view it is given.
 */
public final class ViewConsumer implements e_2<View> {
    @Override
    public void accept(View view) {
    }
}
