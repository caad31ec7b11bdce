/*
 * Writes the kernel state into the presentation of the event it was built with, one visit per kind
 * of runtime settings. Offline settings show the offline spec's display name, and the button is
 * enabled only when the server lookup yields specs. A plain session shows its kernel's display
 * name with the icon of the kernel client's current execution state. Managed-server settings are
 * passed on to a visitor of the server execution's state. That visitor receives this closure and
 * the settings, so it can reach the two internal presentation helpers.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession

/**
 * Visitor representing updating of actions state depending on the kernel state.
 */
class JupyterKernelManagementActionUpdateClosure internal constructor(
    private val action: JupyterKernelManagementAction,
    private val project: Project,
    private val virtualFile: VirtualFile?,
    private val e: AnActionEvent
) : JupyterNotebookRuntimeSettings.Visitor<Unit> {
    override fun visit(settings: JupyterNotebookOfflineSettings) {
        val kernelSpecs = action.getKernelSpecsForCurrentConnectionParameters(project, virtualFile)
        // For example, no server found or a server listing zero specs both leave the button
        // disabled.
        e.presentation.isEnabled = !kernelSpecs.isNullOrEmpty()
        e.presentation.text = settings.kernelSpec.displayName
        e.presentation.icon = serverNotConnected
    }

    override fun visit(settings: JupyterNotebookSessionSettings) {
        updatePresentationUsingSessionParameters(settings.session)
    }

    override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        // What gets shown depends on the managed server's execution state, so that state's visitor
        // decides which helper applies.
        settings.jupyterServerExecution.state.accept(JupyterKernelManagementActionUpdateVisitClosure1x1(this, settings))
    }

    internal fun updatePresentationUsingSessionParameters(session: JupyterNotebookSession) {
        // Both helpers make the button visible and enabled whatever the kernel's state.
        e.presentation.isEnabledAndVisible = true
        e.presentation.text = session.kernelSpec.displayName
        // The icon follows the kernel client's live execution state, read each time update runs.
        e.presentation.icon = session.kernelClient.getExecutionState().getIcon()
    }

    internal fun updatePresentationUsingNotStartedSessionParameters(session: JupyterNotebookSession) {
        e.presentation.isEnabledAndVisible = true
        e.presentation.text = session.kernelSpec.displayName
        // Same text as a running session, but the not-connected icon marks a session that has not
        // started.
        e.presentation.icon = serverNotConnected
    }
}
