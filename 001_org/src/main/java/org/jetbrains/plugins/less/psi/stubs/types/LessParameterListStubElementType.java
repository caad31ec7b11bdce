package org.jetbrains.plugins.less.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.psi.impl.LessParameterList;
import org.jetbrains.plugins.less.psi.stubs.LessParameterListStub;

/**
 * Stub type for parameter lists. It is not indexed; lists are reached through their mixin.
 */
public class LessParameterListStubElementType extends CssStubElementType<LessParameterListStub, LessParameterList> {
  public LessParameterListStubElementType() {
    super("LESS_PARAMETER_LIST", LESSLanguage.INSTANCE);
  }

  @Override
  public LessParameterList createElement(@NotNull ASTNode node) {
    return new LessParameterList(node);
  }

  @Override
  public LessParameterList createPsi(@NotNull LessParameterListStub stub) {
    return new LessParameterList(stub, this);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public LessParameterListStub createStub(@NotNull LessParameterList psi, StubElement parentStub) {
    // Nothing is taken from the tree; the stub only marks the list's place.
    return new LessParameterListStub(parentStub, this);
  }

  /**
   * Writes nothing, because the stub has no fields. Deserialize must read nothing, or the stream
   * falls out of step.
   */
  @Override
  public void serialize(@NotNull LessParameterListStub stub, @NotNull StubOutputStream dataStream) {
  }

  @NotNull
  @Override
  @SuppressWarnings("rawtypes")
  public LessParameterListStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) {
    // Reads nothing, matching serialize.
    return new LessParameterListStub(parentStub, this);
  }

  /**
   * Left empty: lists are not indexed and are found as children of their mixin stub.
   */
  @Override
  public void indexStub(@NotNull LessParameterListStub stub, @NotNull IndexSink sink) {
  }
}
