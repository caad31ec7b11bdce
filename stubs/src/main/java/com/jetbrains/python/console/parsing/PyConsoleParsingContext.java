// Stand-in for the IDE's Python plug-in: the parsing context of the Python console's input: a statement that starts with an IPython
// command mark (when IPython is on and the input starts with one) is parsed as the command, up to its line's end.
package com.jetbrains.python.console.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.PythonParser;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class PyConsoleParsingContext extends ParsingContext {
  private final PythonConsoleData myPythonConsoleData;
  private final boolean myStartsWithIPythonSymbol;
  private final StatementParsing.FUTURE myFutureFlag;

  public PyConsoleParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag,
                                 PythonConsoleData pythonConsoleData, boolean startsWithIPythonSymbol) {
    super(builder, languageLevel, futureFlag);
    myFutureFlag = futureFlag;
    myPythonConsoleData = pythonConsoleData;
    myStartsWithIPythonSymbol = startsWithIPythonSymbol;
  }

  @Override
  public StatementParsing getStatementParser() {
    return new ConsoleStatementParsing(this, myFutureFlag, myStartsWithIPythonSymbol, myPythonConsoleData);
  }

  @Override
  public ExpressionParsing getExpressionParser() { return new ConsoleExpressionParsing(this); }

  public static class ConsoleStatementParsing extends StatementParsing {
    private final boolean myStartsWithIPythonSymbol;
    private final PythonConsoleData myPythonConsoleData;

    public ConsoleStatementParsing(ParsingContext context, StatementParsing.FUTURE futureFlag, boolean startsWithIPythonSymbol,
                                   PythonConsoleData pythonConsoleData) {
      super(context, futureFlag);
      myStartsWithIPythonSymbol = startsWithIPythonSymbol;
      myPythonConsoleData = pythonConsoleData;
    }

    @Override
    public void parseStatement() {
      if (myPythonConsoleData.isIPythonEnabled() && shouldParseIPythonCommand()) parseIPythonCommand();
      else super.parseStatement();
    }

    /** Whether the statement at the builder is an IPython command. */
    protected boolean shouldParseIPythonCommand() {
      return myStartsWithIPythonSymbol && PyConsoleParser.startsWithIPythonSpecialSymbol(myBuilder);
    }

    /** Whether the command goes on at the builder's token: up to the end of its line. */
    protected boolean continueParseIPythonCommand() {
      return !myBuilder.eof() && !PythonParser.startsLogicalLine(myBuilder);
    }

    private void parseIPythonCommand() {
      PsiBuilder.Marker command = myBuilder.mark();
      do {
        myBuilder.advanceLexer();
      }
      while (continueParseIPythonCommand());
      command.done(PyConsoleParser.IPYTHON_COMMAND);
    }
  }

  public static class ConsoleExpressionParsing extends ExpressionParsing {
    public ConsoleExpressionParsing(ParsingContext context) { super(context); }
  }
}
