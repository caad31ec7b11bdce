package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

/**
 * Stub of a JavaScript element.
 */
public interface JSStubElement<T extends PsiElement> extends StubElement<T> {
}
