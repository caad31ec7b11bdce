package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type written as a name, possibly with type arguments ("a.B<T>").
 */
public interface TypeScriptSingleType extends TypeScriptType {
  /** The type arguments ("<T>" of "A<T>"). */
  @org.jetbrains.annotations.NotNull
  JSTypeDeclaration[] getTypeArguments();

  /** The name of the type ("a.B" of "a.B<T>"). */
  @org.jetbrains.annotations.Nullable
  String getQualifiedTypeName();
}
