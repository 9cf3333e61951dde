/*
 * View consumer whose accept does nothing with its argument.
 */
package org.normebex.ui.wallet.viewModel;

import android.view.View;

import androidx.core.util.Consumer;

public final class ViewConsumer implements Consumer<View> {
    @Override
    public void accept(View view) {
    }
}
