/*
 * Console statement parser adjusted for notebook cells. It looks for IPython commands at each
 * statement, and it ends a command at a statement break.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.console.parsing.PyConsoleParser
import com.jetbrains.python.console.parsing.PyConsoleParsingContext.ConsoleStatementParsing
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.StatementParsing.FUTURE

class JupyterStatementParsing(context: ParsingContext,
                              futureFlag: FUTURE?,
                              startsWithIPythonSymbol: Boolean,
                              pythonConsoleData: PythonConsoleData) : ConsoleStatementParsing(context,
                                                                                          futureFlag,
                                                                                          startsWithIPythonSymbol,
                                                                                          pythonConsoleData) {

  /**
   * Checks the builder's current position each time, instead of the flag taken when parsing began.
   * This way a command later in a cell is still recognised.
   */
  override fun shouldParseIPythonCommand(): Boolean {
    return PyConsoleParser.startsWithIPythonSpecialSymbol(myBuilder)
  }

  override fun continueParseIPythonCommand(): Boolean {
    if (!super.continueParseIPythonCommand()) {
      return false
    }
    // Once the base check passes, a statement break ends the command. The break is consumed so the
    // next statement starts after it, and false stops the command here.
    if (myBuilder.tokenType == PyTokenTypes.STATEMENT_BREAK) {
      myBuilder.advanceLexer()
      return false
    }
    return true
  }
}
