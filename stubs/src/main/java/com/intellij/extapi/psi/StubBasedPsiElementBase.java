// Stand-in for the host IDE's platform: base of elements made either from a tree node or from a stub; one made from a stub finds its
// node by the stub's place in the file's stub tree.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTree;

import java.util.List;

public class StubBasedPsiElementBase<T extends StubElement<?>> extends ASTDelegatePsiElement {
  private volatile ASTNode myNode;
  private volatile T myStub;
  private final IStubElementType<?, ?> myElementType;

  @SuppressWarnings("rawtypes")
  public StubBasedPsiElementBase(T stub, IStubElementType nodeType) {
    myStub = stub;
    myElementType = nodeType;
  }

  public StubBasedPsiElementBase(ASTNode node) {
    myNode = node;
    myElementType = node.getElementType() instanceof IStubElementType ? (IStubElementType<?, ?>)node.getElementType() : null;
  }

  /**
   * Still gives the stub after binding to a node here; the platform's getStub then gives null.
   */
  public T getStub() { return myStub; }

  /** The stub the element was made from (null when it was made from its node). */
  public T getGreenStub() { return myStub; }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public IStubElementType getElementType() {
    return myElementType != null ? myElementType : (IStubElementType)getNode().getElementType();
  }

  /** The first child of the type: from the stub when the element has one, else from the tree. */
  @SuppressWarnings("unchecked")
  public <E extends PsiElement> E getStubOrPsiChild(com.intellij.psi.tree.IElementType type) {
    if (myStub != null && myNode == null) {
      StubElement<?> child = myStub.findChildStubByType(type);
      return child != null ? (E)child.getPsi() : null;
    }
    ASTNode child = getNode().findChildByType(type);
    return child != null ? (E)child.getPsi() : null;
  }

  /** The children whose types are in the set: from the stub when the element has one, else from the tree. */
  @SuppressWarnings("unchecked")
  public <E extends PsiElement> E[] getStubOrPsiChildren(com.intellij.psi.tree.TokenSet filter, com.intellij.util.ArrayFactory<? extends E> factory) {
    if (myStub != null && myNode == null) return myStub.getChildrenByType(filter, factory);
    List<E> result = new java.util.ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter.contains(child.getElementType())) result.add((E)child.getPsi());
    }
    return result.toArray(factory.create(result.size()));
  }

  @Override
  public ASTNode getNode() {
    if (myNode == null && myStub != null) bindToTree();
    return myNode;
  }

  private StubElement<?> rootStub() {
    StubElement<?> root = myStub;
    while (root.getParentStub() != null) root = root.getParentStub();
    return root;
  }

  private synchronized void bindToTree() {
    if (myNode != null) return;
    StubElement<?> root = rootStub();
    PsiFile file = root instanceof PsiFileStub ? (PsiFile)root.getPsi() : null;
    if (file == null) throw new IllegalStateException("Stub is not in a file: " + myStub);
    int index = StubTree.plainList(root).indexOf(myStub);
    List<StubElement<?>> bound = StubTree.build(file).getPlainList();
    ASTNode node = index >= 0 && index < bound.size() ? bound.get(index).getPsi().getNode() : null;
    if (node == null) throw new IllegalStateException("No tree node for stub " + myStub);
    myNode = node;
    if (node instanceof CompositeElement) ((CompositeElement)node).setPsi(this);
  }

  @Override
  public PsiFile getContainingFile() {
    if (myNode == null && myStub != null) {
      PsiElement psi = rootStub().getPsi();
      if (psi instanceof PsiFile) return (PsiFile)psi;
    }
    return super.getContainingFile();
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myElementType + ")"; }
}
