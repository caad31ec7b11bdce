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

/** Gives a parameter a default value. */
public class JSInitializeParameterFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myValue;

  public JSInitializeParameterFix(JSParameterListElement parameter, String value) {
    super(parameter);
    myValue = value;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.initialize.parameter", ((JSParameterListElement)getStartElement()).getName(), myValue);
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.initialize.parameter.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The default goes after the whole parameter text, type included. "x: number" becomes "x:
    // number = 0". The value text is inserted as given.
    int end = startElement.getTextRange().getEndOffset();
    JSChangeUtil.replaceText(file, end, end, " = " + myValue);
  }
}
