/*
 * Click callback that receives a banner item's link and position; TextBannerView passes the index
 * of the displayed child.
 */
package org.normebex.ui.wallet.view;

public interface OnBannerClickListener {

    void onLinkClicked(String link, int index);

}
