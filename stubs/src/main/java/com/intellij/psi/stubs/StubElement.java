// Stand-in for the host IDE's platform: a stub: the part of an element kept for indexing, without the text.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface StubElement<T extends PsiElement> {
  StubElement<?> getParentStub();
  List<StubElement<?>> getChildrenStubs();
  T getPsi();
  IStubElementType<?, ?> getStubType();

  /** The first child stub of the type, or null. */
  default StubElement<?> findChildStubByType(com.intellij.psi.tree.IElementType type) {
    for (StubElement<?> child : getChildrenStubs()) if (child.getStubType() == type) return child;
    return null;
  }

  /** The elements of the child stubs whose types are in the set. */
  default <E extends PsiElement> E[] getChildrenByType(com.intellij.psi.tree.TokenSet filter, com.intellij.util.ArrayFactory<? extends E> factory) {
    List<E> result = new java.util.ArrayList<>();
    for (StubElement<?> child : getChildrenStubs()) {
      if (filter.contains(child.getStubType())) {
        @SuppressWarnings("unchecked") E psi = (E)child.getPsi();
        result.add(psi);
      }
    }
    return result.toArray(factory.create(result.size()));
  }
}
