// Stand-in for the host IDE's platform: walks the syntax tree down from a node. visitNode is called for each node;
// its children are walked only when the override calls super.visitNode (the default does); elementFinished is called
// when a node and whatever was walked of its children are done.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public abstract class RecursiveTreeElementWalkingVisitor extends TreeElementVisitor {
  private boolean myWalkChildren;

  @Override
  public void visitLeaf(LeafElement leaf) {
    visitNode(leaf);
  }

  @Override
  public void visitComposite(CompositeElement composite) {
    visitNode(composite);
  }

  protected void visitNode(TreeElement element) {
    myWalkChildren = true;
  }

  protected void elementFinished(@NotNull ASTNode element) {
  }

  /** Visits the node, then (as visitNode asked) its children, then tells that the node is finished. */
  void walk(@NotNull TreeElement element) {
    myWalkChildren = false;
    if (element instanceof LeafElement) visitLeaf((LeafElement)element);
    else visitComposite((CompositeElement)element);
    if (myWalkChildren) {
      for (TreeElement child = (TreeElement)element.getFirstChildNode(); child != null; child = child.getTreeNext()) walk(child);
    }
    elementFinished(element);
  }
}
