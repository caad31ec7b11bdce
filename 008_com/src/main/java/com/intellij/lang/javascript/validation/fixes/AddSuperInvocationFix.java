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

/** Calls the super constructor as the first statement of a constructor (passing on the parameters the super constructor takes). */
public class AddSuperInvocationFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSFunction mySuperConstructor;

  public AddSuperInvocationFix(JSFunction constructor, JSFunction superConstructor) {
    super(constructor);
    mySuperConstructor = superConstructor;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.add.super.invocation");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    JSBlockStatement block = ((JSFunction)startElement).getBlock();
    if (block == null) return;
    // One past the block's start is just after its "{", so the call becomes the first statement.
    int offset = block.getTextRange().getStartOffset() + 1;
    // The arguments are the super constructor's parameter names as they are. They need not be
    // names the constructor itself has.
    JSChangeUtil.replaceText(file, offset, offset, "\nsuper(" + parameterNames(mySuperConstructor) + ");");
  }

  /**
   * Joins the names with ", ": "a, b". Empty for a null function or one without parameters.
   */
  static String parameterNames(JSFunction function) {
    StringBuilder names = new StringBuilder();
    if (function != null) {
      for (JSParameterListElement parameter : function.getParameters()) {
        if (names.length() > 0) names.append(", ");
        names.append(parameter.getName());
      }
    }
    return names.toString();
  }
}
