// Stand-in for the host IDE's diagram framework: a relationship known by name, drawn without arrows unless a subclass gives them.
package com.intellij.diagram;

import java.awt.Shape;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;

  public DiagramRelationshipInfoAdapter(String name) { myName = name; }

  @Override
  public Shape getStartArrow() { return null; }

  @Override
  public Shape getEndArrow() { return null; }

  /**
   * The name is only read through toString.
   */
  @Override
  public String toString() { return myName; }
}
