/*
 * Builds a cast around the first selected element with a live template. The template is an
 * editable "type" placeholder followed by the element's text in parentheses, with the caret left
 * at the template's end. surroundElements builds the template and deletes the original text from
 * the document. It then moves the caret to where that text began and starts the template there, so
 * the template's output takes the place of the deleted expression.
 */
package com.intellij.lang.javascript.surroundWith;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class JSWithCastSurrounder implements Surrounder {
  
  public String getTemplateDescription() {
    return JSBundle.message("javascript.surround.with.cast");
  }

  /**
   * Every selection is accepted, and only the first element is used to build the cast.
   */
  public boolean isApplicable(@NotNull PsiElement[] elements) {
    return true;
  }

  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement[] elements) throws IncorrectOperationException {
    final PsiElement expr = elements[0];
    final TemplateManager templateManager = TemplateManager.getInstance(project);
    final Template template = templateManager.createTemplate("", "");

    template.setToReformat(true);

    template.addTextSegment("");

    // The type variable has no computed value and no lookup items, so the user types the type name
    // by hand.
    final Expression templateExpr = new Expression() {
      public Result calculateResult(ExpressionContext context) {
        return null;
      }

      public Result calculateQuickResult(ExpressionContext context) {
        return null;
      }

      public LookupElement[] calculateLookupItems(ExpressionContext context) {
        return LookupElement.EMPTY_ARRAY;
      }
    };
    // The final true makes the template always stop on the type variable for editing.
    template.addVariable("type", templateExpr, templateExpr, true);
    // For an element whose text is a + b, this appends (a + b), so typing String for the type
    // gives String(a + b).
    template.addTextSegment("(" + expr.getText() + ")");
    template.addEndVariable();

    final TextRange range = expr.getTextRange(); // delete the expression from the file
    editor.getDocument().deleteString(range.getStartOffset(), range.getEndOffset());
    // startTemplate inserts at the caret, so the caret must first sit at the deleted expression's
    // old start offset.
    editor.getCaretModel().moveToOffset(range.getStartOffset());
    editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
    TemplateManager.getInstance(project).startTemplate(editor, template); // template will run inserted around expression

    // No range is returned, and caret placement is left to the running template.
    return null;
  }
}
