/*
 * Supplies the default values that IndicatorConfig starts from: two boolean flags, three plain int
 * constants, two colours read from Theme, and six sizes computed by Dimens.dpToPx.
 */
package app.banner.indicator;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.banner.util.Dimens;

public class IndicatorDefaults {

  public static final boolean AUTO_PLAY = true;
  public static final boolean LOOP = true;

  public static final int AUTO_PLAY_DELAY = 3 * 1000;
  public static final int ANIMATION_DURATION = 600;
  public static final int DEFAULT_COUNT = 2;


  /**
   * Because these are static final fields, the Theme and Dimens calls run only once, when the
   * class is first initialized, and the results never change after that.
   */
  public static final int NORMAL_COLOR = Theme.getColor("key_adBannerIndicatorNormal");
  public static final int SELECTED_COLOR = Theme.getColor("key_adBannerIndicatorSelected");
  public static final int NORMAL_WIDTH = Dimens.dpToPx(6.0F);
  public static final int SELECTED_WIDTH = Dimens.dpToPx(6.0F);
  public static final int INDICATOR_SPACE = Dimens.dpToPx(6.0F);
  public static final int MARGIN = Dimens.dpToPx(5.0F);
  public static final int HEIGHT = Dimens.dpToPx(3.0F);
  public static final int RADIUS = Dimens.dpToPx(3.0F);

}
