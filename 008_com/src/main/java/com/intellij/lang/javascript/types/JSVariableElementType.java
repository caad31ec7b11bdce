package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSVariableStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a variable's (or a field's) node.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSVariableElementType extends JSStubElementType<JSVariableStub<?>, JSVariable> {
  // Builds the variable element from a node of the parsed tree.
  private final Function<ASTNode, ? extends JSVariable> myNodeFactory;
  // Builds the variable element from a stub; it is handed this type as the stub's element type.
  private final BiFunction<JSVariableStub, IStubElementType, ? extends JSVariable> myStubFactory;

  public JSVariableElementType(@NotNull String debugName,
                               @NotNull Function<ASTNode, ? extends JSVariable> nodeFactory,
                               @NotNull BiFunction<JSVariableStub, IStubElementType, ? extends JSVariable> stubFactory) {
    super(debugName);
    myNodeFactory = nodeFactory;
    myStubFactory = stubFactory;
  }

  @Override
  public PsiElement construct(ASTNode node) {
    return myNodeFactory.apply(node);
  }

  public JSVariable construct(@NotNull JSVariableStub stub) {
    // This is the path for making the element from its stub rather than from a tree node.
    return myStubFactory.apply(stub, this);
  }

  @Override
  public JSVariableStub<?> createStub(@NotNull JSVariable psi, StubElement parentStub) {
    // createStub and deserialize both yield JSVariableStubImpl, so what it writes must match what
    // its stream constructor reads back.
    return new JSVariableStubImpl<>(psi, parentStub, this);
  }

  @Override
  public JSVariableStub<?> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSVariableStubImpl<>(dataStream, parentStub, this);
  }
}
