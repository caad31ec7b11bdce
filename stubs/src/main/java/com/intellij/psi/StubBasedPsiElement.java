// Stand-in for the host IDE's platform: an element that may have a stub.
package com.intellij.psi;

import com.intellij.psi.stubs.StubElement;

public interface StubBasedPsiElement<Stub extends StubElement<?>> extends PsiElement {
  Stub getStub();
}
