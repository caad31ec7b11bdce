// Stand-in for the host IDE's platform: base of stubs: parent, children and the element bound to the stub (made from the stub when none is).
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public abstract class StubBase<T extends PsiElement> extends ObjectStubBase<StubElement<?>> implements StubElement<T> {
  private final StubElement<?> myParent;
  private final IStubElementType<?, ?> myElementType;
  private final List<StubElement<?>> myChildren = new ArrayList<>();
  private volatile T myPsi;

  @SuppressWarnings("rawtypes")
  protected StubBase(StubElement parent, IStubElementType elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase) ((StubBase<?>)parent).myChildren.add(this);
  }

  @Override public StubElement<?> getParentStub() { return myParent; }
  @Override public List<StubElement<?>> getChildrenStubs() { return myChildren; }
  @Override public IStubElementType<?, ?> getStubType() { return myElementType; }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public T getPsi() {
    if (myPsi == null && myElementType != null) myPsi = (T)((IStubElementType)myElementType).createPsi(this);
    return myPsi;
  }

  public void setPsi(T psi) { myPsi = psi; }

  /** The elements of the child stubs of the type. */
  @SuppressWarnings("unchecked")
  public <S extends PsiElement> S[] getChildrenByType(com.intellij.psi.tree.IElementType type, com.intellij.util.ArrayFactory<? extends S> factory) {
    List<S> result = new ArrayList<>();
    for (StubElement<?> child : myChildren) {
      if (child.getStubType() == type) result.add((S)child.getPsi());
    }
    return result.toArray(factory.create(result.size()));
  }

  /** The stub's index in the plain list of the tree it belongs to (tree order, the root 0). */
  @Override
  public int getStubId() {
    StubElement<?> root = this;
    while (root.getParentStub() != null) root = root.getParentStub();
    // This walks to the root and lists the whole tree on every call, whereas the platform keeps
    // the id on the stub.
    return StubTree.plainList(root).indexOf(this);
  }

  @Override
  public String toString() { return getClass().getSimpleName(); }
}
