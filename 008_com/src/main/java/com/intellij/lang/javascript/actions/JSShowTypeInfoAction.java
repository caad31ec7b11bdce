package com.intellij.lang.javascript.actions;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** "Type Info" of JavaScript and TypeScript elements: the type shown for a declaration. */
public final class JSShowTypeInfoAction {
  private JSShowTypeInfoAction() {
  }

  /** The declared type of the variable or field, else the type of its initializer; null when neither is known. */
  @Nullable
  public static JSType getTypeForDocumentation(@NotNull JSTypeDeclarationOwner owner) {
    JSType type = owner.getJSType();
    // Only variables fall back to the initializer's type. Any other owner without a declared type
    // gives null.
    if (type == null && owner instanceof JSVariable) type = JSResolveUtil.getExpressionJSType(((JSVariable)owner).getInitializer());
    return type;
  }
}
