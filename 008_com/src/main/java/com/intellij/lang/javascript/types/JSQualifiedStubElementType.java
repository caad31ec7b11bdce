package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a named declaration whose stub keeps only its names (TypeScript's interfaces, type
 * aliases, enums, enum members, modules); classLike ones are found by the class index.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSQualifiedStubElementType<T extends JSQualifiedNamedElement> extends JSStubElementType<JSQualifiedObjectStubImpl<T>, T> {
  private final Function<ASTNode, ? extends T> myNodeFactory;
  private final BiFunction<JSQualifiedObjectStubImpl, IStubElementType, ? extends T> myStubFactory;
  // This is fixed at construction and only reported by isClassLike; it does not change what the
  // stub stores.
  private final boolean myClassLike;

  public JSQualifiedStubElementType(@NotNull String debugName, boolean classLike,
                                    @NotNull Function<ASTNode, ? extends T> nodeFactory,
                                    @NotNull BiFunction<JSQualifiedObjectStubImpl, IStubElementType, ? extends T> stubFactory) {
    super(debugName);
    myClassLike = classLike;
    myNodeFactory = nodeFactory;
    myStubFactory = stubFactory;
  }

  public boolean isClassLike() {
    return myClassLike;
  }

  @Override
  public PsiElement construct(ASTNode node) {
    return myNodeFactory.apply(node);
  }

  public T construct(@NotNull JSQualifiedObjectStubImpl<T> stub) {
    // Builds the element from a stub; the factory is handed this type as the stub's element type.
    return myStubFactory.apply(stub, this);
  }

  @Override
  public JSQualifiedObjectStubImpl<T> createStub(@NotNull T psi, StubElement parentStub) {
    // createStub and deserialize both yield JSQualifiedObjectStubImpl, so what it writes must
    // match what its stream constructor reads back.
    return new JSQualifiedObjectStubImpl<>(psi, parentStub, this);
  }

  @Override
  public JSQualifiedObjectStubImpl<T> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSQualifiedObjectStubImpl<>(dataStream, parentStub, this);
  }
}
