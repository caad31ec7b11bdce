package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default or namespace binding of an import.
 */
public interface ES6ImportedBinding extends com.intellij.lang.javascript.psi.JSNamedElement {
}
