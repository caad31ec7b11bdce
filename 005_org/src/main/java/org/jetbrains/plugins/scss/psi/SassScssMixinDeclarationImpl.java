package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.tree.TokenSet;

import icons.SassIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

public class SassScssMixinDeclarationImpl extends SassScssNamedDeclarationImpl implements SassScssMixinDeclaration {
  public SassScssMixinDeclarationImpl(@NotNull CssNamedStub<?> stub, @NotNull CssNamedStubElementType nodeType) {
    super(stub, nodeType);
  }

  public SassScssMixinDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected TokenSet getNameTokens() {
    // Only the MIXIN token names a mixin. Includes use the same token type for their name, so a
    // declaration and its uses share one token kind.
    return TokenSet.create(SCSSTokenTypes.MIXIN);
  }

  @Override
  public Icon getIcon(int flags) {
    return SassIcons.Mixin;
  }
}
