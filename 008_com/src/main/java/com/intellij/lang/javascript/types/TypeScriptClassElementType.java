package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptClassStubImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a TypeScript class's node.
 */
@SuppressWarnings("rawtypes")
public class TypeScriptClassElementType extends JSClassElementTypeBase {
  public TypeScriptClassElementType(@NotNull String debugName,
                                    @NotNull Function<ASTNode, ? extends JSClass> nodeFactory,
                                    @NotNull BiFunction<JSClassStub, IStubElementType, ? extends JSClass> stubFactory) {
    super(debugName, nodeFactory, stubFactory);
  }

  /**
   * The cast holds only for TypeScript classes; a psi of another class kind fails here with a
   * ClassCastException.
   */
  @Override
  public JSClassStub<?> createStub(@NotNull JSClass psi, StubElement parentStub) {
    return new TypeScriptClassStubImpl((TypeScriptClass)psi, parentStub, this);
  }

  /**
   * Reading back builds the same stub class as creation, so the stubs made and the stubs read stay
   * of one kind.
   */
  @Override
  public JSClassStub<?> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptClassStubImpl(dataStream, parentStub, this);
  }
}
