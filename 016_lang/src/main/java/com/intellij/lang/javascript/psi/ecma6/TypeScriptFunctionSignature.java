package com.intellij.lang.javascript.psi.ecma6;

/**
 * A method signature of an interface or object type ("m(a: T): R").
 */
public interface TypeScriptFunctionSignature extends TypeScriptTypeMember, JSFunctionSignature {
  /**
   * The member name is the signature's own name, null where it has none.
   */
  @org.jetbrains.annotations.Nullable
  default String getMemberName() {
    return getName();
  }

  /** The function type the signature declares. */
  @org.jetbrains.annotations.NotNull
  com.intellij.lang.javascript.psi.JSType getJSType();

  /** Whether it is optional ("m?(): T"). */
  default boolean isOptional() {
    // Only a leaf "?" before the parameter list counts. The scan stops at the list, so no "?" that
    // comes later in the signature marks it optional.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "?".equals(child.getText())) return true;
      if (child instanceof com.intellij.lang.javascript.psi.JSParameterList) return false;
    }
    return false;
  }
}
