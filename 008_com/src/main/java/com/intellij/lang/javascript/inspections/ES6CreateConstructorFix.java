package com.intellij.lang.javascript.inspections;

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

/** Adds to a class a constructor taking as many parameters as the call passes. */
public class ES6CreateConstructorFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSArgumentList myArguments;

  public ES6CreateConstructorFix(JSCallExpression call, JSClass aClass) {
    super(aClass);
    // Captured when the fix is made and may be null; it is then read as no arguments.
    myArguments = call.getArgumentList();
  }

  @Override
  public String getText() {
    // The start element is the class passed to super.
    return JSBundle.message("javascript.fix.create.constructor", ((JSClass)getStartElement()).getName());
  }

  @Override
  public String getFamilyName() {
    // The family name equals the text, so it includes the class name.
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    generateConstructor((JSClass)startElement, myArguments, editor);
  }

  /** Adds to the class a constructor with one parameter per argument (named as the argument where it is a plain name). */
  public static void generateConstructor(JSClass aClass, JSArgumentList arguments, Editor editor) {
    PsiElement lBrace = null;
    // Only direct children are searched, and the first "{" opens the class body. Without one,
    // nothing is added.
    for (PsiElement child = aClass.getFirstChild(); child != null && lBrace == null; child = child.getNextSibling()) {
      if (child.getText().equals("{")) lBrace = child;
    }
    if (lBrace == null) return;
    StringBuilder parameters = new StringBuilder();
    // With no argument list the constructor gets no parameters: "constructor()".
    JSExpression[] values = arguments == null ? JSExpression.EMPTY_ARRAY : arguments.getArguments();
    for (int i = 0; i < values.length; i++) {
      // An unqualified name keeps that name, and any other argument is named by its position. For
      // example, new A(x, 1, o.y) gives "x, arg1, arg2", and the same name passed twice appears
      // twice.
      parameters.append(i > 0 ? ", " : "").append(values[i] instanceof JSReferenceExpression && ((JSReferenceExpression)values[i]).getQualifier() == null
                                                  ? ((JSReferenceExpression)values[i]).getReferenceName() : "arg" + i);
    }
    int offset = lBrace.getTextRange().getEndOffset();
    // Inserted right after the brace, so the constructor becomes the first member.
    JSChangeUtil.replaceText(aClass.getContainingFile(), offset, offset, "\nconstructor(" + parameters + ") {\n}\n");
  }
}
