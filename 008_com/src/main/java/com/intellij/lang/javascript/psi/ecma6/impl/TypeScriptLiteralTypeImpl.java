package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;

import org.jetbrains.annotations.NotNull;

/**
 * A literal type: a string or boolean written as a type.
 */
public class TypeScriptLiteralTypeImpl extends JSStubElementImpl<JSStubBase<?>> implements TypeScriptType {
  /**
   * Built anew on each call from the node kind. A literal whose text is neither a boolean, a
   * string nor a number gives any.
   */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    return TypeScriptTypeBuilder.build(this);
  }

  public TypeScriptLiteralTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptType(this);
  }
}
