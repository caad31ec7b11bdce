package com.intellij.lang.typescript.intentions;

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

/** Changes the access modifier of a class constructor. */
public class TypeScriptChangeConstructorAccessRightsFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSAttributeList.AccessType myAccessType;

  public TypeScriptChangeConstructorAccessRightsFix(JSFunction constructor, JSAttributeList.AccessType accessType) {
    super(constructor);
    myAccessType = accessType;
  }

  @Override
  public String getText() {
    // The keyword is the access type's name in lower case: PRIVATE gives "private".
    return JSBundle.message("typescript.fix.change.constructor.access", keyword());
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The start element is the constructor this fix was made with; the visibility fix makes the
    // edit.
    new com.intellij.lang.javascript.validation.fixes.JSSetElementVisibilityFix((JSAttributeListOwner)startElement, myAccessType, null)
      .invoke(project, file, editor, startElement, endElement);
  }

  private String keyword() {
    // Locale.ROOT keeps the keyword as written under any default locale, such as Turkish with its
    // dotless i.
    return myAccessType.name().toLowerCase(java.util.Locale.ROOT);
  }
}
