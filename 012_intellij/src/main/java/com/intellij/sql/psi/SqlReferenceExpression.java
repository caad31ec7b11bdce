package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to an object by (qualified) name.
 */
public interface SqlReferenceExpression extends SqlExpression, SqlNameElement {
  /**
   * The part before the last name (schema in schema.table), or null.
   */
  @Nullable SqlExpression getQualifierExpression();

  @NotNull SqlReferenceElementType getReferenceElementType();

  @Nullable SqlIdentifier getIdentifier();

  /**
   * Null when unresolved; multiResolve gives every candidate.
   */
  @Nullable PsiElement resolve();

  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);
}
