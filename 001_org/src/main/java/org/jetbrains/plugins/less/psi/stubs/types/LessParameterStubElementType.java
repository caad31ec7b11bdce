package org.jetbrains.plugins.less.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.psi.LessParameter;
import org.jetbrains.plugins.less.psi.impl.LessParameterImpl;
import org.jetbrains.plugins.less.psi.stubs.LessParameterStub;

/**
 * Stub type for mixin parameters. It is not indexed; the variable declaration below it is.
 */
public class LessParameterStubElementType extends CssStubElementType<LessParameterStub, LessParameter> {
  public LessParameterStubElementType() {
    super("LESS_PARAMETER", LESSLanguage.INSTANCE);
  }

  @Override
  public LessParameter createElement(@NotNull ASTNode node) {
    return new LessParameterImpl(node);
  }

  @Override
  public LessParameter createPsi(@NotNull LessParameterStub stub) {
    return new LessParameterImpl(stub, this);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public LessParameterStub createStub(@NotNull LessParameter psi, StubElement parentStub) {
    // Nothing is taken from the tree; the declaration child carries the name.
    return new LessParameterStub(parentStub, this);
  }

  @Override
  public void serialize(@NotNull LessParameterStub stub, @NotNull StubOutputStream dataStream) {
  }

  @NotNull
  @Override
  @SuppressWarnings("rawtypes")
  public LessParameterStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) {
    // Reads nothing, matching serialize.
    return new LessParameterStub(parentStub, this);
  }

  @Override
  public void indexStub(@NotNull LessParameterStub stub, @NotNull IndexSink sink) {
  }
}
