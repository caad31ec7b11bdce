// Stand-in for the host IDE's platform: a tree model over a tree structure; invalidate tells the tree to read the structure again.
package com.intellij.ui.tree;

import com.intellij.ui.treeStructure.SimpleTreeStructure;

import java.util.Arrays;
import java.util.List;

public class StructureTreeModel<Structure extends SimpleTreeStructure> extends BaseTreeModel<Object> {
  private final Structure myStructure;

  public StructureTreeModel(Structure structure) {
    myStructure = structure;
  }

  @Override
  public Object getRoot() {
    return myStructure.getRootElement();
  }

  @Override
  public List<?> getChildren(Object parent) {
    return Arrays.asList(myStructure.getChildElements(parent));
  }

  /**
   * Synchronous here; the platform's invalidate returns a promise and works later.
   */
  public void invalidate() {
    treeStructureChanged(null, null, null);
  }
}
