/*
 * Element type registered as TYPESCRIPT_FUNCTION_EXPRESSION, connecting a syntax node, its
 * TypeScriptFunctionExpression PSI and a TypeScriptFunctionExpressionStub. createStub builds the
 * stub from parsed PSI, deserialize reads it back from a StubInputStream, and construct wraps an
 * AST node in TypeScriptFunctionExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionExpressionElementType
  extends JSStubElementType<TypeScriptFunctionExpressionStub, TypeScriptFunctionExpression> {
  public TypeScriptFunctionExpressionElementType() {
    super("TYPESCRIPT_FUNCTION_EXPRESSION");
  }

  @NotNull
  @Override
  public TypeScriptFunctionExpressionStub createStub(@NotNull TypeScriptFunctionExpression psi, StubElement parentStub) {
    return new TypeScriptFunctionExpressionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(ASTNode node) {
    // Each call builds a new PSI wrapper from the AST node alone and never returns null, despite
    // the Nullable annotation.
    return new TypeScriptFunctionExpressionImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptFunctionExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Any IOException raised while reading the stream propagates unhandled to the caller.
    return new TypeScriptFunctionExpressionStubImpl(dataStream, parentStub);
  }
}
