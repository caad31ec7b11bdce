/*
 * Adapts the platform's handling of Enter after an unmatched opening brace to JavaScript dialects.
 * The base class does the work, and this subclass only chooses where the automatically inserted
 * closing brace goes for comma expressions and chained properties.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.editorActions.enter.EnterAfterUnmatchedBraceHandler;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeUtil;

import org.jetbrains.annotations.NotNull;

public class JavaScriptEnterAfterUnmatchedBraceHandler extends EnterAfterUnmatchedBraceHandler {
  @Override
  public Result preprocessEnter(@NotNull PsiFile file,
                                @NotNull Editor editor,
                                @NotNull Ref<Integer> caretOffsetRef,
                                @NotNull Ref<Integer> caretAdvance,
                                @NotNull DataContext dataContext,
                                EditorActionHandler originalHandler) {
    // Files with no detected JavaScript dialect return Continue and leave Enter to other handlers.
    if (DialectDetector.dialectOfElement(file) == null) return Result.Continue;
    return super.preprocessEnter(file, editor, caretOffsetRef, caretAdvance, dataContext, originalHandler);
  }

  @Override
  protected int calculateOffsetToInsertClosingBraceInsideElement(PsiElement element) {
    if (element instanceof JSExpressionStatement) {
      JSExpression expression = ((JSExpressionStatement)element).getExpression();

      // In a comma expression such as a, b, the brace closes right after a, so b stays outside the
      // new block.
      if (expression instanceof JSCommaExpression) {
        JSExpression lOperand = ((JSCommaExpression)expression).getLOperand();
        if (lOperand != null) {
          return lOperand.getTextRange().getEndOffset();
        }
      }
    }

    if (element instanceof JSProperty) {
      final PsiElement next = element.getNextSibling();

      // When the following sibling property begins with a dot, the brace goes after that sibling
      // instead of after this property.
      if (next instanceof JSProperty && next.getText().startsWith(".")) {
        final ASTNode nextNext = TreeUtil.nextLeaf(next.getNode());

        // If this property holds an opening parenthesis and the next leaf is a closing one, the
        // brace goes after that parenthesis.
        if (nextNext != null && nextNext.getElementType() == JSTokenTypes.RPAR && element.textContains('(')) {
          return nextNext.getTextRange().getEndOffset();
        }

        return next.getTextRange().getEndOffset();
      }
    }
    return super.calculateOffsetToInsertClosingBraceInsideElement(element);
  }
}
