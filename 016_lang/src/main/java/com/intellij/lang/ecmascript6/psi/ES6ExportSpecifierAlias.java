package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "as b" of an export specifier.
 */
public interface ES6ExportSpecifierAlias extends ES6ImportExportSpecifierAlias {
}
