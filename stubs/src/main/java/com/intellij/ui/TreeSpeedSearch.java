// Stand-in for the host IDE's platform: typing in a tree selects the matching row (keyboard only; nothing is typed headless).
package com.intellij.ui;

import javax.swing.JTree;

public class TreeSpeedSearch {
  private final JTree myTree;

  public TreeSpeedSearch(JTree tree) {
    myTree = tree;
  }
}
