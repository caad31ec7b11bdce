/*
 * Wraps an error output's JSON and reads ename, evalue and traceback eagerly in the constructor,
 * so a missing or wrongly typed field fails right there. fromMessage builds one from a kernel
 * message's content after calling setOutputType with that message.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal class JupyterErrorOutput(output: JupyterOutput) : JupyterOutputBase(output.json) {
  val ename: String = json["ename"].asString
  val evalue: String = json["evalue"].asString
  val traceback: List<String> = json.getAsJsonArray("traceback").map { it.asString }

  companion object {
    fun fromMessage(message: JupyterMessage): JupyterErrorOutput {
      val output = JupyterOutputBase(message.messageContent)
      output.setOutputType(message)
      return JupyterErrorOutput(output)
    }
  }
}
