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

/** Changes the signature of a function to fit a call: one parameter per argument (keeping the existing ones), the given parameter types and return type. */
public class JSChangeSignatureFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final JSArgumentList myArgumentList;

  public JSChangeSignatureFix(JSFunction function, JSArgumentList argumentList, boolean fromUsage) {
    super(function);
    myArgumentList = argumentList;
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
    JSFunction function = (JSFunction)startElement;
    JSParameterListElement[] parameters = function.getParameters();
    int count = myArgumentList != null ? myArgumentList.getArguments().length : parameters.length;
    if (myKeepParameters) count = Math.max(count, parameters.length);
    StringBuilder text = new StringBuilder("(");
    for (int i = 0; i < count; i++) {
      if (i > 0) text.append(", ");
      String name = i < parameters.length ? parameters[i].getName() : "arg" + i;
      text.append(name);
      String type = myParameterTypes.containsKey(name) ? myParameterTypes.get(name)
                    : i < parameters.length && parameters[i].getTypeElement() != null ? parameters[i].getTypeElement().getText() : null;
      if (type != null) text.append(": ").append(type);
    }
    text.append(")");
    if (myReturnType != null) new JSChangeTypeFix(function, myReturnType, "javascript.fix.set.method.return.type").invoke(project, file, editor, function, function);
    function = (JSFunction)getStartElement();
    if (function.getParameterList() != null) {
      JSChangeUtil.replaceText(file, function.getParameterList().getTextRange().getStartOffset(), function.getParameterList().getTextRange().getEndOffset(), text.toString());
    }
  }

  private String myReturnType;
  private boolean myKeepParameters;
  private java.util.Map<String, String> myParameterTypes = java.util.Collections.emptyMap();

  public JSChangeSignatureFix(JSFunction function, JSArgumentList argumentList, boolean fromUsage, boolean keepParameters) {
    this(function, argumentList, fromUsage);
    myKeepParameters = keepParameters;
  }

  public void setReturnType(String returnType) {
    myReturnType = returnType;
  }

  public void setParameterTypes(java.util.Map<String, String> parameterTypes) {
    myParameterTypes = parameterTypes;
  }
}
