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

/** Adds the unresolved name as the last parameter of the function around it. */
public class CreateJSParameterIntentionAction implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.create.parameter.intention.family");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PsiFile file = element.getContainingFile();
    // The parameter goes to the nearest enclosing function. Outside a function nothing changes.
    JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    if (function == null || function.getParameterList() == null) return;
    // Subtracting one from the end offset of the list lands before its closing ")". For "(a, b)"
    // the insertion point sits right after "b".
    int offset = function.getParameterList().getTextRange().getEndOffset() - 1;
    // A comma is added only when there are parameters already. The reference text becomes the
    // parameter name as it stands.
    JSChangeUtil.replaceText(file, offset, offset, (function.getParameters().length > 0 ? ", " : "") + element.getText());
  }
}
