package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration with an attribute list.
 */
public interface JSElementBase extends JSPsiElementBase, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner {
  /** The qualified name of the namespace the declaration belongs to ("a.b" of "a.b.c"), or null. */
  @Nullable
  com.intellij.lang.javascript.psi.JSQualifiedName getNamespace();

  /** Whether a doc comment documents the declaration. */
  boolean hasJSDoc();

  /**
   * Requires "export" without "default", so an element is never both exported and
   * exported-with-default. No attribute list means not exported.
   */
  @Override
  default boolean isExported() {
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = getAttributeList();
    return list != null && list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.EXPORT) &&
           !list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.DEFAULT);
  }

  /**
   * Requires both the export and the default modifier; no attribute list means false.
   */
  @Override
  default boolean isExportedWithDefault() {
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = getAttributeList();
    return list != null && list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.EXPORT) &&
           list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.DEFAULT);
  }

  /**
   * Without an attribute list the access is public.
   */
  @NotNull
  @Override
  default com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType getAccessType() {
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = getAttributeList();
    return list != null ? list.getAccessType() : com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType.PUBLIC;
  }

  /** Static for a class's static members, an enum's members and what is not a class member; instance for the other class members. */
  @NotNull
  @Override
  default com.intellij.lang.javascript.psi.types.JSContext getJSContext() {
    // A member is a direct child or a grandchild of a class. Anything else, and an enum's member,
    // is static whatever its modifiers say.
    if (!(getParent() instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass) &&
        !(getParent() != null && getParent().getParent() instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass) ||
        getParent() instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum) {
      return com.intellij.lang.javascript.psi.types.JSContext.STATIC;
    }
    // Inside a class only the static modifier makes it static; no attribute list means instance.
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = getAttributeList();
    return list != null && list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.STATIC)
           ? com.intellij.lang.javascript.psi.types.JSContext.STATIC : com.intellij.lang.javascript.psi.types.JSContext.INSTANCE;
  }

  /** What a declaration defines besides itself: a class or an interface (a function its doc comment calls one), or neither. */
  enum ClassOrInterface {
    NONE, CLASS, INTERFACE
  }
}
