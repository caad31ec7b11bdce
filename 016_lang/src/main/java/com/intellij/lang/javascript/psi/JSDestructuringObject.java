package com.intellij.lang.javascript.psi;
import org.jetbrains.annotations.NotNull;

/**
 * An object pattern "{a, b: c}".
 */
public interface JSDestructuringObject extends JSDestructuringContainer {
  /**
   * Direct children only, in source order, so properties of nested patterns are left out. Never
   * null; may be empty.
   */
  @NotNull
  default JSDestructuringProperty[] getProperties() {
    java.util.List<JSDestructuringProperty> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDestructuringProperty) result.add((JSDestructuringProperty)child);
    }
    return result.toArray(new JSDestructuringProperty[0]);
  }
}
