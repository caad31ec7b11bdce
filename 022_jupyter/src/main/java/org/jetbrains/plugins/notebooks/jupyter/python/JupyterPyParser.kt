/*
 * Python parser that creates a JupyterPyParsingContext for each parse, so parsing goes through the
 * console expression and statement parsers.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.PsiBuilder
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.PyParser
import com.jetbrains.python.parsing.StatementParsing.FUTURE
import com.jetbrains.python.psi.LanguageLevel

/**
 * The same PythonConsoleData is handed to every context this parser creates.
 */
class JupyterPyParser(private val pythonConsoleData: PythonConsoleData) : PyParser() {

  override fun createParsingContext(builder: PsiBuilder, languageLevel: LanguageLevel, futureFlag: FUTURE?): ParsingContext {
    return JupyterPyParsingContext(builder, languageLevel, futureFlag, pythonConsoleData)
  }
}
