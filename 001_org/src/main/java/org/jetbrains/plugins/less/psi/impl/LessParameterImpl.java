package org.jetbrains.plugins.less.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.LessParameter;
import org.jetbrains.plugins.less.psi.stubs.LessParameterStub;

/**
 * A mixin parameter, stubbed so parameters can be read from the index without parsing.
 */
public class LessParameterImpl extends StubBasedPsiElementBase<LessParameterStub> implements LessParameter {
  public LessParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public LessParameterImpl(@NotNull LessParameterStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Nullable
  @Override
  public LESSVariableDeclaration getVariableDeclaration() {
    // Null for a parameter that is a value to match, not a variable.
    return findChildByClass(LESSVariableDeclaration.class);
  }
}
