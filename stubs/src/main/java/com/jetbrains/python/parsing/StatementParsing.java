// Stand-in for the IDE's Python plug-in: parses one statement (at the builder's position) of a parse.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;

public class StatementParsing {
  /** The "from __future__" imports a module may have. */
  public enum FUTURE { ABSOLUTE_IMPORT, DIVISION, GENERATORS, NESTED_SCOPES, WITH_STATEMENT, PRINT_FUNCTION }

  protected final ParsingContext myContext;
  protected final PsiBuilder myBuilder;
  protected final FUTURE myFutureFlag;

  public StatementParsing(ParsingContext context, FUTURE futureFlag) {
    myContext = context;
    myBuilder = context.getBuilder();
    myFutureFlag = futureFlag;
  }

  public void parseStatement() { myContext.myParser.parseStatement(); }
}
