package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "from "module"".
 */
public interface ES6FromClause extends com.intellij.lang.javascript.psi.JSElement {
  /** The module files or ambient modules the clause names. */
  @NotNull
  java.util.Collection<com.intellij.psi.PsiElement> resolveReferencedElements();

  /** The module as written, without quotes. */
  @Nullable
  String getReferenceText();
}
