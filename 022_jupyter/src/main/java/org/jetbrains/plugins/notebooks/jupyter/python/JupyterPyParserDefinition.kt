/*
 * Parser definition for notebook Python, combining the console lexer, a Jupyter parser and the
 * Jupyter Python file node type.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonParserDefinition
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.console.parsing.PythonConsoleLexer

class JupyterPyParserDefinition : PythonParserDefinition() {
  override fun createLexer(project: Project?): PythonConsoleLexer {
    return PythonConsoleLexer()
  }

  override fun createParser(project: Project?): JupyterPyParser {
    // Each parser gets its own PythonConsoleData with IPython enabled, so IPython special commands
    // are parsed instead of rejected.
    val pythonConsoleData = PythonConsoleData()
    pythonConsoleData.isIPythonEnabled = true
    return JupyterPyParser(pythonConsoleData)
  }

  override fun getFileNodeType(): JupyterPyFileElementType {
    return JupyterPyFileElementType
  }
}
