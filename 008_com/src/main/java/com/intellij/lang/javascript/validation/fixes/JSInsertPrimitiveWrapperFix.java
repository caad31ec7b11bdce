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

/** Converts the expression to the expected primitive type by its wrapper: Number(x), String(x), Boolean(x). */
public class JSInsertPrimitiveWrapperFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myType;

  public JSInsertPrimitiveWrapperFix(String type, JSExpression expression) {
    super(expression);
    myType = type;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.insert.primitive.wrapper", wrapper());
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.insert.primitive.wrapper.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The call's own parentheses keep precedence intact: "x + 1" becomes "Number(x + 1)".
    JSChangeUtil.replaceText(file, startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(),
            wrapper() + "(" + startElement.getText() + ")");
  }

  private String wrapper() {
    // Capitalizes only the first character: "number" gives "Number", "string" gives "String". The
    // type must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
    return Character.toUpperCase(myType.charAt(0)) + myType.substring(1);
  }
}
