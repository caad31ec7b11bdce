// Stand-in for the IDE's Python plug-in: a call.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.FunctionParameter;

public interface PyCallExpression extends PyExpression {
  PyExpression getCallee();

  PyArgumentList getArgumentList();

  PyExpression[] getArguments();

  /** Whether the callee is a name (or attribute) whose last name is one of these. */
  boolean isCalleeText(String... nameCandidates);

  /** The positional argument at the index, when of the class; else null. */
  <T extends PsiElement> T getArgument(int index, Class<T> argClass);

  /** The value of the argument passed as the keyword, else the positional one at the index; null when none or not of the class. */
  <T extends PsiElement> T getArgument(int index, String keyword, Class<T> argClass);

  /** The argument for the parameter: by its name as a keyword, else at its position. */
  default <T extends PsiElement> T getArgument(FunctionParameter parameter, Class<T> argClass) {
    return getArgument(parameter.getPosition(), parameter.getName(), argClass);
  }
}
