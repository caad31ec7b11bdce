package org.jetbrains.plugins.scss.psi;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.tree.TokenSet;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SassScssFunctionDeclarationImpl extends SassScssNamedDeclarationImpl implements SassScssFunctionDeclaration {
  public SassScssFunctionDeclarationImpl(@NotNull CssNamedStub<?> stub, @NotNull CssNamedStubElementType nodeType) {
    super(stub, nodeType);
  }

  public SassScssFunctionDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected TokenSet getNameTokens() {
    // The name token may be a CSS function token or a plain identifier. The first child of either
    // type is taken as the name.
    return TokenSet.create(CssElementTypes.CSS_FUNCTION_TOKEN, CssElementTypes.CSS_IDENT);
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.Nodes.Function;
  }
}
