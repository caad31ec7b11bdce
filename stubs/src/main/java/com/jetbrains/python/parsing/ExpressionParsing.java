// Stand-in for the IDE's Python plug-in: the expression parser of a parse (the statements' parser parses the expressions).
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;

/**
 * No parse methods in this stub, unlike the plug-in's class.
 */
public class ExpressionParsing {
  protected final ParsingContext myContext;
  protected final PsiBuilder myBuilder;

  public ExpressionParsing(ParsingContext context) {
    myContext = context;
    myBuilder = context.getBuilder();
  }
}
