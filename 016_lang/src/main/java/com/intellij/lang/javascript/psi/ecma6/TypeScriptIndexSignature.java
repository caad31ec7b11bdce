package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[key: K]: T".
 */
public interface TypeScriptIndexSignature extends TypeScriptTypeMember {
  /** The key's name token ("k" of "[k: string]: T"). */
  @org.jetbrains.annotations.Nullable
  default com.intellij.psi.PsiElement getParameterNameElement() {
    // The first leaf that is neither "[" nor blank is taken as the key name. Reaching "]" first
    // means there is none.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "]".equals(child.getText())) return null;
      if (child.getFirstChild() == null && !"[".equals(child.getText()) && !child.getText().isBlank()) return child;
    }
    return null;
  }

  /** The key's written type ("string" of "[k: string]: T"). */
  @org.jetbrains.annotations.Nullable
  default TypeScriptType getParameterType() {
    // Only a type between "[" and "]" counts, so the value type after "]" is never taken for the
    // key type.
    boolean inBrackets = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "[".equals(child.getText())) inBrackets = true;
      else if (child.getFirstChild() == null && "]".equals(child.getText())) return null;
      else if (inBrackets && child instanceof TypeScriptType) return (TypeScriptType)child;
    }
    return null;
  }

  /** The value's written type (the "T" of "[k: string]: T"). */
  @org.jetbrains.annotations.Nullable
  default TypeScriptType getMemberTypeElement() {
    // The first type after "]" is the value type. Null where no "]" or no type follows it.
    boolean afterBrackets = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "]".equals(child.getText())) afterBrackets = true;
      else if (afterBrackets && child instanceof TypeScriptType) return (TypeScriptType)child;
    }
    return null;
  }

  /**
   * The key type as a JSType, null where no key type is written.
   */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSType getMemberParameterType() {
    TypeScriptType type = getParameterType();
    return type != null ? type.getJSType() : null;
  }

  /**
   * The value type as a JSType, null where no value type is written.
   */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSType getMemberType() {
    TypeScriptType type = getMemberTypeElement();
    return type != null ? type.getJSType() : null;
  }

  /** Whether it stands for a computed member ("[Symbol.iterator]: T" in a class). */
  default boolean isForComputedProperty() {
    // This default treats every index signature as a plain one.
    return false;
  }

  /** The types an index signature's parameter may have. */
  java.util.List<String> POSSIBLE_TYPES = java.util.List.of("string", "number");
}
