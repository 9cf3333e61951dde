package org.normebex.ui.moment.viewholder;

import android.view.View;
import android.view.ViewStub;

import org.normebex.ui.moment.db.dbmodel.MomentDM;

/** Holder for moments of text alone: the cell shows the text itself, there is no body. */
public class TextViewHolder extends MomentViewHolder {

  public TextViewHolder(View itemView) {
    super(itemView, 0);
  }

  @Override
  public void inflateBody(int viewType, ViewStub viewStub) {
  }

  @Override
  public void bindData(MomentDM momentDM) {
  }
}
