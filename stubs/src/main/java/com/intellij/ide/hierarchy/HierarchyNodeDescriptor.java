// Stand-in for the host IDE's platform: a node of a hierarchy tree: its element, whether it is the base (root) of the view, and
// the text it shows (set by the node's update).
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class HierarchyNodeDescriptor extends NodeDescriptor<Object> {
  private final PsiElement myElement;
  protected final boolean myIsBase;
  /** What the node shows; update() sets it. */
  protected String myText = "";

  protected HierarchyNodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor, PsiElement element, boolean isBase) {
    super(project, parentDescriptor);
    myElement = element;
    myIsBase = isBase;
  }

  public PsiElement getPsiElement() { return myElement; }

  @Override
  public Object getElement() { return myElement; }

  public boolean isBase() { return myIsBase; }

  public boolean isValid() { return myElement != null && myElement.isValid(); }

  @Override
  public String toString() { return myText; }
}
