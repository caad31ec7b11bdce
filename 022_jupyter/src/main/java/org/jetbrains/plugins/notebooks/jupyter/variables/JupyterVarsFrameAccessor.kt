/*
 * Feeds the Python debugger's variables view from a Jupyter kernel. Each request becomes a short
 * Python script marked "# pydev_util_command" that calls pydev_jupyter_vars. The script is run
 * through the inherited executeCommand or executeCommands, and the returned text is parsed into
 * PyDebugValue objects, child lists or array chunks. The helpersInPath flag makes frame loads also
 * send helper setup and the values policy until one load succeeds.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyDebugValueExecutionService
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PyReferrersLoader
import com.jetbrains.python.debugger.containerview.PyViewNumericContainerAction
import com.jetbrains.python.debugger.pydev.GetVariableCommand
import com.jetbrains.python.debugger.settings.PyDebuggerSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugProcess
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import java.lang.invoke.MethodHandles

class JupyterVarsFrameAccessor(
  project: Project,
  jupyterFile: JupyterVirtualFile
) :
  JupyterVarsFrameExecutor(project, jupyterFile),
  PyFrameAccessor {

  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * Sent last in every loadFrame batch; its output is parsed into the frame's top-level
     * variables.
     */
    val JUPYTER_VARS_LOAD_FRAME = """# pydev_util_command

import pydev_jupyter_vars
pydev_jupyter_vars.get_frame()
"""

    /**
     * All requested names go into one command, joined by __pydev_val__; for composed names x and y
     * the argument is "x__pydev_val__y".
     */
    private fun buildLoadFullValueCommand(pyAsyncValues: MutableList<PyFrameAccessor.PyAsyncValue<String>>): String {
      val evaluationExpressions = pyAsyncValues.map { GetVariableCommand.composeName(it.debugValue) }
      val values = evaluationExpressions.joinToString("__pydev_val__")
      return """# pydev_util_command

pydev_jupyter_vars.load_full_value("$values")"""
    }

    /**
     * The policy value's text is inserted as the member name of pydevd's ValuesPolicy enum, so the
     * kernel-side setting follows the IDE's current choice.
     */
    private fun buildUpdatePolicyCommand(): String {
      val policy = PyDebuggerSettings.getInstance().valuesPolicy
      return """# pydev_util_command

import _pydevd_bundle.pydevd_xml
_pydevd_bundle.pydevd_xml.LOAD_VALUES_POLICY = _pydevd_bundle.pydevd_constants.ValuesPolicy.$policy
"""
    }

    private fun buildLoadVariableCommand(fullVarName: String): String {
      return """# pydev_util_command

pydev_jupyter_vars.get_variable("$fullVarName")
"""
    }

    private fun buildGetArrayCommand(text: String): String {
      return """# pydev_util_command

pydev_jupyter_vars.get_array("$text")
"""
    }

    private fun buildEvaluateCommand(expression: String): String {
      // Escaping keeps the expression inside the double-quoted Python literal; for example a"b
      // becomes a\"b.
      val escaped = StringUtil.escapeStringCharacters(expression)
      return """# pydev_util_command

pydev_jupyter_vars.evaluate("$escaped")
"""
    }

    /**
     * Tab-separated fields in this order: row offset, column offset, row count, column count,
     * format, name. With values 0, 0, 10, 5 and %.3f the result is "0\t0\t10\t5\t%.3f\t" followed
     * by the name. A null format is written as null.
     */
    private fun buildVariableText(
      variable: PyDebugValue,
      rowOffset: Int,
      colOffset: Int,
      rows: Int,
      cols: Int,
      format: String?
    ): String {
      val sb = StringBuilder()
      sb.append(rowOffset).append("\t")
      sb.append(colOffset).append("\t")
      sb.append(rows).append("\t")
      sb.append(cols).append("\t")
      sb.append(format).append("\t")
      sb.append(GetVariableCommand.composeName(variable))
      return sb.toString()
    }
  }

  /**
   * Stays false until a frame load yields a parsed result; while it is false, loadFrame prepends
   * the helper and policy commands.
   */
  private var helpersInPath = false

  override fun evaluate(expression: String?, execute: Boolean, doTrunc: Boolean): PyDebugValue {
    expression ?: throw Exception("Expression is empty")
    val jupyterVarsEvaluateCmd = buildEvaluateCommand(expression)
    val output = executeCommand(jupyterVarsEvaluateCmd)
    return parseVar(output, this)
  }

  /**
   * Because this method is synchronized, concurrent loads run one at a time, and each load sees
   * the helpersInPath value left by the previous one.
   */
  @Synchronized
  override fun loadFrame(): XValueChildrenList? {
    val cmds = mutableListOf<String>()

    if(!helpersInPath) {
      cmds.add(JupyterDebugProcess.createHelpersCommand())
      cmds.add(buildUpdatePolicyCommand())
    }

    cmds.add(JUPYTER_VARS_LOAD_FRAME)

    val output = executeCommands(cmds)
    // A failed batch (the executor then returns empty output) gives no variables, so the helpers
    // are sent again next time.
    return parseFrameVars(output, null, this)?.also { helpersInPath = true }
  }

  override fun loadVariable(variable: PyDebugValue?): XValueChildrenList? {
    // A null variable has no children, so no kernel call is made.
    variable ?: return XValueChildrenList()

    val fullVarName = GetVariableCommand.composeName(variable)
    val cmd = buildLoadVariableCommand(fullVarName)

    val output = executeCommand(cmd)
    // Empty output counts as a failure and is raised with the variable's name.
    if(output.isEmpty()) {
      throw JupyterExecutionException("Failed to load variable: ${variable.name}")
    }

    return parseFrameVars(output, variable, this)
  }

  override fun changeVariable(variable: PyDebugValue?, expression: String?) {}

  override fun getReferrersLoader(): PyReferrersLoader? {return null}

  override fun getArrayItems(variable: PyDebugValue?, rowOffset: Int, colOffset: Int, rows: Int, cols: Int,
                             format: String?): ArrayChunk {
    variable ?: throw Exception("Array is null")

    val text = buildVariableText(variable, rowOffset, colOffset, rows, cols, format)
    val cmd = buildGetArrayCommand(text)
    val output = executeCommand(cmd)
    return parseArrayChunk(output, variable.name, this)
  }


  override fun showNumericContainer(value: PyDebugValue) {
    PyViewNumericContainerAction.showNumericViewer(project, value)
  }

  /**
   * Sends the current values policy again on its own, outside any frame load.
   */
  fun updateLoadingPolicy() {
    executeCommand(buildUpdatePolicyCommand())
  }

  override fun loadAsyncVariablesValues(pyAsyncValues: MutableList<PyFrameAccessor.PyAsyncValue<String>>) {
    // The work is handed to the project's PyDebugValueExecutionService as a task for this
    // accessor, and its output fills in the given async values.
    PyDebugValueExecutionService.getInstance(project).submitTask(this) {
      val cmd = buildLoadFullValueCommand(pyAsyncValues)
      val output = executeCommand(cmd)
      parseAsyncValues(output, pyAsyncValues, this)
    }
  }

  override fun getSourcePositionForName(name: String?, parentType: String?): XSourcePosition? = null

  override fun getSourcePositionForType(type: String?): XSourcePosition? = null
}
