package com.intellij.diagram;

/**
 * A named kind of content or behaviour of a diagram that the user switches on or off.
 */
public class DiagramCategory {
  /**
   * equals is not overridden, so categories match by instance: two categories with one name are
   * different.
   */
  private final String myName;

  public DiagramCategory(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
