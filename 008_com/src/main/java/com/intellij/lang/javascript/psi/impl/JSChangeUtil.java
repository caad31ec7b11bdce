package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Changes of the JavaScript tree: replacing and adding elements.
 */
public final class JSChangeUtil {
  private JSChangeUtil() { }

  /** Puts a copy of the new expression in the old one's place; the copy. */
  @SuppressWarnings("unchecked")
  public static <T extends JSExpression> T replaceExpression(@NotNull JSExpression oldExpr, @NotNull T newExpr) {
    return (T)replace(oldExpr, newExpr);
  }

  /** Puts a copy of the new statement in the old one's place; the copy. */
  @SuppressWarnings("unchecked")
  public static <T extends JSStatement> T replaceStatement(@NotNull JSStatement oldStatement, @NotNull T newStatement) {
    return (T)replace(oldStatement, newStatement);
  }

  private static PsiElement replace(PsiElement oldElement, PsiElement newElement) {
    ASTNode node = oldElement.getNode();
    ASTNode parent = node.getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot replace " + oldElement + ": it has no parent");
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(node, copy);
    return copy.getPsi();
  }

  /** Adds a copy of the element to the parent before the anchor; the copy. */
  public static PsiElement doAddBefore(@NotNull PsiElement parent, @NotNull PsiElement element, PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    parent.getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  /** Adds a copy of the element to the parent after the anchor; the copy. */
  public static PsiElement doAddAfter(@NotNull PsiElement parent, @NotNull PsiElement element, PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    ASTNode before = anchor == null ? parent.getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
    parent.getNode().addChild(copy, before);
    return copy.getPsi();
  }
}
