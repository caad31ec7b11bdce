// Stand-in for the host IDE's graph view API: a node's place and size in the view, with only the members the parts call.
package com.intellij.openapi.graph.view;

public class NodeRealizer {
  private double myX;
  private double myY;
  private double myWidth = 30;
  private double myHeight = 30;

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
