/*
 * Element type registered under the name TYPESCRIPT_FUNCTION, connecting a syntax node, its
 * TypeScriptFunction PSI and its TypeScriptFunctionStub. createStub builds a stub from live PSI
 * under its parent stub. deserialize rebuilds the stub from a StubInputStream, and construct wraps
 * an AST node in TypeScriptFunctionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionElementType extends JSStubElementType<TypeScriptFunctionStub, TypeScriptFunction> {
  public TypeScriptFunctionElementType() {
    super("TYPESCRIPT_FUNCTION");
  }

  @NotNull
  @Override
  public TypeScriptFunctionStub createStub(@NotNull TypeScriptFunction psi, StubElement parentStub) {
    return new TypeScriptFunctionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(ASTNode node) {
    return new TypeScriptFunctionImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptFunctionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptFunctionStubImpl(dataStream, parentStub);
  }
}
