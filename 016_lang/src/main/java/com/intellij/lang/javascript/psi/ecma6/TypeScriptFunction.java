package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function of TypeScript.
 */
public interface TypeScriptFunction extends com.intellij.lang.javascript.psi.JSFunction, TypeScriptTypeParameterListOwner {
  /** The type the leading "this: T" parameter gives "this", or null. */
  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.JSType getExplicitThisType();

  /** Whether its name is followed by "?" (an optional method, "m?(): void"). */
  boolean isOptional();

  /** Whether it is a signature without a body ("f(a: number): void;"). */
  default boolean isOverloadDeclaration() {
    // Any function without a body counts as an overload signature.
    return getBlock() == null;
  }

  /** The bodiless signatures of the same name next to it (in the same class, module or file). */
  @org.jetbrains.annotations.NotNull
  default java.util.List<TypeScriptFunction> getOverloadDeclarations() {
    java.util.List<TypeScriptFunction> result = new java.util.ArrayList<>();
    com.intellij.psi.PsiElement parent = getParent();
    // An unnamed function has no overloads; this also guards the getName().equals call below.
    if (parent == null || getName() == null) return result;
    // Scans siblings only, so overloads must share this function's parent; results keep source
    // order.
    for (com.intellij.psi.PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Leaves out this function itself and any function with a body.
      if (child != this && child instanceof TypeScriptFunction && getName().equals(((TypeScriptFunction)child).getName()) &&
          ((TypeScriptFunction)child).isOverloadDeclaration()) {
        result.add((TypeScriptFunction)child);
      }
    }
    return result;
  }

  default boolean hasOverloadDeclarations() {
    // Rescans all siblings on each call.
    return !getOverloadDeclarations().isEmpty();
  }

  /** Whether it is the body that overload signatures stand for. */
  default boolean isOverloadImplementation() {
    // A body plus at least one bodiless sibling of its name: in "f(a); f(b); f(x) {}" the last f.
    return getBlock() != null && hasOverloadDeclarations();
  }

  /** The next function of the same name next to it, or null. */
  @org.jetbrains.annotations.Nullable
  default TypeScriptFunction getNextOverloadOrImplementation() {
    // Looks forward only; Objects.equals lets two unnamed functions match.
    for (com.intellij.psi.PsiElement next = getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof TypeScriptFunction && java.util.Objects.equals(getName(), ((TypeScriptFunction)next).getName())) return (TypeScriptFunction)next;
    }
    return null;
  }
}
