/*
 * Rewrites an ES6 arrow function as an equivalent anonymous function expression. The conversion is
 * offered only in ES6-compatible code and only for an unnamed arrow located by
 * JSAnonymousToNamedFunctionIntention.getWrappingAnonymousFunction. The arrow must not be assigned
 * to a member and must not use this, because a plain function would rebind this. invoke builds the
 * replacement, swaps it into the tree, commits the document and reformats just the inserted range.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.inspections.JSFunctionExpressionToArrowFunctionInspection;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.psi.util.ParenthesesUtils;
import com.intellij.lang.javascript.refactoring.util.JSFunctionsRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSArrowFunctionToAnonymousIntention extends JavaScriptIntention implements ES6CoolRefactoring {
  public JSArrowFunctionToAnonymousIntention() {
    // The text is fixed once here, unlike the named-function intention, which sets it on each
    // availability check.
    setText(JSBundle.message("js.convert.to.anonymous.function"));
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element) || !ES6CoolRefactoring.isEs6Compatible(element)) {
      return false;
    }

    final JSFunctionExpression jsFunctionExpression = JSAnonymousToNamedFunctionIntention.getWrappingAnonymousFunction(element);
    // The this-reference check matters because an arrow sees the outer this, while an anonymous
    // function gets its own this.
    return jsFunctionExpression != null && jsFunctionExpression.isArrowFunction()
           && !JSUtils.isMember(jsFunctionExpression.getElementAssignedTo())
           && !JSFunctionExpressionToArrowFunctionInspection.hasThisReferences(jsFunctionExpression);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    JSFunctionExpression jsFunctionExpression = JSAnonymousToNamedFunctionIntention.getWrappingAnonymousFunction(element);
    // isAvailable has already confirmed this lookup succeeds at the same element.
    assert jsFunctionExpression != null;

    // An arrow wrapped directly in parentheses is replaced together with them, so the redundant
    // parentheses do not stay around the new function, unless they begin an expression statement.
    boolean arrowWithParenthesis = jsFunctionExpression.getParent() instanceof JSParenthesizedExpression &&
                                   ((JSParenthesizedExpression)jsFunctionExpression.getParent()).getInnerExpression() == jsFunctionExpression &&
                                   !ParenthesesUtils.startsStatement(jsFunctionExpression.getParent());

    final JSFunction psiElement = JSFunctionsRefactoringUtil.createAnonymousFunctionExpression(jsFunctionExpression);
    JSElement elementToReplace = arrowWithParenthesis ? (JSElement)jsFunctionExpression.getParent():jsFunctionExpression;
    // The returned element is the copy actually placed in the tree, so its text range is the one
    // to reformat.
    JSElement insertedElement = (JSElement)JSChangeUtil.replaceElement(elementToReplace, psiElement);

    // The document is committed so that PSI and document text agree before a reformat by offsets.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    CodeStyleManager.getInstance(project).reformatRange(
      insertedElement.getContainingFile(),
      insertedElement.getTextRange().getStartOffset(),
      insertedElement.getTextRange().getEndOffset()
    );
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.convert.to.anonymous.function.family.name");
  }
}
