package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "as b" of a specifier.
 */
public interface ES6ImportExportSpecifierAlias extends com.intellij.lang.javascript.psi.JSNamedElement {
}
