package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterMessageResultWaiter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterErrorOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Waits for the result of a command in the Jupyter cell and collects its text output.
 *
 */
class JupyterVarsResultWaiter(project: Project, cell: JupyterCell, command: String?) : JupyterMessageResultWaiter(project, cell, command) {
  /**
   * This variable is used to store text presentation of an Output of the cell execution
   */
  private val resultOutput: StringBuilder = StringBuilder()

  /**
   * Only stream and error messages add text; other message types are dropped.
   */
  override fun onMessageOutput(message: JupyterMessage) {
    if (message.header.messageType == JupyterMessageType.STREAM || message.header.messageType == JupyterMessageType.ERROR) {
      val out = JupyterOutputsBase.fromMessage(message)

      // Each line set gets a trailing newline, so two stream chunks ["a","b"] and ["c"] give
      // "a\nb\nc\n".
      val text = when (out) {
        is JupyterStreamOutput -> out.text.joinToString("\n", postfix = "\n")
        is JupyterErrorOutput -> out.traceback.joinToString("\n", postfix = "\n")
        else -> ""
      }
      resultOutput.append(text)
    }
  }

  /**
   * Passes true as the fourth argument and returns whatever was gathered, even after a timeout;
   * output accumulates across repeated calls on one waiter. The cell only lends its kernel, so its
   * outputs are left as they are.
   */
  fun executeAndGetOutput(ignoreOutput: Boolean = true, cleanOutput: Boolean = false, logTimeoutError: Boolean = true): String {
    executeAndWait(ignoreOutput, cleanOutput, logTimeoutError, true)
    return resultOutput.toString();
  }
}
