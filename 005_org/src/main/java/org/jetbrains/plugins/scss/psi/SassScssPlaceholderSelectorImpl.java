package org.jetbrains.plugins.scss.psi;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.tree.TokenSet;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SassScssPlaceholderSelectorImpl extends SassScssNamedDeclarationImpl implements SassScssPlaceholderSelector {
  public SassScssPlaceholderSelectorImpl(@NotNull CssNamedStub<?> stub, @NotNull CssNamedStubElementType nodeType) {
    super(stub, nodeType);
  }

  public SassScssPlaceholderSelectorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected TokenSet getNameTokens() {
    // Only the identifier is the name token, so getName and renaming leave the percent sign alone.
    return TokenSet.create(CssElementTypes.CSS_IDENT);
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.Nodes.Class;
  }
}
