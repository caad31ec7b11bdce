package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference "name" or "qualifier.name" (also "qualifier?.name", "this.#name", E4X's "x.@a").
 */
public class JSReferenceExpressionImpl extends JSExpressionImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSReferenceExpression(this);
  }

  @Nullable
  @Override
  public JSExpression getQualifier() {
    PsiElement first = getFirstChild();
    return first instanceof JSExpression ? (JSExpression)first : null;
  }

  /** The name token: the last token that can be a name. */
  @Nullable
  @Override
  public PsiElement getReferenceNameElement() {
    for (ASTNode child = getLastChildNode(); child != null; child = child.getTreePrev()) {
      IElementType type = child.getElementType();
      if (type == JSTokenTypes.IDENTIFIER || JSKeywordSets.isKeyword(type) || type == JSTokenTypes.MULT) return child.getPsi();
      if (!(child instanceof LeafElement) || type == JSTokenTypes.DOT || type == JSTokenTypes.ELVIS) break;
    }
    return null;
  }

  @Nullable
  public String getReferenceName() {
    PsiElement name = getReferenceNameElement();
    return name == null ? null : name.getText();
  }

  @Deprecated
  @Nullable
  @Override
  public String getReferencedName() {
    return getReferenceName();
  }

  /** Gives the referenced name the new text. */
  public void setReferenceName(@NotNull String name) {
    PsiElement element = getReferenceNameElement();
    if (!(element instanceof com.intellij.psi.impl.source.tree.LeafPsiElement)) throw new IncorrectOperationException("No name in " + getText());
    ((com.intellij.psi.impl.source.tree.LeafPsiElement)element).replaceWithText(name);
  }

  @Override
  public boolean shouldCheckReferences() {
    return true;
  }

  @Override
  public boolean isAttributeReference() {
    return findChildByType(JSTokenTypes.AT) != null;
  }

  @Nullable
  @Override
  public JSReferenceExpression getNamespaceElement() {
    return null;
  }
}
