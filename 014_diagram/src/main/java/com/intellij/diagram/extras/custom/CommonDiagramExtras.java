package com.intellij.diagram.extras.custom;

import com.intellij.diagram.DiagramCategory;

/**
 * Options shared by all diagrams.
 */
public final class CommonDiagramExtras {
  /** Switched on, a diagram keeps to the selected nodes and their direct neighbours. */
  public static final DiagramCategory SELECTION_MODE = new DiagramCategory("Selection Mode");

  /**
   * Constants only; no instances.
   */
  private CommonDiagramExtras() {
  }
}
