package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a declaration known by its name and qualified name.
 */
public interface JSQualifiedStub<T extends PsiElement> extends StubElement<T> {
  @Nullable
  String getName();

  @Nullable
  String getQualifiedName();
}
