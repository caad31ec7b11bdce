/*
 * Logs a Jupyter failure as a warning and shows its message in an error dialog, except for closed
 * web socket client exceptions, which are ignored.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.Messages
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSockerClientClosedException

class JupyterErrorReporter {
    companion object {
        private val LOG = Logger.getInstance(JupyterErrorReporter::class.java)

        fun displayAndLogError(e: Exception) {
            when(e) {
                is JupyterWebSockerClientClosedException -> return // don't report errors if the socket was closed
                else -> {}
            }
            LOG.warn("Jupyter error", e)
            // invokeLater queues the dialog for the event dispatch thread, so callers on any
            // thread can report errors.
            ApplicationManager.getApplication().invokeLater {
                Messages.showErrorDialog(e.message, "Run Error")
            }
        }
    }
}
