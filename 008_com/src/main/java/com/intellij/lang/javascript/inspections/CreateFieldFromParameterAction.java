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
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;

/** Declares a field of the class around the marked parameter. */
public class CreateFieldFromParameterAction extends FixAndIntentionAction {
  private final String myFieldName;

  public CreateFieldFromParameterAction(String fieldName) {
    myFieldName = fieldName;
  }

  @Override
  public String getName() {
    return JSBundle.message("javascript.fix.create.field", myFieldName);
  }

  @Override
  protected void applyFix(Project project, PsiElement element, PsiFile file, Editor editor) {
    if (file == null) file = element.getContainingFile();
    // The nearest enclosing class; with none, nothing is inserted.
    JSClass aClass = PsiTreeUtil.getParentOfType(element, JSClass.class);
    if (aClass == null) return;
    PsiElement lBrace = null;
    // Only direct children of the class are searched, and the first one that is exactly "{" opens
    // the class body.
    for (PsiElement child = aClass.getFirstChild(); child != null && lBrace == null; child = child.getNextSibling()) {
      if (child.getText().equals("{")) lBrace = child;
    }
    if (lBrace == null) return;
    // Right after the brace, so the field becomes the first member.
    int offset = lBrace.getTextRange().getEndOffset();
    // ActionScript gets "private var count;", and other dialects a bare "count;", for field
    // "count".
    JSChangeUtil.replaceText(file, offset, offset, com.intellij.lang.javascript.DialectDetector.isActionScript(aClass) ? "\nprivate var " + myFieldName + ";" : "\n" + myFieldName + ";");
  }
}
