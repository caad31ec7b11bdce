// Stand-in for the host IDE's platform: the colours of hints.
package com.intellij.codeInsight.hint;

import java.awt.Color;

public final class HintUtil {
  private HintUtil() { }

  public static Color getErrorColor() { return new Color(0xFFDCDC); }
}
