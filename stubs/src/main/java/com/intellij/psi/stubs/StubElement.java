// Stand-in for the host IDE's platform: a stub: the part of an element kept for indexing, without the text.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface StubElement<T extends PsiElement> {
  StubElement<?> getParentStub();
  List<StubElement<?>> getChildrenStubs();
  T getPsi();
  IStubElementType<?, ?> getStubType();
}
