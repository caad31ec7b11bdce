// Stand-in for the host IDE's platform: shades of gray, with only the members the parts call.
package com.intellij.ui;

import java.awt.Color;

public final class Gray extends Color {
  public static final Gray _90 = new Gray(90);
  public static final Gray _168 = new Gray(168);

  private Gray(int level) {
    super(level, level, level);
  }
}
