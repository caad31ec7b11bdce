/*
 * Prepares a Node command line for debugging through environment variables. The ports file path
 * goes into JB_DEBUG_FILE, and a --require of the debug connector is appended to any existing
 * NODE_OPTIONS.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.util.text.SemVer
import java.util.function.UnaryOperator

const val NODE_OPTIONS = "NODE_OPTIONS"
const val JB_DEBUG_FILE = "JB_DEBUG_FILE"

class NodeOptionsVariableDebugConfigurator(private val portsFilePath: String, private val debugConnectorPath: String,
                                           nodeVersion: SemVer) : CommandLineDebugConfigurator {

  /**
   * True for Node 10.7.0 or later; older versions get JB_CLOSE_AUXILIARY_INSPECTOR and a console
   * filter for inspector messages.
   */
  private val mayReopenInspector = nodeVersion.isGreaterOrEqualThan(10, 7, 0)

  override fun afterBaseConfiguring(commandLine: GeneralCommandLine) {
    val envs = commandLine.environment
    envs[JB_DEBUG_FILE] = portsFilePath

    if (!mayReopenInspector) {
      // node doesn't support reopening the inspector
      envs["JB_CLOSE_AUXILIARY_INSPECTOR"] = "true"
    }

    var nodeOptions = envs.get(NODE_OPTIONS) ?: ""
    if (nodeOptions.isNotEmpty()) {
      nodeOptions += " "
    }
    // Paths containing spaces are quoted, with backslashes and quotes escaped; for example, C:\a
    // b\c.js becomes "C:\\a b\\c.js".
    val connectorPath = if (debugConnectorPath.contains(' '))
      "\"" + debugConnectorPath.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" else debugConnectorPath
    nodeOptions += "--require $connectorPath"
    envs.put(NODE_OPTIONS, nodeOptions)
  }

  override fun createMessagesFilter(): UnaryOperator<String?> {
    return if (mayReopenInspector) super.createMessagesFilter() else NodeConsoleInspectorMessagesFilter()
  }
}
