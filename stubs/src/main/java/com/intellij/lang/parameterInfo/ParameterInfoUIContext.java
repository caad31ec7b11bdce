// Stand-in for the host IDE's platform: one item of the parameter info hint: its text with the current parameter's range highlighted.
package com.intellij.lang.parameterInfo;

import java.awt.Color;

public interface ParameterInfoUIContext {
  /** The index of the parameter the caret is at (-1 for none). */
  int getCurrentParameterIndex();

  Color getDefaultParameterColor();

  /** Sets the item's text; highlightStart..highlightEnd (-1 for none) is the current parameter's range. */
  String setupUIComponentPresentation(String text, int highlightStartOffset, int highlightEndOffset, boolean isDisabled,
                                      boolean strikeout, boolean isDisabledBeforeHighlight, Color background);
}
