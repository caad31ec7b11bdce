package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class of TypeScript.
 */
public interface TypeScriptClass extends TypeScriptInterfaceClass {
  /** Its constructors ("constructor" overloads and implementation). */
  @org.jetbrains.annotations.NotNull
  TypeScriptFunction[] getConstructors();

  /** The constructors it gets through a mixin's or a class expression's extends, when it extends no class. */
  @org.jetbrains.annotations.NotNull
  java.util.Collection<com.intellij.lang.javascript.psi.JSFunction> getIndirectSuperConstructors();
}
