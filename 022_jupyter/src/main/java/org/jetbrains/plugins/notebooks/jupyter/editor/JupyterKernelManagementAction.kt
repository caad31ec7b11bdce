/*
 * A combo-box action for choosing the kernel of the notebook in the current data context. Its
 * popup lists one entry per kernel spec and puts a check icon on the entry whose name matches the
 * current kernel; choosing another entry asks the runtime service to switch the file to that spec.
 * If there are no runtime settings, or the settings are offline, the specs come from the server
 * looked up for the project and file. With a live session, the list is filled at once from the
 * session server's specs and rebuilt after a background spec update. update() sets the button's
 * text, icon and enabled state, and hands the case with settings to
 * JupyterKernelManagementActionUpdateClosure.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.getJupyterServer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

class JupyterKernelManagementAction : ComboBoxAction() {
  /**
   * Returns an empty group; every popup entry is built by the overload that receives a
   * DataContext.
   */
  override fun createPopupActionGroup(button: JComponent): DefaultActionGroup {
    return DefaultActionGroup()
  }

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    // With no project there is no server to look up, so the popup is empty.
    val project = dataContext.project ?: return DefaultActionGroup()
    val virtualFile = dataContext.virtualFile

    val runtimeSettings = dataContext.jupyterNotebookRuntimeSettings
    // With no runtime settings, the current kernel is the one recorded in the notebook's own
    // kernel spec, and a null server lookup gives an empty popup.
    if (runtimeSettings == null) {
      val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile) ?: return DefaultActionGroup()
      val currentKernelSpec = dataContext.jupyterVirtualFile?.notebook?.kernelSpec
      return DefaultActionGroup(
        kernelSpecs.map { kernelSpec ->
          createActionForKernelSpec(
            kernelSpec,
            currentKernelSpec?.name,
            virtualFile)
        }.toMutableList()
      )
    }

    // The visitor chooses where the list comes from by settings type: both session kinds use the
    // session's server, while offline uses the looked-up server and the offline spec's name as the
    // current one.
    return runtimeSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<DefaultActionGroup> {
      override fun visit(settings: JupyterNotebookSessionSettings) = createActionGroupForSession(settings.session)

      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) = createActionGroupForSession(settings.session)
      override fun visit(settings: JupyterNotebookOfflineSettings): DefaultActionGroup {
        val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile) ?: return DefaultActionGroup()
        val currentKernelName = settings.kernelSpec.name
        return DefaultActionGroup(
          kernelSpecs.map { kernelSpec ->
            createActionForKernelSpec(
              kernelSpec,
              currentKernelName,
              virtualFile)
          }.toMutableList()
        )
      }

      private fun createActionGroupForSession(session: JupyterNotebookSession): DefaultActionGroup {
        val kernelName = session.kernelName
        val jupyterServer = session.jupyterServer

        // The group is first filled with the specs the server already holds, so the popup has
        // content before the refresh below replaces it.
        val actionGroup = DefaultActionGroup(getActions(kernelName, jupyterServer))
        updateActionGroupAsync(actionGroup, jupyterServer, kernelName)
        return actionGroup
      }

      fun getActions(currentKernelName: String?, jupyterServer: JupyterServer) = jupyterServer.kernelSpecs.map { kernelSpec ->
        createActionForKernelSpec(
          kernelSpec,
          currentKernelName,
          virtualFile)
      }.toMutableList()

      private fun updateActionGroupAsync(actionGroup: DefaultActionGroup,
                                         jupyterServer: JupyterServer,
                                         kernelName: String?) {
        // updateKernelSpecs runs on a pooled thread, off the UI thread; the group is then rebuilt
        // through invokeLater in the modality of the combo button, so the change can apply while
        // that popup is showing.
        ApplicationManager.getApplication().executeOnPooledThread {
          jupyterServer.updateKernelSpecs()
          ApplicationManager.getApplication().invokeLater({
                                                            // Clearing first means the refreshed list replaces
                                                            // the initial entries instead of being appended
                                                            // after them.
                                                            actionGroup.removeAll()
                                                            actionGroup.addAll(getActions(kernelName, jupyterServer))
                                                          }, ModalityState.stateForComponent(button))
        }
      }
    })
  }

  /**
   * Each entry is marked current by comparing kernel names, not display names, so two specs with
   * equal display names are still told apart.
   */
  internal fun createActionForKernelSpec(kernelSpec: JupyterKernelSpec, currentKernelName: String?, virtualFile: VirtualFile?): AnAction =
    object : AnAction(kernelSpec.displayName) {
      // Fixed when the entry is created, so it reflects the kernel that was current when the popup
      // was built.
      val isKernelspecOfCurrentKernel = currentKernelName == kernelSpec.name

      init {
        templatePresentation.description = "Create session with ${kernelSpec.displayName} kernel"
        if (isKernelspecOfCurrentKernel) {
          templatePresentation.icon = AllIcons.Actions.Checked
        }
      }

      override fun actionPerformed(e: AnActionEvent) {
        // Picking the kernel that is already current does nothing, and with no virtual file the
        // click returns without switching.
        if (!isKernelspecOfCurrentKernel) {
          e.jupyterRuntimeService?.switchKernel(virtualFile ?: return, kernelSpec)
        }
      }
    }

  override fun update(e: AnActionEvent) {
    val project = e.project ?: return
    val virtualFile = e.virtualFile

    val runtimeSettings = e.jupyterNotebookRuntimeSettings
    // With no settings, the text falls back to "Not specified" when the notebook has no kernel
    // spec; the button is enabled only if the lookup gives at least one spec, so a null server or
    // an empty list disables it.
    if (runtimeSettings == null) {
      val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile)

      e.presentation.text = e.dataContext.jupyterVirtualFile?.notebook?.kernelSpec?.displayName ?: "Not specified"
      e.presentation.isEnabled = !kernelSpecs.isNullOrEmpty()
      e.presentation.icon = serverNotConnected
      return
    }
    else {
      runtimeSettings.accept(JupyterKernelManagementActionUpdateClosure(this, project, virtualFile, e))
    }
  }

  /**
   * Null when getJupyterServer finds no server for this project and file; callers treat null like
   * an empty list.
   */
  internal fun getKernelSpecsForCurrentConnectionParameters(project: Project, virtualFile: VirtualFile?): List<JupyterKernelSpec>? {
    return getJupyterServer(project, virtualFile)?.kernelSpecs
  }
}
