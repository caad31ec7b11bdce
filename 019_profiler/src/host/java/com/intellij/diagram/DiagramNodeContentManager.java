// Stand-in for the host IDE's diagram framework: the content categories a diagram's nodes show (the user turns them on and off).
package com.intellij.diagram;

public interface DiagramNodeContentManager {
  /** Nodes with no categories: nothing to turn on or off. */
  DiagramNodeContentManager NO_CATEGORIES = () -> new DiagramCategory[0];

  /**
   * NO_CATEGORIES makes a new empty array on every call.
   */
  DiagramCategory[] getContentCategories();
}
