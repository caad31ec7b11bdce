/*
 * Shows which Jupyter server a notebook uses as the label of a toolbar combo box, and builds its
 * popup. update() runs a visitor over the file's runtime settings to pick the connection to
 * describe, and compares it with the parameters guessed for the file. Managed servers are labelled
 * from their execution state. The popup offers a settings entry, plus a switch entry that clears
 * the file's runtime when that runtime differs from the module's parameters or the defaults.
 * createCustomComponent wraps the button in a padded panel, and a per-presentation client flag
 * controls the arrow.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.actionSystem.ex.ComboBoxAction.ComboBoxButton
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.FileIndexFacade
import com.intellij.openapi.util.Key
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import icons.PythonJupyterIcons
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.configuration.JupyterServerConfigurable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

class JupyterServerChooserAction : ComboBoxAction() {
  companion object {
    private val LOG = Logger.getInstance(JupyterServerChooserAction::class.java)
    /**
     * Per-presentation flag read by isArrowVisible; update sets it to false in both of its
     * branches.
     */
    private val BUTTON_MODE = Key.create<Boolean>("ButtonMode")
    /**
     * Compares against TRUE so that an absent property, which reads as null, counts as false.
     */
    private fun getButtonMode(presentation: Presentation): Boolean = java.lang.Boolean.TRUE == presentation.getClientProperty(BUTTON_MODE)
    private fun setButtonMode(presentation: Presentation, value: Boolean) = presentation.putClientProperty(BUTTON_MODE, value)

    /**
     * Maps a server execution's state to a label. A null execution or state gives the auto-start
     * text, and so do the stopped and finished states.
     */
    private fun getJupyterServerExecutionStatusText(execution: JupyterServerExecution?,
                                                    activeConnectionParameters: JupyterConnectionParameters?): String {
      return execution?.state?.let {
        it.accept(object: JupyterServerState.Visitor<String> {
          override fun visit(state: JupyterServerStopped): String {
            return JupyterBundle.message("Jupyter.managed.server.auto.start")
          }

          override fun visit(state: JupyterServerStarting): String {
            return JupyterBundle.message("Jupyter.managed.server.starting")
          }

          override fun visit(state: JupyterServerStarted): String {
            val connectionParameters = state.connectionParameters
            val urlString = connectionParameters.urlString
            // A null active value makes this comparison false, so the plain running text is shown;
            // only an explicitly non-managed active connection gives the retained wording.
            return if (activeConnectionParameters?.managed == false) {
              JupyterBundle.message("Jupyter.managed.server.running.retained", urlString)
            }
            else {
              JupyterBundle.message("Jupyter.managed.server.running", urlString)
            }
          }

          override fun visit(state: JupyterServerFinished): String {
            return JupyterBundle.message("Jupyter.managed.server.auto.start")
          }
        })
      } ?: JupyterBundle.message("Jupyter.managed.server.auto.start")
    }
  }

  override fun update(e: AnActionEvent) {
    // Throws IllegalStateException when the event carries no project.
    val project = e.project ?: error("Project must not be null")
    val settings = e.jupyterNotebookRuntimeSettings

    val virtualFile = e.virtualFile

    // These guessed parameters act as the active connection in every comparison below.
    val connectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, virtualFile)

    // With no runtime settings, the guessed parameters are compared with themselves, so they
    // always count as the same. A non-managed connection shows just its URL, and a managed one
    // shows the current execution status.
    if (settings == null) {
      e.presentation.setText(getConnectionPresentationText(project, connectionParameters, connectionParameters))
      e.presentation.icon = PythonJupyterIcons.StatusBarJupyter
      setButtonMode(e.presentation, false)
    }
    else {
      setButtonMode(e.presentation, false)

      // Offline settings describe their stored parameters, a live session describes its client's
      // parameters, and a managed session is labelled from its own execution.
      settings.accept(object: JupyterNotebookRuntimeSettings.Visitor<Unit> {
        override fun visit(settings: JupyterNotebookOfflineSettings) {
          e.presentation.setText(getConnectionPresentationText(project, settings.connectionParameters, connectionParameters))
        }

        override fun visit(settings: JupyterNotebookSessionSettings) {
          val notebookConnectionParameters = settings.session.jupyterServer.client.connectionParameters
          e.presentation.setText(getConnectionPresentationText(project, notebookConnectionParameters, connectionParameters))
        }

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
          // The guessed parameters are passed as active, so the retained wording appears when they
          // are non-managed.
          e.presentation.setText(getJupyterServerExecutionStatusText(settings.jupyterServerExecution, connectionParameters))
        }
      })
    }
  }

  /**
   * Managed parameters are described by the project's current server execution. Otherwise the
   * label is the URL, wrapped in the retained message when it differs from the active connection.
   * For example, a notebook on URL A with an active URL B yields the retained text naming A.
   */
  private fun getConnectionPresentationText(project: Project,
                                            notebookConnectionParameters: JupyterConnectionParameters,
                                            activeConnectionParameters: JupyterConnectionParameters?): String {
    if (notebookConnectionParameters.managed) {
      val currentExecution = JupyterServerService.getInstance(project).currentExecution
      return getJupyterServerExecutionStatusText(currentExecution, activeConnectionParameters)
    }
    else {
      return if (areSameConnectionParameters(notebookConnectionParameters, activeConnectionParameters)) {
        notebookConnectionParameters.urlString
      }
      else {
        JupyterBundle.message("Jupyter.configured.server.retained", notebookConnectionParameters.urlString)
      }
    }
  }

  override fun createPopupActionGroup(button: JComponent): DefaultActionGroup {
    // Only the DataContext overload is expected here; this one throws IllegalStateException.
    error("Should not be called")
  }

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val currentProject = dataContext.project
    val virtualFile = dataContext.virtualFile
    // Logs and returns an empty group instead of throwing, so the popup simply has no entries.
    if (currentProject == null || virtualFile == null) {
      LOG.error("Illegal state: project=$currentProject, virtual file=$virtualFile")
      return DefaultActionGroup()
    }

    val actionList = ArrayList<AnAction>()
    // The settings entry always comes first once the project and file are known.
    actionList.add(object: AnAction(JupyterBundle.message("Jupyter.server.configure")) {
      override fun actionPerformed(e: AnActionEvent) {
        ShowSettingsUtil.getInstance().showSettingsDialog(currentProject, JupyterServerConfigurable::class.java)
      }
    })

    // A file outside every module falls back to the default connection parameters.
    val module = FileIndexFacade.getInstance(currentProject).getModuleForFile(virtualFile)
    val moduleConnectionParameters = module
        ?.let { JupyterConnectionParametersSettings.getConnectionParametersForModule(it) }
        ?: JupyterConnectionParametersSettings.getDefaultConnectionParameters()

    val jupyterRuntimeService = JupyterRuntimeService.getInstance(currentProject)
    val runtime = jupyterRuntimeService.getRuntime(virtualFile)
    // Without a runtime, the popup holds only the settings entry.
    if (runtime != null) {
      val settings = runtime.accept(object: JupyterNotebookRuntimeSettings.Visitor<JupyterConnectionParameters> {
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterConnectionParameters {
          return settings.connectionParameters
        }

        override fun visit(settings: JupyterNotebookSessionSettings): JupyterConnectionParameters {
          return settings.session.jupyterServer.client.connectionParameters
        }

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterConnectionParameters {
          // Reduced to a bare managed object, so the comparison checks only the managed flag.
          return JupyterConnectionParameters(managed = true)
        }
      })

      // For example, if the module is managed and the runtime is offline on URL A, the two do not
      // match. A separator and an entry for switching to the managed server are then added.
      if (!areSameConnectionParameters(moduleConnectionParameters, settings)) {
        actionList.add(Separator.getInstance())
        actionList.add(object: AnAction(if (moduleConnectionParameters.managed) {
                          JupyterBundle.message("Jupyter.switch.to.current.managed.server")
                        }
                        else
                          JupyterBundle.message("Jupyter.switch.to.current.configured.server", moduleConnectionParameters.urlString),
                ) {
          override fun actionPerformed(e: AnActionEvent) {
            // Only clears the runtime stored for the file; this action sets no parameters itself.
            jupyterRuntimeService.clearRuntime(virtualFile)
          }
        })
      }
    }

    return DefaultActionGroup(actionList)
  }

  /**
   * Managed notebook parameters match any managed active value, and a null active value never
   * matches them. Non-managed parameters are compared only by URL.
   */
  private fun areSameConnectionParameters(notebookConnectionParameters: JupyterConnectionParameters,
                                          activeConnectionParameters: JupyterConnectionParameters?): Boolean {
    return if (notebookConnectionParameters.managed) {
      activeConnectionParameters?.managed == true
    }
    else {
      notebookConnectionParameters.urlString == activeConnectionParameters?.urlString
    }
  }

  override fun createCustomComponent(presentation: Presentation): JComponent {
    val button = object: ComboBoxButton(this, presentation) {
      override fun getPreferredSize(): Dimension {
        val d = super.getPreferredSize()
        // Enforces a minimum width of 75 pixels, scaled by JBUI for the screen density.
        d.width = Math.max(d.width, JBUI.scale(75))
        return d
      }

      // When the button shows the configure label, a click opens the server settings directly
      // instead of the popup. The project is guessed from the component, since no action data is
      // at hand here.
      override fun fireActionPerformed(event: ActionEvent) {
        val text = text
        if (text == JupyterBundle.message("Jupyter.server.configure")) {
          ShowSettingsUtil.getInstance().showSettingsDialog(ProjectUtil.guessCurrentProject(this), JupyterServerConfigurable::class.java)
        }
        else {
          super.fireActionPerformed(event)
        }
      }

      // The arrow is hidden only while button mode is set on the presentation.
      override fun isArrowVisible(presentation: Presentation): Boolean {
        return !getButtonMode(presentation)
      }
    }
    val panel = NonOpaquePanel(BorderLayout())
    // The default Mac theme gets 2 pixels of padding on each side; other themes get 5 on the left
    // and 4 on the right.
    val border = if (UIUtil.isUnderDefaultMacTheme()) {
      JBUI.Borders.empty(0, 2)
    }
    else {
      JBUI.Borders.empty(0, 5, 0, 4)
    }
    panel.border = border
    panel.add(button)
    return panel
  }
}
