// Stand-in for the host IDE's platform: a node of a tree view: its value, its children and how it is shown (updated each time it is asked for).
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private final T myValue;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public Project getProject() {
    return myProject;
  }

  public final T getValue() {
    return myValue;
  }

  @SuppressWarnings("rawtypes")
  public abstract Collection<? extends AbstractTreeNode> getChildren();

  protected abstract void update(PresentationData presentation);

  public PresentationData getPresentation() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    return presentation;
  }

  @Override
  public String toString() {
    return getPresentation().getPresentableText();
  }
}
