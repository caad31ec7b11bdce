/*
 * Sends variable-inspection commands to a notebook's kernel and turns the text replies into
 * debugger values. Both execute methods route through the project's JupyterVarsCommandExecutor,
 * with the notebook's first cell as context, and return the raw reply. The parse methods then hand
 * such a reply to ProtocolParser to build a children list, one value, an array chunk, or results
 * for async callbacks.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PyFrameAccessor.PyAsyncValue
import com.jetbrains.python.debugger.pydev.ProtocolParser
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import java.lang.invoke.MethodHandles

open class JupyterVarsFrameExecutor(
  val project: Project,
  val jupyterFile: JupyterVirtualFile,
) {
  private val commandExecutor: JupyterVarsCommandExecutor = JupyterVarsCommandExecutor.getInstance(project)

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  fun executeCommands(commands: List<String>): String {
    // The cell is looked up on every call, so a notebook without cells throws before anything is
    // sent.
    return commandExecutor.executeCommands(project, commands, findAnyCell(jupyterFile, project))
  }

  fun executeCommand(command: String): String {
    return commandExecutor.executeCommands(project, listOf(command), findAnyCell(jupyterFile, project))
  }

  /**
   * Yields null, not an exception, both for an empty reply and for one the parser rejects.
   */
  fun parseFrameVars(result: String, parentValue: PyDebugValue?, frameAccessor: PyFrameAccessor): XValueChildrenList? {
    if (result.isEmpty()) {
      LOG.warn("Failed to load Jupyter variables: result is empty")
      return null
    }
    return try {
      val values = ProtocolParser.parseValues(result, frameAccessor)
      val variables = XValueChildrenList(values.size)
      values.forEach {
        // Only children of an expanded value get a parent; when parentValue is null, the parsed
        // values are left as they are.
        parentValue?.let { value -> it.parent = value }
        it.frameAccessor = frameAccessor
        variables.add(it.name, it)
      }
      variables
    }
    catch (e: Exception) {
      LOG.warn("Failed to load Jupyter variables: $result")
      null
    }
  }

  /**
   * An empty reply raises JupyterExecutionException, while a reply the parser rejects raises a
   * plain Exception holding the raw text.
   */
  fun parseVar(result: String, frameAccessor: PyFrameAccessor): PyDebugValue {
    if (result.isEmpty()) {
      throw JupyterExecutionException("Failed to evaluate expression: $result")
    }
    return try {
      ProtocolParser.parseValue(result, frameAccessor)
    }
    catch (e: Exception) {
      throw Exception("Failed to evaluate expression: $result")
    }
  }

  fun parseArrayChunk(result: String, varName: String, frameAccessor: PyFrameAccessor): ArrayChunk {
    if (result.isEmpty()) {
      throw JupyterExecutionException("Failed to load variable: $varName")
    }
    return try {
      ProtocolParser.parseArrayValues(result, frameAccessor)
    }
    catch (e: Exception) {
      throw Exception("Failed to load array: $result")
    }
  }

  fun parseAsyncValues(result: String, vars: List<PyAsyncValue<String>>, frameAccessor: PyFrameAccessor) {
    try {
      val resultVars = ProtocolParser.parseValues(result, frameAccessor)
      // Results pair with vars by position, so value 0 completes vars[0]; any failure reports the
      // raw reply as an error to every callback.
      resultVars.indices.forEach { i ->
        val resultValue = resultVars[i]
        val callback = vars[i].callback
        callback.ok(resultValue.value)
      }
    }
    catch (e: Exception) {
      vars.forEach { v -> v.callback.error(PyDebuggerException(result)) }
    }
  }
}
