package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** Moves the value of the first assignment to a variable into its declaration ("let x; x = 1;" becomes "let x = 1;"). */
public class JSJoinDeclarationAndAssignmentFix extends LocalQuickFixAndIntentionActionOnPsiElement {

  public JSJoinDeclarationAndAssignmentFix(JSVariable variable, JSReferenceExpression reference) {
    super(variable, reference);
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.join.declaration.and.assignment");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // endElement is the reference; its enclosing assignment supplies the value. Without an
    // assignment or a right-hand side, nothing changes.
    JSAssignmentExpression assignment = PsiTreeUtil.getParentOfType(endElement, JSAssignmentExpression.class);
    if (assignment == null || assignment.getROperand() == null) return;
    // When the assignment stands as its own statement, the whole statement is cut, terminator
    // included. Otherwise only the assignment expression is cut.
    PsiElement statement = assignment.getParent() instanceof JSExpressionStatement ? assignment.getParent() : assignment;
    // Read before the cut below removes the text it comes from.
    String value = assignment.getROperand().getText();
    JSChangeUtil.replaceText(file, statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset(), "");
    // The variable's end is read after the cut. Text removed after the declaration does not move
    // that offset.
    int end = startElement.getTextRange().getEndOffset();
    JSChangeUtil.replaceText(file, end, end, " = " + value);
  }
}
