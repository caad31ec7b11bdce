package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The body of a function declaration: a block that is its own element. Made with text when its type is collapsed (and parsed on
 * first use), or without text when the parser builds it.
 */
public class SassScssFunctionBodyImpl extends LazyParseableElement implements CssBlock {
  public SassScssFunctionBodyImpl(@NotNull ILazyParseableElementType type, @Nullable CharSequence text) {
    super(type, text);
  }

  @Override
  public ASTNode getNode() {
    // This element is both its own tree node and its own PSI element, so getNode and createPsi
    // both return this.
    return this;
  }

  @Override
  protected PsiElement createPsi() {
    return this;
  }

  @Override
  public CssDeclaration[] getDeclarations() {
    CssDeclaration[] declarations = PsiTreeUtil.getChildrenOfType(this, CssDeclaration.class);
    // getChildrenOfType gives null when there are no such children, so callers get an empty array
    // instead.
    return declarations != null ? declarations : CssDeclaration.EMPTY_ARRAY;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
