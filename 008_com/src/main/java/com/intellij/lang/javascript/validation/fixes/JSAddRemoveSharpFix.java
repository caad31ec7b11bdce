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

/** Adds the private "#" to the name a reference uses, or removes it. */
public class JSAddRemoveSharpFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final boolean myRemove;

  public JSAddRemoveSharpFix(JSReferenceExpression reference, boolean remove) {
    super(reference);
    myRemove = remove;
  }

  @Override
  public String getText() {
    return JSBundle.message(myRemove ? "javascript.fix.remove.sharp" : "javascript.fix.add.sharp");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // Only the name element is edited, so any qualifier before it stays.
    PsiElement name = ((JSReferenceExpression)startElement).getReferenceNameElement();
    if (name == null) return;
    String text = name.getText();
    // Removing strips a single leading "#" and leaves a name without one unchanged. Adding always
    // prefixes, so "#a" becomes "##a".
    JSChangeUtil.replaceText(file, name.getTextRange().getStartOffset(), name.getTextRange().getEndOffset(),
            myRemove ? (text.startsWith("#") ? text.substring(1) : text) : "#" + text);
  }
}
