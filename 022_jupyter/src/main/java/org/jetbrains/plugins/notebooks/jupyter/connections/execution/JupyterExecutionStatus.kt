/*
 * Lists the execution outcomes the kernel reports, each with its protocol string.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

internal enum class JupyterExecutionStatus(value: String) {
    OK("ok"),
    ERROR("error"),
    ABORTED("aborted")
}
