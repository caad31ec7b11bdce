package org.jetbrains.plugins.less.psi.stubs.types;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.impl.LESSPrimitiveMixin;
import org.jetbrains.plugins.less.psi.stubs.LessMixinStub;

/**
 * Tree and stub paths must build the same class, LESSPrimitiveMixin, or the same mixin would
 * change type after reloading from stubs.
 */
public class LessPrimitiveMixinStubElementType extends LessMixinStubElementType {
  public LessPrimitiveMixinStubElementType() {
    super("LESS_PRIMITIVE_MIXIN");
  }

  @Override
  public LESSMixin createElement(@NotNull ASTNode node) {
    return new LESSPrimitiveMixin(node);
  }

  @Override
  public LESSMixin createPsi(@NotNull LessMixinStub stub) {
    return new LESSPrimitiveMixin(stub, this);
  }
}
