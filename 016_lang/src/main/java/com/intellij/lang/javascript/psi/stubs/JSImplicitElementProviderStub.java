package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

/**
 * Stub of an element that provides implicit elements to the indexes.
 */
public interface JSImplicitElementProviderStub<T extends PsiElement> extends StubElement<T> {
}
