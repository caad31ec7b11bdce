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

/** Wraps a type into a generic class type: T becomes C<T>. */
public class TypeScriptWrapWithGenericTypeFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myClassName;

  public TypeScriptWrapWithGenericTypeFix(String className, com.intellij.lang.javascript.psi.ecma6.TypeScriptType type) {
    // The fix acts on the type node itself, so that node is the start element invoke gets.
    super(type);
    myClassName = className;
  }

  @Override
  public String getText() {
    return JSBundle.message("typescript.fix.wrap.with.generic.type", myClassName);
  }

  @Override
  public String getFamilyName() {
    // The family name is the text, so it includes the class name and fixes for different classes
    // are of different families.
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The type's text range becomes its text wrapped: class "Array" and type "number" give
    // "Array<number>".
    JSChangeUtil.replaceText(file, startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(),
            myClassName + "<" + startElement.getText() + ">");
  }
}
