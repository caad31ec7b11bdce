package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A function of TypeScript (declared, or a method of a class).
 */
public class TypeScriptFunctionBaseImpl<T extends JSFunctionStubBase<?>, P extends TypeScriptFunction> extends JSFunctionBaseImpl<T>
  implements TypeScriptFunction {
  /** The type of the leading "this: T" parameter, or null. */
  @org.jetbrains.annotations.Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getExplicitThisType() {
    com.intellij.lang.javascript.psi.JSParameter thisParameter = com.intellij.lang.typescript.psi.TypeScriptPsiUtil.getThisParameter(this);
    // Without a "this" parameter the result is null. The enclosing class's type is not used as a
    // fallback.
    return thisParameter != null ? thisParameter.getJSType() : null;
  }

  @Override
  public boolean isOptional() {
    // The check itself lives in the base class and is shared with the other function kinds.
    return isOptionalImpl();
  }

  public TypeScriptFunctionBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public TypeScriptFunctionBaseImpl(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
