/*
 * A moment view holder with no body: it passes 0 to MomentViewHolder, inflates nothing into the
 * body stub and binds no data.
 */
package org.normebex.ui.moment.viewholder;

import android.view.View;
import android.view.ViewStub;

import org.normebex.ui.moment.db.dbmodel.MomentDM;

public class AdPlaceholderViewHolder extends MomentViewHolder {

    public AdPlaceholderViewHolder(View itemView) {
        super(itemView, 0);
    }

    @Override
    public void inflateBody(int viewType2, ViewStub bodyStub) {
    }

    @Override
    public void bindData(MomentDM momentDM) {
    }
}
