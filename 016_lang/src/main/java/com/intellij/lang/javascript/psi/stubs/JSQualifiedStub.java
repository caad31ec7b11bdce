package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

/**
 * Stub of an element known by a qualified name.
 */
public interface JSQualifiedStub<T extends PsiElement> extends StubElement<T> {
}
