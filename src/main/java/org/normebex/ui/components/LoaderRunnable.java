/*
 * Holds a header view and a list so the pair can be posted as a Runnable; running it passes both,
 * in that order, to the static HeaderView.load.
 */
package org.normebex.ui.components;

import java.util.ArrayList;

public final /* synthetic */ class LoaderRunnable implements Runnable {
    public final /* synthetic */ HeaderView f$0;
    public final /* synthetic */ ArrayList f$1;

    public /* synthetic */ LoaderRunnable(HeaderView headerView, ArrayList arrayList) {
        this.f$0 = headerView;
        this.f$1 = arrayList;
    }

    @Override
    public final void run() {
        HeaderView.load(this.f$0, this.f$1);
    }
}
