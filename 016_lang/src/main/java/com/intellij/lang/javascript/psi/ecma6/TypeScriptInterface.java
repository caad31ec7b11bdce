package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "interface A { ... }".
 */
public interface TypeScriptInterface extends TypeScriptInterfaceClass, JSTypeDeclaration {
  /** The body "{ ... }". */
  @org.jetbrains.annotations.Nullable
  TypeScriptObjectType getBody();

  /** Whether the body declares a call signature ("(a): R"). */
  default boolean hasCallSignature() {
    // An interface without a body has no call signature. Only the body's own members are checked,
    // not those of its supers.
    TypeScriptObjectType body = getBody();
    if (body == null) return false;
    for (TypeScriptTypeMember member : body.getTypeMembers()) {
      if (member instanceof TypeScriptCallSignature) return true;
    }
    return false;
  }
}
