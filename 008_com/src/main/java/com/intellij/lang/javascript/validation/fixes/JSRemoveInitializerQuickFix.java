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

/** Removes the initializer of a variable or field (" = value"). */
public class JSRemoveInitializerQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.remove.initializer");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PsiFile file = element.getContainingFile();
    // With false, the element itself counts, so the problem may sit on the variable or anywhere
    // inside it.
    JSVariable variable = PsiTreeUtil.getParentOfType(element, JSVariable.class, false);
    JSExpression initializer = variable == null ? null : variable.getInitializer();
    if (initializer == null) return;
    // Walks back over white space and "=" so the removed range runs from the end of what precedes
    // them to the end of the initializer: "let x = 5" becomes "let x". With nothing before, only
    // the initializer itself is removed.
    PsiElement before = initializer.getPrevSibling();
    while (before != null && (before instanceof com.intellij.psi.PsiWhiteSpace || before.getText().equals("="))) before = before.getPrevSibling();
    JSChangeUtil.replaceText(file, before != null ? before.getTextRange().getEndOffset() : initializer.getTextRange().getStartOffset(), initializer.getTextRange().getEndOffset(), "");
  }
}
