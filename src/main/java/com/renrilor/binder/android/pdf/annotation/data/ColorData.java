/*
 * Holds a color as four channel fractions and packs them into one ARGB int.
 */
package com.renrilor.binder.android.pdf.annotation.data;

public class ColorData {

  public ColorData(double alpha, double red, double green, double blue) {
    this.alpha = alpha;
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  /**
   * Each channel is scaled by 255, rounded by adding 0.5 and shifted into place. For example, red
   * 1.0 becomes 255 in bits 16 to 23.
   */
  public int asInt() {
    return ((int)(alpha * 255d + 0.5)) << 24     |
           ((int)(red * 255d + 0.5)) << 16       |
           ((int)(green * 255d + 0.5)) << 8      |
           ((int)(blue * 255d + 0.5));
  }

  public double alpha;
  public double red;
  public double green;
  public double blue;
}
