package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "{ a, b as c }" of an import.
 */
public interface ES6NamedImports extends com.intellij.lang.javascript.psi.JSElement {
  /** The imported names, in order. */
  ES6ImportSpecifier[] getSpecifiers();
}
