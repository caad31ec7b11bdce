package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The signature of a JavaScript function as a change of signature starts from it.
 */
public final class JSMethodDescriptor {
  private JSMethodDescriptor() { }

  /** The function's parameters as they are, each at its own (old) index; a new list one may add to. */
  @NotNull
  public static List<JSParameterInfo> getParameters(@NotNull JSFunction function) {
    List<JSParameterInfo> result = new ArrayList<>();
    JSParameterListElement[] parameters = function.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      JSParameterListElement parameter = parameters[i];
      JSDestructuringContainer pattern = PsiTreeUtil.getChildOfType(parameter, JSDestructuringContainer.class);
      // An unnamed parameter takes its destructuring pattern's text ("{a, b}"), or else its whole
      // text.
      String name = parameter.getName() != null ? parameter.getName() : pattern != null ? pattern.getText() : parameter.getText();
      JSTypeDeclaration type = parameter.getTypeElement();
      JSExpression initializer = parameter instanceof JSInitializerOwner ? ((JSInitializerOwner)parameter).getInitializer() : null;
      // The call value is "" because existing parameters already have their arguments at the
      // calls.
      result.add(new JSParameterInfo(name, type != null ? type.getText() : "", initializer != null ? initializer.getText() : "", "", i,
                                     parameter.isRest(), initializer == null && parameter.isOptional()));
    }
    return result;
  }
}
