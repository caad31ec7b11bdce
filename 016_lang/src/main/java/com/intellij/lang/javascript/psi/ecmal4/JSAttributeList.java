package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The modifiers of a declaration.
 */
public interface JSAttributeList extends JSElement {
  enum AccessType {
    PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE
  }

  /**
   * The modifiers a list may hold ("export" and "default" of an exported declaration among them).
   */
  enum ModifierType {
    /**
     * GENERATOR's keyword is "*". The others take it from their name: OVERRIDE gives "override".
     */
    STATIC, ABSTRACT, READONLY, ASYNC, FINAL, EXPORT, DEFAULT, OVERRIDE, DYNAMIC, NATIVE, GENERATOR("*"), DECLARE, VIRTUAL;

    /** The modifier as written: its name in lower case; a generator is marked by "*". */
    public final String keyword;

    ModifierType() {
      // Locale.ROOT keeps the lower-casing independent of the default locale. Under a Turkish
      // locale, "VIRTUAL" would otherwise not give "virtual".
      keyword = name().toLowerCase(java.util.Locale.ROOT);
    }

    ModifierType(String keyword) {
      this.keyword = keyword;
    }
  }

  boolean hasModifier(@org.jetbrains.annotations.NotNull ModifierType modifier);

  /** The access the list's modifier gives, else the dialect's default. */
  @org.jetbrains.annotations.NotNull
  AccessType getAccessType();

  /** The access modifier written in the list, or null. */
  @org.jetbrains.annotations.Nullable
  AccessType getExplicitAccessType();

  @org.jetbrains.annotations.NotNull
  com.intellij.lang.javascript.psi.ecma6.ES6Decorator[] getDecorators();

  /** The ActionScript conditional compilation variable the list holds ("CONFIG::debug"), or null. */
  @org.jetbrains.annotations.Nullable
  JSConditionalCompileVariableReference getConditionalCompileVariableReference();

  /** The ActionScript namespace the list names ("mx_internal function f()"), or null. */
  @org.jetbrains.annotations.Nullable
  String getNamespace();

  /** The keyword of the modifier in the list ("abstract" of "abstract foo()"), or null where the list has none. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.psi.PsiElement findModifierElement(@org.jetbrains.annotations.NotNull ModifierType modifier) {
    // Any direct child whose whole text equals the keyword matches, leaf or not. The first match
    // wins.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (modifier.keyword.equals(child.getText())) return child;
    }
    return null;
  }
}
