package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * An implicit element standing for TypeScript declarations elsewhere, that also has one declaration it is backed by.
 */
public interface TypeScriptProxyImplicitElementWithBackingItem extends TypeScriptProxyImplicitElement {
  /**
   * The single declaration behind this element, apart from those it stands for. May be null.
   */
  @Nullable
  PsiElement getBackingElement();
}
