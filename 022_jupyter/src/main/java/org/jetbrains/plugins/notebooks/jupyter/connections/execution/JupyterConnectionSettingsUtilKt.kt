/*
 * Decides whether a notebook's Jupyter connection points at a remote server, and finds the server
 * object for a file. Both start from connection parameters guessed for the file. A managed server
 * whose URL is still the text "undefined" is resolved through the current server execution
 * instead. Whether a server is local is judged only from its URL text.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

fun isRemoteJupyterServerSettings(
        project: Project,
        virtualFile: VirtualFile?
): Boolean {
    // A runtime registered for the file decides first, through the visitor; the guessed-parameter
    // fallback runs only when the file is null, no runtime exists, or the visitor result is null.
    return virtualFile
            ?.let { JupyterRuntimeService.getInstance(project).getRuntime(it) }
            ?.accept(object : JupyterNotebookRuntimeSettings.Visitor<Boolean> {
                override fun visit(settings: JupyterNotebookOfflineSettings) =
                        !settings.connectionParameters.isLocal()

                override fun visit(settings: JupyterNotebookSessionSettings) =
                        !settings.session.jupyterServer.connectionParameters.isLocal()

                // A managed server session counts as not remote here, whatever its URL.
                override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) =
                        false
            })
            ?: run {
                val guessedConnectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, virtualFile)
                // A managed placeholder counts as not remote; otherwise the server is remote when
                // its URL names neither loopback host.
                !isManagedServerParameters(guessedConnectionParameters) && !guessedConnectionParameters.isLocal()
            }
}

fun getJupyterServer(project: Project, virtualFile: VirtualFile?): JupyterServer? {
    val guessedConnectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, virtualFile)
    // A managed placeholder is swapped for the parameters of the running server, and any other
    // parameters are used as they are.
    val effectiveConnectionParameters =
            if (isManagedServerParameters(guessedConnectionParameters))
                getManagedServerEffectiveConnectionParameters(project)
            else guessedConnectionParameters
    // Null when the managed server has not started, so callers must handle having no server.
    return effectiveConnectionParameters?.let { JupyterServers.getInstance().getServer(it) }
}

private fun isManagedServerParameters(guessedConnectionParameters: JupyterConnectionParameters) =
        guessedConnectionParameters.managed && guessedConnectionParameters.urlString == "undefined"

private fun getManagedServerEffectiveConnectionParameters(project: Project) = JupyterServerService
        .getInstance(project)
        .currentExecution
        ?.state
        ?.accept(object : JupyterServerState.Visitor<JupyterConnectionParameters?> {
            override fun visit(state: JupyterServerStopped) = null
            override fun visit(state: JupyterServerStarting) = null
            override fun visit(state: JupyterServerStarted) = state.connectionParameters
            override fun visit(state: JupyterServerFinished) = null
        })

fun JupyterConnectionParameters.isLocal() =
        listOf("localhost", "127.0.0.1").any(urlString::contains)
