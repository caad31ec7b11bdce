// Stand-in for the host IDE's platform: a tree item with a weight that orders it among its siblings.
package com.intellij.ide.util.treeView;

public interface WeighedItem {
  int getWeight();
}
