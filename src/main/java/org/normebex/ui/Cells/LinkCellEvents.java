package org.normebex.ui.Cells;

import org.normebex.tgnet.TLRPC;

/** What a shared link row asks and tells its list. */
public class LinkCellEvents {

    public interface Listener {
        /** Whether the row's check box may be used. */
        boolean canSelect();

        /** The row's page preview was tapped. */
        void onWebPageClick(TLRPC.WebPage webPage);
    }
}
