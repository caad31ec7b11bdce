/*
 * Represents a possibly qualified reference that can resolve to several targets, exposing its
 * qualifier expression, its name and name element, and flags for attribute references and
 * reference checking.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiQualifiedReferenceElement;

import org.jetbrains.annotations.Nullable;

public interface JSReferenceExpression extends JSQualifiedExpression, PsiQualifiedReferenceElement, JSPsiReferenceElement, com.intellij.psi.PsiPolyVariantReference {

  @Override
  @Nullable
  JSExpression getQualifier();

  /** The name the reference names (its last part). */
  @Nullable
  String getReferenceName();

  @Deprecated
  @Nullable
  String getReferencedName();

  @Override
  @Nullable
  PsiElement getReferenceNameElement();

  boolean shouldCheckReferences();

  boolean isAttributeReference();

  @Nullable
  JSReferenceExpression getNamespaceElement();
}
