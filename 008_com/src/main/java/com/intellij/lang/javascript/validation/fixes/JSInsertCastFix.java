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

/** Casts the expression to the expected type: "x as T" in TypeScript, "T(x)" elsewhere. */
public class JSInsertCastFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Inserted verbatim into the source, so it must be type text that is valid in the file's
   * dialect.
   */
  private final String myType;

  public JSInsertCastFix(String type, JSExpression expression) {
    super(expression);
    myType = type;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.insert.cast", myType);
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.insert.cast.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    String text = startElement.getText();
    // TypeScript gets the parenthesized "as" form so the cast covers the whole expression wherever
    // it sits. With type "number", "a + b" becomes "(a + b as number)"; in other dialects it
    // becomes "number(a + b)".
    JSChangeUtil.replaceText(file, startElement.getTextRange().getStartOffset(), startElement.getTextRange().getEndOffset(),
            com.intellij.lang.javascript.DialectDetector.isTypeScript(startElement) ? "(" + text + " as " + myType + ")" : myType + "(" + text + ")");
  }
}
