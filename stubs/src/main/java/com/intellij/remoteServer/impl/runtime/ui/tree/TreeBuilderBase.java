// Stand-in for the host IDE's platform: builds a tree view from a tree structure and keeps its selection.
package com.intellij.remoteServer.impl.runtime.ui.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeBuilderBase {
  private final ServersTreeStructure myStructure;
  private volatile List<Object> mySelectedElements = new ArrayList<>();

  public TreeBuilderBase(ServersTreeStructure structure) {
    myStructure = structure;
  }

  public ServersTreeStructure getTreeStructure() {
    return myStructure;
  }

  public List<Object> getSelectedElements() {
    return new ArrayList<>(mySelectedElements);
  }

  public void setSelectedElements(Collection<?> elements) {
    mySelectedElements = new ArrayList<>(elements);
  }
}
