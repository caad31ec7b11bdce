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

/** Adds a modifier (static, abstract, readonly, ...) to a declaration. */
public class JSInsertModifierFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSAttributeList.ModifierType myModifierType;

  public JSInsertModifierFix(JSAttributeListOwner element, JSAttributeList.ModifierType modifierType) {
    super(element);
    myModifierType = modifierType;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.insert.modifier", keyword());
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.insert.modifier.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    JSAttributeList list = ((JSAttributeListOwner)startElement).getAttributeList();
    // A null attribute list and a zero-length one are treated alike. With a non-empty list, the
    // keyword goes after it with a leading space ("public" becomes "public static"). Otherwise it
    // goes before the declaration with a trailing space, so it never touches the next token.
    int offset = list != null && list.getTextLength() > 0 ? list.getTextRange().getEndOffset() : startElement.getTextRange().getStartOffset();
    JSChangeUtil.replaceText(file, offset, offset, list != null && list.getTextLength() > 0 ? " " + keyword() : keyword() + " ");
  }

  private String keyword() {
    // Locale.ROOT keeps the lowercase form independent of the default locale: STATIC always gives
    // "static".
    return myModifierType.name().toLowerCase(java.util.Locale.ROOT);
  }
}
