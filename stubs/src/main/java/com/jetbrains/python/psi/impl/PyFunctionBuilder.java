// Stand-in for the IDE's Python plug-in: builds the text of a function (decorators, parameters, doc string types, statements)
// and makes it an element.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFunction;

import java.util.ArrayList;
import java.util.List;

public class PyFunctionBuilder {
  private final String myName;
  private final PsiElement myAnchor;
  private final List<String> myDecorators = new ArrayList<>();
  private final List<String> myParameters = new ArrayList<>();
  private final List<String> myDocStringTypes = new ArrayList<>();
  private final List<String> myStatements = new ArrayList<>();

  public PyFunctionBuilder(String name, PsiElement anchor) {
    myName = name;
    myAnchor = anchor;
  }

  /** Adds @decoratorName('value'), value as a string literal. */
  public PyFunctionBuilder decorate(String decoratorName, String value) {
    myDecorators.add("@" + decoratorName + "(u" + PyElementGenerator.quote(value, '\'') + ")");
    return this;
  }

  public PyFunctionBuilder parameter(String name) {
    myParameters.add(name);
    return this;
  }

  /** Adds the parameter and gives its type in the doc string. */
  public PyFunctionBuilder parameterWithType(String name, String type) {
    myParameters.add(name);
    myDocStringTypes.add(":type " + name + ": " + type);
    return this;
  }

  public PyFunctionBuilder statement(String text) {
    myStatements.add(text);
    return this;
  }

  public PyFunction buildFunction() {
    StringBuilder text = new StringBuilder();
    for (String decorator : myDecorators) text.append(decorator).append('\n');
    text.append("def ").append(myName).append('(').append(String.join(", ", myParameters)).append("):\n");
    if (!myDocStringTypes.isEmpty()) {
      text.append("    \"\"\"\n");
      for (String type : myDocStringTypes) text.append("    ").append(type).append('\n');
      text.append("    \"\"\"\n");
    }
    if (myStatements.isEmpty()) text.append("    pass\n");
    for (String statement : myStatements) text.append("    ").append(statement).append('\n');
    return PyElementGenerator.getInstance(myAnchor.getProject()).createFromText(LanguageLevel.forElement(myAnchor), PyFunction.class,
                                                                                 text.toString().trim());
  }
}
