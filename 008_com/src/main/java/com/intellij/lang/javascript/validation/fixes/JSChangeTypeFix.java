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

/** Changes the declared type of a variable or parameter, or the return type of a function, to the given one (adding the annotation where there is none). */
public class JSChangeTypeFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myType;
  private final String myNameKey;

  public JSChangeTypeFix(JSNamedElement element, String type, String nameKey) {
    super(element);
    myType = type;
    myNameKey = nameKey;
  }

  @Override
  public String getText() {
    return JSBundle.message(myNameKey, ((JSNamedElement)getStartElement()).getName(), myType);
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.change.type.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // Functions get their return type replaced. Anything else gets its first type declaration
    // child replaced.
    PsiElement typeElement = startElement instanceof JSFunction ? ((JSFunction)startElement).getReturnTypeElement()
                             : PsiTreeUtil.getChildOfType(startElement, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class);
    // An existing annotation is replaced whole by the new type text.
    if (typeElement != null) {
      JSChangeUtil.replaceText(file, typeElement.getTextRange().getStartOffset(), typeElement.getTextRange().getEndOffset(), myType);
      return;
    }
    // With no annotation, ": type" goes after the parameter list, so "f(a)" becomes "f(a): T". For
    // a variable or parameter it goes after the name, so "x = 1" becomes "x: T = 1".
    PsiElement anchor = startElement instanceof JSFunction ? ((JSFunction)startElement).getParameterList()
                                                           : ((JSNamedElement)startElement).getNameIdentifier();
    // An element without a parameter list or name identifier is left unchanged.
    if (anchor != null) JSChangeUtil.replaceText(file, anchor.getTextRange().getEndOffset(), anchor.getTextRange().getEndOffset(), ": " + myType);
  }
}
