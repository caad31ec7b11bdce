/*
 * Supplies the expression parser and a JupyterStatementParsing for notebook Python. The statement
 * parser is built from this context, its future flag, the console data and whether the input
 * starts with an IPython special symbol.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.PsiBuilder
import com.jetbrains.python.console.parsing.PyConsoleParser
import com.jetbrains.python.console.parsing.PyConsoleParsingContext
import com.jetbrains.python.console.parsing.PyConsoleParsingContext.ConsoleExpressionParsing
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.StatementParsing.FUTURE
import com.jetbrains.python.psi.LanguageLevel

/**
 * Like [PyConsoleParsingContext], uses the console expression parser and IPython-aware statement parsing.
 */
class JupyterPyParsingContext(builder: PsiBuilder,
                         languageLevel: LanguageLevel,
                         private val futureFlag: FUTURE?,
                         private val pythonConsoleData: PythonConsoleData) : ParsingContext(builder, languageLevel, futureFlag) {
  /**
   * Computed once, at the builder's position when the context is created. It is true only when
   * IPython is enabled and the input begins with a special symbol.
   */
  private val iPythonStartSymbol: Boolean

  init {
    iPythonStartSymbol = pythonConsoleData.isIPythonEnabled && PyConsoleParser.startsWithIPythonSpecialSymbol(builder)
  }

  /**
   * A new statement parser is built on every call, each with the same start flag and console data.
   */
  override fun getStatementParser(): JupyterStatementParsing {
    return JupyterStatementParsing(this,
                              futureFlag,
                              iPythonStartSymbol,
                              pythonConsoleData)
  }

  override fun getExpressionParser(): ConsoleExpressionParsing {
    return ConsoleExpressionParsing(this)
  }
}
