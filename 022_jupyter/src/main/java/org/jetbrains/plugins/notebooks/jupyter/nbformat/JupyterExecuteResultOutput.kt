/*
 * Extends display-data output with an execution count. fromMessage first builds the display-data
 * form of the message, then copies execution_count from the message content into its JSON before
 * wrapping, because the constructor reads that field at once.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal class JupyterExecuteResultOutput(output: JupyterOutput) : JupyterDisplayDataOutput(output) {
  val executionCount: Int = json["execution_count"].asInt

  companion object {
    fun fromMessage(message: JupyterMessage): JupyterExecuteResultOutput {
      val output = JupyterDisplayDataOutput.fromMessage(message)
      output.json.add("execution_count", message.messageContent["execution_count"])
      return JupyterExecuteResultOutput(output)
    }
  }
}
