package org.jetbrains.plugins.less.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;

import icons.LessIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.stubs.LessMixinStub;

/**
 * A ruleset whose selector is a single class or id (".name { ... }", "#name { ... }"): it can also be called as a mixin.
 */
public class LESSPrimitiveMixin extends StubBasedPsiElementBase<LessMixinStub>
  implements CssRuleset, LESSMixin, StubBasedPsiElement<LessMixinStub> {
  /**
   * Built from a tree node while parsing; the other constructor builds from an index stub.
   */
  public LESSPrimitiveMixin(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public LESSPrimitiveMixin(@NotNull LessMixinStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public String getName() {
    LessMixinStub stub = getStub();
    // With a stub, the name comes without parsing. Otherwise it is the presentable text, which
    // must agree, because the stub stores this method's result.
    return stub != null ? stub.getName() : getPresentableText();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Renaming always fails: the name is the selector itself. Callers get the exception, not a
    // silent no-op.
    throw new IncorrectOperationException("A ruleset's selector is not renamed here");
  }

  @Nullable
  @Override
  public LessParameterList getParameterListElement() {
    // Always null: a ruleset called as a mixin has no parameter list.
    return null;
  }

  @Override
  public CssSelectorList getSelectorList() {
    return findChildByClass(CssSelectorList.class);
  }

  @Override
  public ItemPresentation getPresentation() {
    // Shown with the mixin icon, like a regular mixin.
    return new LessPresentation(getName(), getContainingFile(), LessIcons.Mixin);
  }

  @Override
  public String toString() {
    return "LESSPrimitiveMixin(" + getName() + ")";
  }
}
