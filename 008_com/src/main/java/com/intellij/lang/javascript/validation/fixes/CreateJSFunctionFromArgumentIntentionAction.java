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

/** Creates the function an argument names, before the statement of the call. */
public class CreateJSFunctionFromArgumentIntentionAction extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myName;

  public CreateJSFunctionFromArgumentIntentionAction(String name, JSExpression qualifier, boolean ecma) {
    super(qualifier);
    myName = name;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.create.function.intention.name", myName);
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.create.function.intention.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // Passing false lets the start element count itself when it is a statement.
    PsiElement statement = PsiTreeUtil.getParentOfType(startElement, JSStatement.class, false);
    // The walk climbs to a statement whose parent is the file or a block. A function declaration
    // fits there, whereas a nested statement such as the body of an unbraced if does not.
    while (statement != null && !(statement.getParent() instanceof PsiFile) && !(statement.getParent() instanceof JSBlockStatement)) {
      statement = PsiTreeUtil.getParentOfType(statement, JSStatement.class, true);
    }
    // With no such statement nothing is inserted.
    if (statement == null) return;
    int offset = statement.getTextRange().getStartOffset();
    // The declaration is inserted right before that statement, followed by a blank line.
    JSChangeUtil.replaceText(file, offset, offset, "function " + myName + "() {\n}\n\n");
  }
}
