package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the mixin, function and placeholder declarations: the name is the text of the name token (the stub's name when made
 * from a stub), without the prefix a subclass drops.
 */
abstract class SassScssNamedDeclarationImpl extends ScssNamedStubElement<CssNamedStub<?>> {
  SassScssNamedDeclarationImpl(@NotNull CssNamedStub<?> stub, @NotNull CssNamedStubElementType nodeType) {
    super(stub, nodeType);
  }

  SassScssNamedDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The types the name token may have. */
  protected abstract TokenSet getNameTokens();

  @Nullable
  public PsiElement getNameIdentifier() {
    return findChildByType(getNameTokens());
  }

  @Override
  public String getName() {
    CssNamedStub<?> stub = getStub();
    // An element made from a stub answers from the stub, so the file's tree need not be loaded to
    // read the name.
    if (stub != null) return stub.getName();
    PsiElement name = getNameIdentifier();
    // Empty, never null, when the name token is missing.
    return name != null ? name.getText() : "";
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    PsiElement identifier = getNameIdentifier();
    // Renaming replaces the leaf's text in place. A missing or composite name token cannot be
    // renamed.
    if (!(identifier instanceof LeafPsiElement)) throw new IncorrectOperationException("Cannot rename " + this);
    ((LeafPsiElement)identifier).replaceWithText(name);
    return this;
  }

  @Override
  public int getTextOffset() {
    PsiElement name = getNameIdentifier();
    // Navigation lands on the name, falling back to the element's own offset when there is no name
    // token.
    return name != null ? name.getTextOffset() : super.getTextOffset();
  }
}
