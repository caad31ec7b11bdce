// Stand-in for the host IDE's platform: a visitor of the syntax tree's nodes (leaves and composites).
package com.intellij.psi.impl.source.tree;

public abstract class TreeElementVisitor {
  public void visitLeaf(LeafElement leaf) { }

  public void visitComposite(CompositeElement composite) { }
}
