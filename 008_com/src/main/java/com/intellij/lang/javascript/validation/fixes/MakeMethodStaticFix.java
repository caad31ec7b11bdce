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

/** Makes the method around the problem static. */
public class MakeMethodStaticFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.make.method.static");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PsiFile file = element.getContainingFile();
    // With false, the element itself may be the function. Otherwise the nearest enclosing one is
    // used, so a problem inside a nested function targets that inner function.
    JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
    if (function == null) return;
    // Inserted at the very start of the function's text range, with a trailing space to separate
    // the keyword.
    int offset = function.getTextRange().getStartOffset();
    JSChangeUtil.replaceText(file, offset, offset, "static ");
  }
}
