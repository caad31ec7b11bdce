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

/** Makes a class extend (or implement, for an interface) the expected class, so its instances fit where that class is expected. */
public class CreateInheritanceFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myQualifiedName;
  private final boolean myIsInterface;

  public CreateInheritanceFix(PsiElement aClass, String qualifiedName, boolean isInterface) {
    super(aClass);
    myQualifiedName = qualifiedName;
    myIsInterface = isInterface;
  }

  @Override
  public String getText() {
    return JSBundle.message(myIsInterface ? "javascript.fix.create.inheritance.implement" : "javascript.fix.create.inheritance.extend", shortName());
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.create.inheritance.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    JSClass aClass = (JSClass)startElement;
    com.intellij.lang.javascript.psi.ecmal4.JSReferenceList list = myIsInterface ? aClass.getImplementsList() : aClass.getExtendsList();
    // An existing non-empty list keeps its entries and gets ", Name" appended after the last one.
    if (list != null && list.getTextLength() > 0) {
      JSChangeUtil.replaceText(file, list.getTextRange().getEndOffset(), list.getTextRange().getEndOffset(), ", " + shortName());
      return;
    }
    // With no such list, the new clause goes after a non-empty extends list, so that "implements"
    // follows "extends". Otherwise it goes after the class name.
    PsiElement anchor = aClass.getExtendsList() != null && aClass.getExtendsList().getTextLength() > 0 ? aClass.getExtendsList() : aClass.getNameIdentifier();
    // A class without a name identifier is left unchanged.
    if (anchor != null) {
      JSChangeUtil.replaceText(file, anchor.getTextRange().getEndOffset(), anchor.getTextRange().getEndOffset(), (myIsInterface ? " implements " : " extends ") + shortName());
    }
  }

  private String shortName() {
    // Only the short name is written. "a.b.Base" gives "Base". A name without a dot is used whole,
    // because lastIndexOf returns -1 and substring(0) keeps everything.
    return myQualifiedName.substring(myQualifiedName.lastIndexOf('.') + 1);
  }
}
