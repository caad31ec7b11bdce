package com.intellij.diagram;

import com.intellij.diagram.util.DiagramUtils;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

/**
 * Background colours of diagram nodes. The default colours a header like the editor tab of the
 * element's file and gives every body the colour scheme's background.
 */
public class DiagramColorManager {
  /** Null leaves the header's own background. */
  @Nullable
  public Color getNodeHeaderBackground(DiagramBuilder builder, DiagramNode node, Object element) {
    // The header is coloured like the editor tab of the element's file.
    return DiagramUtils.getFileTabBackground(builder, element);
  }

  /**
   * Subclasses may colour by node or selection. This default never returns null.
   */
  @Nullable
  public Color getNodeBackground(DiagramBuilder builder, DiagramNode node, Object element, boolean selected) {
    return builder.getColorScheme().getDefaultBackground();
  }
}
