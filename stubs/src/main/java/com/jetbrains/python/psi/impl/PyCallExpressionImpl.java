// Stand-in for the IDE's Python plug-in: a call; its helpers serve decorators (calls too).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyQualifiedExpression;

import java.util.Arrays;

public class PyCallExpressionImpl extends PyExpressionImpl implements PyCallExpression {
  public PyCallExpressionImpl(ASTNode node) { super(node); }

  @Override public PyExpression getCallee() { return childOf(PyExpression.class); }
  @Override public PyArgumentList getArgumentList() { return childOf(PyArgumentList.class); }
  @Override public PyExpression[] getArguments() { return arguments(this); }
  @Override public boolean isCalleeText(String... nameCandidates) { return isCalleeText(this, nameCandidates); }
  @Override public <T extends PsiElement> T getArgument(int index, Class<T> argClass) { return argument(this, index, null, argClass); }
  @Override public <T extends PsiElement> T getArgument(int index, String keyword, Class<T> argClass) { return argument(this, index, keyword, argClass); }

  static PyExpression[] arguments(PyCallExpression call) {
    PyArgumentList list = call.getArgumentList();
    return list == null ? PyExpression.EMPTY_ARRAY : list.getArguments();
  }

  static boolean isCalleeText(PyCallExpression call, String... nameCandidates) {
    PyExpression callee = call.getCallee();
    return callee instanceof PyQualifiedExpression && Arrays.asList(nameCandidates).contains(((PyQualifiedExpression)callee).getReferencedName());
  }

  /** The value of the keyword argument, else the positional argument at the index (positions count positional arguments only). */
  static <T extends PsiElement> T argument(PyCallExpression call, int index, String keyword, Class<T> argClass) {
    PyArgumentList list = call.getArgumentList();
    if (list == null) return null;
    if (keyword != null) {
      PyKeywordArgument argument = list.getKeywordArgument(keyword);
      if (argument != null) return argClass.isInstance(argument.getValueExpression()) ? argClass.cast(argument.getValueExpression()) : null;
    }
    if (index < 0) return null;
    int position = 0;
    for (PyExpression argument : list.getArguments()) {
      if (argument instanceof PyKeywordArgument) continue;
      if (position++ == index) return argClass.isInstance(argument) ? argClass.cast(argument) : null;
    }
    return null;
  }
}
