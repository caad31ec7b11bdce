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

/** Adds a constructor to a class that calls the super constructor with the parameters it takes. */
public class AddConstructorAndSuperInvocationFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSFunction mySuperConstructor;

  public AddConstructorAndSuperInvocationFix(JSClass aClass, JSFunction superConstructor) {
    super(aClass);
    mySuperConstructor = superConstructor;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.add.constructor.and.super.invocation");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    PsiElement lBrace = null;
    // The first direct child whose text is "{" is taken as the class body's brace. A class without
    // one gets nothing.
    for (PsiElement child = startElement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getText().equals("{")) { lBrace = child; break; }
    }
    if (lBrace == null) return;
    // The super constructor's parameter list is copied as written, types and defaults included.
    // Without a super constructor, the new one takes "()".
    String parameters = mySuperConstructor != null && mySuperConstructor.getParameterList() != null ? mySuperConstructor.getParameterList().getText() : "()";
    // In ActionScript a constructor is a public function named after the class. Elsewhere it is
    // written with the "constructor" keyword.
    String header = com.intellij.lang.javascript.DialectDetector.isActionScript(startElement) ? "public function " + ((JSClass)startElement).getName() : "constructor";
    int offset = lBrace.getTextRange().getEndOffset();
    // Inserted right after the brace, so the constructor becomes the first member. For example, a
    // super constructor "(a, b)" gives "(a, b) {\nsuper(a, b);\n}".
    JSChangeUtil.replaceText(file, offset, offset, "\n" + header + parameters + " {\nsuper(" + AddSuperInvocationFix.parameterNames(mySuperConstructor) + ");\n}\n");
  }
}
