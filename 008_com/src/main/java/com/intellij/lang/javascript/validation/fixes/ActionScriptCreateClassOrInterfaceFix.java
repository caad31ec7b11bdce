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

/** Creates the class or interface a reference names, at the end of the file. */
public class ActionScriptCreateClassOrInterfaceFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final boolean myIsInterface;

  public ActionScriptCreateClassOrInterfaceFix(JSReferenceExpression reference, boolean isInterface, JSArgumentList arguments, JSType expectedType) {
    super(reference);
    myIsInterface = isInterface;
  }

  @Override
  public String getText() {
    // The start element is the reference the constructor was given, so the cast holds.
    return JSBundle.message(myIsInterface ? "javascript.create.interface.intention.name" : "javascript.create.class.intention.name", ((JSReferenceExpression)getStartElement()).getReferenceName());
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.create.class.intention.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    String name = ((JSReferenceExpression)startElement).getReferenceName();
    // The class goes after everything in the file, whatever the reference's scope.
    int end = file.getTextLength();
    // The body is empty. For example, a class for Foo adds "\nclass Foo {\n}\n" at the end of the
    // file.
    JSChangeUtil.replaceText(file, end, end, "\n" + (myIsInterface ? "interface " : "class ") + name + " {\n}\n");
  }
}
