package com.intellij.lang.javascript.psi.ecma6;

/**
 * A class-like declaration of TypeScript (a class or an interface).
 */
public interface TypeScriptInterfaceClass extends com.intellij.lang.javascript.psi.ecmal4.JSClass, TypeScriptTypeParameterListOwner {
  /**
   * Either argument may be null. The result is an array, empty where nothing matches.
   */
  @org.jetbrains.annotations.NotNull
  TypeScriptFunction[] findFunctionsByNameAndKind(@org.jetbrains.annotations.Nullable String name,
                                                  @org.jetbrains.annotations.Nullable com.intellij.lang.javascript.psi.JSFunction.FunctionKind kind);
}
