package com.intellij.lang.javascript.psi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An array pattern "[a, , b]".
 */
public interface JSDestructuringArray extends JSDestructuringContainer {
  /** The elements in order, null for a hole ("[a, , b]"); the rest element left out. */
  @NotNull
  JSInitializerOwner[] getElements();

  /**
   * The first direct child rest element ("...rest" of "[a, ...rest]"); null when the pattern has
   * none.
   */
  @Nullable
  default JSDestructuringArrayRestElement getRestElement() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDestructuringArrayRestElement) return (JSDestructuringArrayRestElement)child;
    }
    return null;
  }
}
