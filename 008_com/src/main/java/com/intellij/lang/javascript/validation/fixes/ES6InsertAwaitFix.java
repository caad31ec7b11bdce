/*
 * A quick fix that adds await to a call expression. When the call is the iterated expression of a
 * for-in or for-of statement in an async generator, an await token is inserted after the
 * statement's first child. Otherwise the call's text is reparsed as "await <text>" in the file's
 * dialect, and the new node replaces the old one in the tree.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6InsertAwaitFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Selects the for-statement path in invoke; it is set once at construction.
   */
  private final boolean myIsAsyncGenerator;

  public ES6InsertAwaitFix(final JSCallExpression callExpressionNotInsideAsync, boolean isAsyncGenerator) {
    super(callExpressionNotInsideAsync);
    myIsAsyncGenerator = isAsyncGenerator;
  }

  @NotNull
  @Override
  public String getText() {
    return JSBundle.message("es6.insert.await.fix");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The element may have been invalidated since the fix was created, and only call expressions
    // are handled.
    if (!startElement.isValid() || !(startElement instanceof JSCallExpression)) return;

    final PsiElement parent = startElement.getParent();

    if (myIsAsyncGenerator && parent instanceof JSForInStatement){
      // The first child is the loop's leading keyword, so adding the token after it yields "for
      // await".
      final PsiElement firstChild = parent.getFirstChild();

      //noinspection ConstantConditions
      parent.addAfter(JSChangeUtil.createTokenElement(parent, JSTokenTypes.AWAIT_KEYWORD, "await"), firstChild);
      return;
    }

    String expressionText = startElement.getText();
    // The whole call is reparsed rather than prefixed in place, so the parser builds a proper
    // await expression node for the file's dialect.
    ASTNode expression = JSChangeUtil.createExpressionFromText(project, "await " + expressionText, DialectDetector.languageDialectOfElement(file), true);
    // If parsing fails, the file is left unchanged.
    if (expression == null) return;

    final ASTNode myExpressionNode = startElement.getNode();
    ASTNode parentNode = myExpressionNode.getTreeParent();
    // The replacement happens at the AST level, keeping the new node in the original's position
    // within its parent.
    parentNode.replaceChild(myExpressionNode, expression);
  }
}
