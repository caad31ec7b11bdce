package org.jetbrains.plugins.less.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LessElement;
import org.jetbrains.plugins.less.psi.LessParameter;
import org.jetbrains.plugins.less.psi.stubs.LessParameterListStub;

/**
 * The parameters of a mixin definition, in parentheses.
 */
public class LessParameterList extends StubBasedPsiElementBase<LessParameterListStub>
  implements LessElement, StubBasedPsiElement<LessParameterListStub> {
  public LessParameterList(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public LessParameterList(@NotNull LessParameterListStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @NotNull
  public LessParameter[] getParameters() {
    // Direct children in source order; "()" gives an empty array.
    return findChildrenByClass(LessParameter.class);
  }
}
