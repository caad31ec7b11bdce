package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member of an enum.
 */
public interface TypeScriptEnumField extends com.intellij.lang.javascript.psi.JSField {
  /**
   * Nearest enclosing enum; null when the field stands outside one.
   */
  @org.jetbrains.annotations.Nullable
  default TypeScriptEnum getOwner() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, TypeScriptEnum.class);
  }

  /** The member's value ("A = 1", or the previous member's plus one). */
  @org.jetbrains.annotations.NotNull
  EnumConstantValue getConstantValue();
}
