package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSClassStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the types of classes' nodes. The stub keeps the class's name and qualified name.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSClassElementTypeBase extends JSStubElementType<JSClassStub<?>, JSClass> {
  // Builds the class element from a node of the parsed tree.
  private final Function<ASTNode, ? extends JSClass> myNodeFactory;
  // Builds the class element from a stub; it is handed this type as the stub's element type.
  private final BiFunction<JSClassStub, IStubElementType, ? extends JSClass> myStubFactory;

  public JSClassElementTypeBase(@NotNull String debugName,
                                @NotNull Function<ASTNode, ? extends JSClass> nodeFactory,
                                @NotNull BiFunction<JSClassStub, IStubElementType, ? extends JSClass> stubFactory) {
    super(debugName);
    myNodeFactory = nodeFactory;
    myStubFactory = stubFactory;
  }

  @Override
  public PsiElement construct(ASTNode node) {
    return myNodeFactory.apply(node);
  }

  public JSClass construct(@NotNull JSClassStub stub) {
    // This is the path for making the element from its stub rather than from a tree node.
    return myStubFactory.apply(stub, this);
  }

  @Override
  public JSClassStub<?> createStub(@NotNull JSClass psi, StubElement parentStub) {
    // createStub and deserialize both yield JSClassStubImpl, so what it writes must match what its
    // stream constructor reads back.
    return new JSClassStubImpl<>(psi, parentStub, this);
  }

  @Override
  public JSClassStub<?> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSClassStubImpl<>(dataStream, parentStub, this);
  }
}
