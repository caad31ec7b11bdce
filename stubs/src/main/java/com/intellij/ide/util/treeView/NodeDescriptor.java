// Stand-in for the host IDE's platform: a node of a tree's structure: its project, parent, element and how it is shown.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;
  private int myIndex = -1;

  protected NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor<?> getParentDescriptor() { return myParentDescriptor; }

  public Project getProject() { return myProject; }

  /** The node's place among its parent's children as the structure gave them. */
  public int getIndex() { return myIndex; }

  public void setIndex(int index) { myIndex = index; }

  public abstract E getElement();

  /** Updates how the node is shown; true when it changed. */
  public abstract boolean update();
}
