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

/** Gives a function the parameters of the function it delegates to, and passes them on in the delegating call. */
public class JSChangeSignatureWithDelegationUpdateFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSFunction myDelegationFunction;
  private final JSCallExpression myCall;

  public JSChangeSignatureWithDelegationUpdateFix(JSFunction function, JSFunction delegationFunction, JSCallExpression call) {
    super(function);
    myDelegationFunction = delegationFunction;
    myCall = call;
  }

  @Override
  public String getText() {
    return JSBundle.message("javascript.fix.change.signature", ((JSFunction)getStartElement()).getName());
  }

  @Override
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.change.signature.family");
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The call's arguments are replaced by the delegate's parameter names. A delegate "(a, b)"
    // makes the call pass "(a, b)".
    JSArgumentList arguments = myCall.getArgumentList();
    if (arguments != null) {
      JSChangeUtil.replaceText(file, arguments.getTextRange().getStartOffset(), arguments.getTextRange().getEndOffset(),
              "(" + AddSuperInvocationFix.parameterNames(myDelegationFunction) + ")");
    }
    // The parameter list is looked up only after the call edit, so its range reflects that edit.
    JSParameterList parameters = ((JSFunction)getStartElement()).getParameterList();
    // The delegate's whole parameter list text is copied, types and defaults included. If either
    // list is missing, only the call changes.
    if (parameters != null && myDelegationFunction.getParameterList() != null) {
      JSChangeUtil.replaceText(file, parameters.getTextRange().getStartOffset(), parameters.getTextRange().getEndOffset(), myDelegationFunction.getParameterList().getText());
    }
  }
}
