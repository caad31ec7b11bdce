// Stand-in for the host IDE's platform: painting helpers.
package com.intellij.ui.paint;

public final class PaintUtil {
  private PaintUtil() { }

  /** How a scaled size is rounded. */
  public enum RoundingMode { FLOOR, CEIL, ROUND }
}
