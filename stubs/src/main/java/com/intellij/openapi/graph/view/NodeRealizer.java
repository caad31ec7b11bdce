// Stand-in for the host IDE's graph view API: a node's place and size in the view, with only the members the parts call.
package com.intellij.openapi.graph.view;

public class NodeRealizer {
  private double myX;
  private double myY;
  private double myWidth = 30;
  private double myHeight = 30;
  private com.intellij.openapi.graph.base.Node myNode;

  /** The node the realizer shows (set when the graph takes the realizer). */
  public com.intellij.openapi.graph.base.Node getNode() { return myNode; }

  public void setNode(com.intellij.openapi.graph.base.Node node) { myNode = node; }

  public void setLocation(double x, double y) {
    myX = x;
    myY = y;
  }

  public void setSize(double width, double height) {
    myWidth = width;
    myHeight = height;
  }

  /** How the node looks: the renderer's component, or null for a plain box. */
  public NodeCellRenderer getCellRenderer() { return null; }

  public double getX() {
    return myX;
  }

  public double getY() {
    return myY;
  }

  public double getWidth() {
    return myWidth;
  }

  public double getHeight() {
    return myHeight;
  }

  public double getCenterX() {
    return myX + myWidth / 2;
  }

  public double getCenterY() {
    return myY + myHeight / 2;
  }
}
