/*
 * Holds the mutable settings for a banner's page indicator. Each setter stores its value and
 * returns the same instance, so calls can be chained, and each getter reads the value back. Fields
 * that are never set keep the values taken from IndicatorDefaults, so creating the first instance
 * also initializes that class. The nested Margins type holds four side values, and Gravity lists
 * the alignment constants.
 */
package app.banner.indicator;

import androidx.annotation.ColorInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicator配置
 */


public class IndicatorConfig {

  /**
   * Both this field and currentPosition start at 0, and neither is bounded or checked against the
   * other here.
   */
  private int indicatorSize;
  private int currentPosition;
  /**
   * By convention this holds one of the Gravity constants, but setGravity accepts any int; the
   * default is CENTER, which is 1.
   */
  private int gravity = Gravity.CENTER;
  private int indicatorSpace = IndicatorDefaults.INDICATOR_SPACE;
  private int normalWidth = IndicatorDefaults.NORMAL_WIDTH;
  private int selectedWidth = IndicatorDefaults.SELECTED_WIDTH;
  @ColorInt
  private int normalColor = IndicatorDefaults.NORMAL_COLOR;
  @ColorInt
  private int selectedColor = IndicatorDefaults.SELECTED_COLOR;

  private int radius = IndicatorDefaults.RADIUS;
  private int height = IndicatorDefaults.HEIGHT;
  /**
   * Stays null until getMargins first runs, and that call fills in a default Margins.
   */
  private Margins margins;
  private boolean attachToBanner = true;

  public int getIndicatorSize() {
    return indicatorSize;
  }

  public int getCurrentPosition() {
    return currentPosition;
  }

  public int getGravity() {
    return gravity;
  }

  public int getIndicatorSpace() {
    return indicatorSpace;
  }

  public int getNormalWidth() {
    return normalWidth;
  }

  /**
   * Never returns null: if no margins were set, or null was set, it stores and returns a new
   * Margins with IndicatorDefaults.MARGIN on every side. The stored object itself is returned, so
   * writing its public fields changes this config.
   */
  public Margins getMargins() {
    if (margins == null) {
      setMargins(new Margins());
    }
    return margins;
  }


  public int getNormalColor() {
    return normalColor;
  }


  public int getSelectedColor() {
    return selectedColor;
  }

  public int getRadius() {
    return radius;
  }

  public int getHeight() {
    return height;
  }

  public int getSelectedWidth() {
    return selectedWidth;
  }

  public IndicatorConfig setIndicatorSize(int indicatorSize) {
    this.indicatorSize = indicatorSize;
    return this;
  }

  public IndicatorConfig setCurrentPosition(int currentPosition) {
    this.currentPosition = currentPosition;
    return this;
  }

  public IndicatorConfig setGravity(int gravity) {
    this.gravity = gravity;
    return this;
  }

  public IndicatorConfig setIndicatorSpace(int indicatorSpace) {
    this.indicatorSpace = indicatorSpace;
    return this;
  }

  public IndicatorConfig setNormalWidth(int normalWidth) {
    this.normalWidth = normalWidth;
    return this;
  }

  public IndicatorConfig setSelectedWidth(int selectedWidth) {
    this.selectedWidth = selectedWidth;
    return this;
  }

  public IndicatorConfig setNormalColor(int normalColor) {
    this.normalColor = normalColor;
    return this;
  }

  public IndicatorConfig setSelectedColor(int selectedColor) {
    this.selectedColor = selectedColor;
    return this;
  }

  public IndicatorConfig setRadius(int radius) {
    this.radius = radius;
    return this;
  }

  public IndicatorConfig setHeight(int height) {
    this.height = height;
    return this;
  }

  public IndicatorConfig setMargins(Margins margins) {
    this.margins = margins;
    return this;
  }

  public boolean isAttachToBanner() {
    return attachToBanner;
  }

  public IndicatorConfig setAttachToBanner(boolean attachToBanner) {
    this.attachToBanner = attachToBanner;
    return this;
  }

  /**
   * The one-argument constructor copies its value to all four sides, so new Margins(4) gives 4 for
   * left, top, right and bottom.
   */
  public static class Margins {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Margins() {
      this(IndicatorDefaults.MARGIN, IndicatorDefaults.MARGIN, IndicatorDefaults.MARGIN, IndicatorDefaults.MARGIN);
    }

    public Margins(int allMargin) {
      this(allMargin, allMargin, allMargin, allMargin);
    }

    public Margins(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
    }


  }

  /**
   * Source-retained, so these exist only as compile-time ints: START is 0, CENTER is 1 and END is
   * 2.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Gravity {
    int START = 0;
    int CENTER = 1;
    int END = 2;
  }

}
