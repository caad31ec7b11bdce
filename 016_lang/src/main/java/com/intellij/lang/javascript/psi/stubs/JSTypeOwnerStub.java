/*
 * Generic stub contract for elements that record their type as a nullable string, plus whether
 * that type is strict.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

public interface JSTypeOwnerStub<PsiT extends PsiElement> extends StubElement<PsiT> {
  @Nullable
  String getTypeString();
  boolean isTypeStrict();
}
