package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  /**
   * The expression the text forms, parsed in the language (dialect) of the context; null where the text is no single expression
   * statement.
   */
  @Nullable
  public static ASTNode createExpressionWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = createFile(text, context);
    PsiElement[] statements = file == null ? PsiElement.EMPTY_ARRAY : file.getChildren();
    JSExpressionStatement statement = null;
    for (PsiElement element : statements) {
      if (element instanceof JSStatement) {
        if (statement != null || !(element instanceof JSExpressionStatement)) return null;
        statement = (JSExpressionStatement)element;
      }
    }
    JSExpression expression = statement == null ? null : statement.getExpression();
    return expression == null ? null : expression.getNode();
  }

  /** The expression the text forms in the context, or null where it forms none (or cannot be parsed there). */
  @Nullable
  public static ASTNode tryCreateExpressionWithContext(@NotNull String text, @NotNull PsiElement context) {
    try {
      return createExpressionWithContext(text, context);
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  /** The first statement (or declaration) of the text, parsed in the language (dialect) of the context; null where it has none. */
  @Nullable
  public static ASTNode createStatementFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = createFile(text, context);
    for (PsiElement element = file == null ? null : file.getFirstChild(); element != null; element = element.getNextSibling()) {
      if (!(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment)) return element.getNode();
    }
    return null;
  }

  /** The first node of the text (a statement, a comment, ...), parsed in the language (dialect) of the context; null for no text. */
  @Nullable
  public static ASTNode createJSTreeFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = createFile(text, context);
    PsiElement first = file == null ? null : file.getFirstChild();
    return first == null ? null : first.getNode();
  }

  @Nullable
  private static PsiFile createFile(@NotNull String text, @NotNull PsiElement context) {
    return PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", DialectDetector.languageOfElement(context), text);
  }

  /** The identifier token of the name, parsed in the language (dialect) of the context; null where the text is no name. */
  @Nullable
  public static ASTNode createNameIdentifierWithContext(@NotNull String text, @NotNull PsiElement context) {
    ASTNode expression = createExpressionWithContext(text, context);
    if (expression == null || expression.getElementType() != JSElementTypes.REFERENCE_EXPRESSION) return null;
    ASTNode identifier = expression.getFirstChildNode();
    return identifier != null && identifier.getTreeNext() == null ? identifier : null;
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
