package com.intellij.lang.javascript.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

/**
 * Suggests the name of a variable that takes the items of the expression at the caret (the collection a loop goes over): a name
 * made from the expression, in the singular ("items" gives "item"); "item" where the expression gives none.
 */
public class JSSuggestVariableNameMacro extends Macro {
  @Override
  public String getName() {
    return "jsSuggestVariableName";
  }

  @Override
  public Result calculateResult(Expression[] params, ExpressionContext context) {
    Editor editor = context.getEditor();
    // With no editor or project there is nothing to read, and the template gets no value.
    if (editor == null || context.getProject() == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(editor.getDocument());
    PsiElement leaf = file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    // false: the leaf itself counts as a candidate. Otherwise the nearest enclosing expression is
    // used.
    JSExpression expression = PsiTreeUtil.getParentOfType(leaf, JSExpression.class, false);
    // the outermost expression starting at the caret: the whole collection, not its first name
    while (expression != null && expression.getParent() instanceof JSExpression &&
           expression.getParent().getTextRange().getStartOffset() == expression.getTextRange().getStartOffset()) {
      expression = (JSExpression)expression.getParent();
    }
    // Used when there is no expression, no suggestion, or no singular form.
    String name = "item";
    if (expression != null) {
      List<String> names = JSNameSuggestionsUtil.generateVariableNamesFromExpression(expression, null, Collections.emptyList());
      if (!names.isEmpty()) {
        String singular = StringUtil.unpluralize(names.get(0));
        // A suggestion is used only when unpluralize changes it. "items" gives "item", but an
        // already-singular "list" falls back to "item", so the variable never repeats the
        // collection's name.
        name = singular != null && !singular.equals(names.get(0)) ? singular : name;
      }
    }
    return new TextResult(name);
  }
}
