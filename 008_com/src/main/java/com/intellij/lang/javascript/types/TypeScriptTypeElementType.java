package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a node of a written type (a literal type, ...) that the parsers close as a stub type;
 * no stub is made for it here: the type is read from the tree. Assignments, whose element also takes
 * a stub, are of this kind too.
 */
public class TypeScriptTypeElementType extends JSStubElementType<JSStubBase<PsiElement>, PsiElement> {
  private final Function<ASTNode, ? extends PsiElement> myFactory;

  public TypeScriptTypeElementType(@NotNull String debugName, @NotNull Function<ASTNode, ? extends PsiElement> factory) {
    super(debugName);
    myFactory = factory;
  }

  /**
   * Each node gets its PSI from the factory given at construction.
   */
  @Override
  public PsiElement construct(ASTNode node) {
    return myFactory.apply(node);
  }

  /**
   * No stub is ever made for these nodes, so the stub builder skips them; the two stub methods
   * below throw if called anyway.
   */
  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return false;
  }

  @Override
  @SuppressWarnings("rawtypes")
  public JSStubBase<PsiElement> createStub(@NotNull PsiElement psi, StubElement parentStub) {
    throw new UnsupportedOperationException(this + " makes no stubs");
  }

  @Override
  @SuppressWarnings("rawtypes")
  public JSStubBase<PsiElement> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) {
    throw new UnsupportedOperationException(this + " makes no stubs");
  }
}
