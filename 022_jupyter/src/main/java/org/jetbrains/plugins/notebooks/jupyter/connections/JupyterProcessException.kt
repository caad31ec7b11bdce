/*
 * Carries a process's optional exit code, with its stderr text as the exception message.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

class JupyterProcessException(
    val exitCode: Int?,
    stderrData: String
) : RuntimeException(stderrData)
