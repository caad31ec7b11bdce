package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element with an attribute list (modifiers, decorators).
 */
public interface JSAttributeListOwner extends com.intellij.lang.javascript.psi.JSElement {
  /**
   * Null where the element has no such list.
   */
  @Nullable
  JSAttributeList getAttributeList();
}
