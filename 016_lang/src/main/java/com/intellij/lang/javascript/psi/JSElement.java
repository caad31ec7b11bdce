package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * Base of every JavaScript PSI element.
 */
public interface JSElement extends PsiElement {
  JSElement[] EMPTY_ARRAY = new JSElement[0];
  /**
   * Count zero reuses the shared empty array rather than allocating; other counts get a fresh
   * array.
   */
  com.intellij.util.ArrayFactory<JSElement> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new JSElement[count];

  /** The name the element declares, null for one that declares none. */
  @org.jetbrains.annotations.Nullable
  default String getName() {
    return null;
  }
}
