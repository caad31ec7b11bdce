package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSFunctionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a function's node: a declaration, an expression, a method. Its stub keeps the name and
 * the kind of function.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSFunctionElementType extends JSStubElementType<JSFunctionStub<?>, JSFunction> {
  // Builds the function element from a node of the parsed tree.
  private final Function<ASTNode, ? extends JSFunction> myNodeFactory;
  // Builds the function element from a stub; it is handed this type as the stub's element type.
  private final BiFunction<JSFunctionStub, IStubElementType, ? extends JSFunction> myStubFactory;

  public JSFunctionElementType(@NotNull String debugName,
                               @NotNull Function<ASTNode, ? extends JSFunction> nodeFactory,
                               @NotNull BiFunction<JSFunctionStub, IStubElementType, ? extends JSFunction> stubFactory) {
    super(debugName);
    myNodeFactory = nodeFactory;
    myStubFactory = stubFactory;
  }

  @Override
  public PsiElement construct(ASTNode node) {
    return myNodeFactory.apply(node);
  }

  /** The element made from the stub. */
  public JSFunction construct(@NotNull JSFunctionStub stub) {
    return myStubFactory.apply(stub, this);
  }

  @Override
  public JSFunctionStub<?> createStub(@NotNull JSFunction psi, StubElement parentStub) {
    // Subtypes override createStub and deserialize together. Both must yield the same stub class,
    // so a stub read back has the class it was written with.
    return new JSFunctionStubImpl<>(psi, parentStub, this);
  }

  @Override
  public JSFunctionStub<?> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stream constructor must read exactly what the stub's serialize wrote.
    return new JSFunctionStubImpl<>(dataStream, parentStub, this);
  }
}
