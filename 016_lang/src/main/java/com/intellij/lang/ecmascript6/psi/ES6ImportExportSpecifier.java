package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a" or "a as b" of an import or export.
 */
public interface ES6ImportExportSpecifier extends com.intellij.lang.javascript.psi.JSElement {
  /** The imported or exported name. */
  @Nullable
  String getReferenceName();
}
