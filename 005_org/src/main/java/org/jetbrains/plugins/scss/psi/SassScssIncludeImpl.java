package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.impl.CssElementImpl;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;

/**
 * An include of a mixin. Its name refers to the mixins of that name visible from it (hyphens and underscores alike); those in the
 * files the style sheet imports are the valid ones.
 */
public class SassScssIncludeImpl extends CssElementImpl implements SassScssInclude {
  public SassScssIncludeImpl(@NotNull IElementType type) {
    super(type);
  }

  private ASTNode getNameNode() {
    // Null when the include has no mixin name yet, for example while it is being typed. Every
    // caller below checks for that.
    return findChildByType(SCSSTokenTypes.MIXIN);
  }

  @Override
  public String getName() {
    ASTNode name = getNameNode();
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode node = getNameNode();
    // Renaming replaces the text of a leaf token. With no name token there is nothing to replace,
    // so the rename fails.
    if (!(node instanceof LeafPsiElement)) throw new IncorrectOperationException("Cannot rename " + this);
    ((LeafPsiElement)node).replaceWithText(name);
    return this;
  }

  @Override
  public int getTextOffset() {
    ASTNode name = getNameNode();
    // Navigation and the caret go to the mixin name, not the start of the include.
    return name != null ? name.getStartOffset() : super.getTextOffset();
  }

  @Override
  public PsiReference getReference() {
    ASTNode name = getNameNode();
    if (name == null) return null;
    // The range is relative to this element. For example, a name at offset 109 in an include
    // starting at 100, with length 6, gives 9..15.
    TextRange range = TextRange.from(name.getStartOffset() - getNode().getStartOffset(), name.getTextLength());
    return new PsiPolyVariantReferenceBase<SassScssIncludeImpl>(this, range) {
      @NotNull
      @Override
      public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<SassScssMixinDeclaration> mixins = new ArrayList<>();
        // Gathers every visible mixin of that name rather than stopping at the first, because the
        // processor always returns true.
        SassScssMixinIndex.process(getValue(), getProject(), CssUtil.getCompletionAndResolvingScopeForElement(myElement), mixin -> {
          if (SASSSCSSLangUtil.isVisibleDeclaration(mixin, myElement)) mixins.add(mixin);
          return true;
        });
        // resolveWithImports decides which of the candidates count as valid results.
        return SASSSCSSLangUtil.resolveWithImports(mixins, myElement);
      }
    };
  }
}
