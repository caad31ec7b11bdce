package org.jetbrains.plugins.less.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.impl.LESSVariableDeclarationImpl;
import org.jetbrains.plugins.less.psi.stubs.LessVariableDeclarationStub;
import org.jetbrains.plugins.less.psi.stubs.LessVariableIndex;

public class LessVariableDeclarationStubElementType extends CssNamedStubElementType<LessVariableDeclarationStub, LESSVariableDeclaration> {
  public LessVariableDeclarationStubElementType() {
    super("LESS_VARIABLE_DECLARATION", LESSLanguage.INSTANCE);
  }

  @Override
  public LESSVariableDeclaration createElement(@NotNull ASTNode node) {
    return new LESSVariableDeclarationImpl(node);
  }

  @Override
  public LESSVariableDeclaration createPsi(@NotNull LessVariableDeclarationStub stub) {
    return new LESSVariableDeclarationImpl(stub, this);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public LessVariableDeclarationStub createStub(@NotNull LESSVariableDeclaration psi, StubElement parentStub) {
    // The stub keeps only the name, which carries no "@" (the stubs of "@local: 1px" give
    // "local"). Deserialize must read back exactly what is written.
    return new LessVariableDeclarationStub(parentStub, this, psi.getName());
  }

  @NotNull
  @Override
  @SuppressWarnings("rawtypes")
  public LessVariableDeclarationStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The name is read back with readNameString, so it must have been written as a name string.
    return new LessVariableDeclarationStub(parentStub, this, dataStream.readNameString());
  }

  @Override
  public void indexStub(@NotNull LessVariableDeclarationStub stub, @NotNull IndexSink sink) {
    // Each declaration is indexed under its bare name. Two declarations of one name give two
    // occurrences under the same key.
    sink.occurrence(LessVariableIndex.KEY, stub.getName());
  }
}
