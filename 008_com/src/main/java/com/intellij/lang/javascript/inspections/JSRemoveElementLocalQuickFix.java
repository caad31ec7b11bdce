package com.intellij.lang.javascript.inspections;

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
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;

/** Removes the marked element (its whole declaration statement when it is the only variable there). */
public class JSRemoveElementLocalQuickFix extends FixAndIntentionAction {
  private final String myDescription;

  public JSRemoveElementLocalQuickFix(String description) {
    myDescription = description;
  }

  @Override
  public String getName() {
    return JSBundle.message("javascript.fix.remove.element", myDescription);
  }

  @Override
  protected void applyFix(Project project, PsiElement element, PsiFile file, Editor editor) {
    if (file == null) file = element.getContainingFile();
    PsiElement target = element instanceof JSVariable && element.getParent() instanceof JSVarStatement &&
                        ((JSVarStatement)element.getParent()).getVariables().length == 1 ? element.getParent() : element;
    int start = target.getTextRange().getStartOffset(), end = target.getTextRange().getEndOffset();
    if (target == element && element instanceof JSVariable && element.getParent() instanceof JSVarStatement) {
      PsiElement next = PsiTreeUtil.skipSiblingsForward(element, PsiWhiteSpace.class, PsiComment.class);
      PsiElement prev = PsiTreeUtil.skipSiblingsBackward(element, PsiWhiteSpace.class, PsiComment.class);
      if (next != null && ",".equals(next.getText())) end = next.getTextRange().getEndOffset();
      else if (prev != null && ",".equals(prev.getText())) start = prev.getTextRange().getStartOffset();
    }
    JSChangeUtil.replaceText(file, start, end, "");
  }
}
