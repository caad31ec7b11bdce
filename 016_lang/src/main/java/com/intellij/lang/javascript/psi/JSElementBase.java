package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration with an attribute list.
 */
public interface JSElementBase extends JSPsiElementBase, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner {
}
