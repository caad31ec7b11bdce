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

/** Removes an assignment whose value is never read: the whole statement when it is one, else the assignment is left as its value. */
public class RemoveUnusedAssignmentFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final boolean myAllInDestructuring;

  public RemoveUnusedAssignmentFix(PsiElement assignment, boolean allInDestructuring) {
    super(assignment);
    myAllInDestructuring = allInDestructuring;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.remove.unused.assignment");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // An assignment that is its own statement is removed with its whole statement, terminator
    // included.
    PsiElement target = startElement.getParent() instanceof JSExpressionStatement ? startElement.getParent() : startElement;
    // An assignment used as a value keeps its right operand: "f(x = g())" becomes "f(g())". The
    // call to g() and the value passed both survive.
    if (target == startElement && startElement instanceof JSAssignmentExpression && ((JSAssignmentExpression)startElement).getROperand() != null) {
      JSChangeUtil.replaceText(file, target.getTextRange().getStartOffset(), target.getTextRange().getEndOffset(),
              ((JSAssignmentExpression)startElement).getROperand().getText());
    }
    else {
      // Statements, non-assignments and assignments without a right operand are deleted outright.
      JSChangeUtil.replaceText(file, target.getTextRange().getStartOffset(), target.getTextRange().getEndOffset(), "");
    }
  }
}
