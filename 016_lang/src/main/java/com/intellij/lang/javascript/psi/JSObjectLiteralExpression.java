package com.intellij.lang.javascript.psi;
import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * An object literal "{ a: 1, b() {} }".
 */
public interface JSObjectLiteralExpression extends JSExpression {
  /**
   * Spreads count, so "{...o}" is not empty.
   */
  default boolean isEmpty() {
    return getPropertiesIncludingSpreads().length == 0;
  }

  /** The property of the name (the last one, as the last one wins), or null. */
  @Nullable
  default JSProperty findProperty(@NotNull String name) {
    JSProperty found = null;
    // Scans every property and keeps the last match, so with duplicate names the later property
    // wins.
    for (JSElement property : getProperties()) {
      if (property instanceof JSProperty && name.equals(((JSProperty)property).getName())) found = (JSProperty)property;
    }
    return found;
  }

  /** The properties and the spread expressions ("...o") in order. */
  @NotNull
  default JSElement[] getPropertiesIncludingSpreads() {
    // Direct children only, in source order, so the properties of nested literals are left out.
    java.util.List<JSElement> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSProperty || child instanceof JSSpreadExpression) result.add((JSElement)child);
    }
    return result.toArray(new JSElement[0]);
  }

  /** Its properties, methods and accessors (not the spread parts). */
  @NotNull
  JSProperty[] getProperties();

  /** The first property, or null for an empty literal. */
  @org.jetbrains.annotations.Nullable
  default JSProperty getFirstProperty() {
    JSProperty[] properties = getProperties();
    // The first of getProperties, so a leading spread is skipped.
    return properties.length == 0 ? null : properties[0];
  }
}
