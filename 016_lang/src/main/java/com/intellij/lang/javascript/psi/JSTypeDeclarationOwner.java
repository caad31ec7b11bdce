package com.intellij.lang.javascript.psi;

/**
 * An element whose type can be written in the code (a variable, a parameter, a functions return type).
 */
public interface JSTypeDeclarationOwner extends JSElement, JSTypeOwner {
  /** The written type (": T"), or null. */
  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getTypeElement();
}
