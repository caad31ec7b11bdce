package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method or accessor of an object literal: "name() {}", "get name() {}", "async *name() {}".
 */
public class ES6FunctionPropertyImpl extends JSFunctionBaseImpl<JSFunctionStubBase<?>> implements JSProperty {
  /** The type the doc comment gives the method, or null. */
  @org.jetbrains.annotations.Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // The type comes only from the doc comment's type tag, so a method with no such comment has
    // none.
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.getDocType(this, com.intellij.lang.javascript.documentation.JSDocumentationProcessor.MetaDocType.TYPE);
  }

  /**
   * One constructor builds from the tree and the other from a stub, so both the parsed and the
   * indexed form can be created.
   */
  public ES6FunctionPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public ES6FunctionPropertyImpl(@NotNull JSFunctionStubBase stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    // This dispatches to the function-property visit, not the plain function one.
    visitor.visitJSFunctionProperty(this);
  }

  /** A method has no value expression. */
  @Nullable
  @Override
  public JSExpression getValue() {
    // This is always null, so callers that read a property's value skip methods.
    return null;
  }
}
