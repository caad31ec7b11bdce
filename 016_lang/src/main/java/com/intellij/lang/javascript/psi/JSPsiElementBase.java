package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration that may stand in the indexes.
 */
public interface JSPsiElementBase extends com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement {
}
