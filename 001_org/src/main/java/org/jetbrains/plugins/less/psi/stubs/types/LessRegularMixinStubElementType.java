package org.jetbrains.plugins.less.psi.stubs.types;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.impl.LESSRegularMixin;
import org.jetbrains.plugins.less.psi.stubs.LessMixinStub;

/**
 * Tree and stub paths must build the same class, LESSRegularMixin, or the same mixin would change
 * type after reloading from stubs.
 */
public class LessRegularMixinStubElementType extends LessMixinStubElementType {
  public LessRegularMixinStubElementType() {
    super("LESS_MIXIN");
  }

  @Override
  public LESSMixin createElement(@NotNull ASTNode node) {
    return new LESSRegularMixin(node);
  }

  @Override
  public LESSMixin createPsi(@NotNull LessMixinStub stub) {
    return new LESSRegularMixin(stub, this);
  }
}
