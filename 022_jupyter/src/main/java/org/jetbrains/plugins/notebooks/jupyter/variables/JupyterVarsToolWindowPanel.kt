/*
 * Shows a Jupyter notebook's variables in a tool window panel, which holds either a centred text
 * message or a Python variables tree with a toolbar. The panel starts with a message, and
 * showInitMessage or showRemoteWarning return to one. rebuildView builds the tree and toolbar the
 * first time it runs after a message, then refreshes the tree. The initState flag records which of
 * the two layouts is shown. createContent wraps the panel so a tool window can host it.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.xdebugger.impl.frame.XStandaloneVariablesView
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.PyStackFrameInfo
import com.jetbrains.python.debugger.PyVariableViewSettings
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.SwingConstants

class JupyterVarsToolWindowPanel(
  val project: Project, val jupyterFile: JupyterVirtualFile
) : SimpleToolWindowPanel(false), Disposable {

  /**
   * Assigned only in initVariablesView. rebuildView creates it first whenever initState is set,
   * and initState starts true, so it exists before its first use.
   */
  private lateinit var variablesView: XStandaloneVariablesView
  /**
   * True while a message label fills the panel, meaning the tree and toolbar have been removed and
   * must be rebuilt.
   */
  private var initState = true

  init {
    showInitMessage()
  }

  private fun initVariablesView() {
    // Clears the label or the previous view and toolbar, so a refresh does not stack components.
    removeAll()
    val frameAccessor = JupyterVarsFrameAccessor(project, jupyterFile)
    // The frame info is given empty strings; variable data is fetched through the frame accessor.
    val stackFrame = PyStackFrame(project, frameAccessor, PyStackFrameInfo("", "", "", null), null)

    // On a refresh, the old view is disposed before it is replaced.
    if (::variablesView.isInitialized) Disposer.dispose(variablesView)
    variablesView = XStandaloneVariablesView(project, PyDebuggerEditorsProvider(), stackFrame)
    // Ties the view's lifetime to this panel; a view replaced by a refresh is disposed when
    // replaced, and the current one along with the panel.
    Disposer.register(this, variablesView)
    add(variablesView.panel, BorderLayout.CENTER)

    createActionToolbar(frameAccessor)

    validate()
    repaint()
  }

  private fun createActionToolbar(frameAccessor: JupyterVarsFrameAccessor) {
    val toolbarActions = DefaultActionGroup()
    val toolbar = ActionManager.getInstance().createActionToolbar("JupyterVarsToolWindowPanel", toolbarActions, false)
    add(toolbar.component, BorderLayout.WEST)
    // Actions take their data context from this panel.
    toolbar.setTargetComponent(this)

    toolbarActions.add(RefreshAction(this))

    val settings = DefaultActionGroup("Settings", true).apply {
      templatePresentation.icon = AllIcons.General.GearPlain
      add(PyVariableViewSettings.SimplifiedView(null))
      add(PyVariableViewSettings.VariablesPolicyGroup().apply {
        addValuesPolicyListener(object : PyVariableViewSettings.VariablesPolicyGroup.ValuesPolicyListener {
          override fun valuesPolicyUpdated() {
            // A change to the values policy in the settings menu reaches the accessor that was
            // created with this toolbar.
            frameAccessor.updateLoadingPolicy()
          }
        })
      })
    }
    toolbarActions.add(settings)
  }

  private fun showMessage(text: String) {
    removeAll()
    val initLabel = JLabel().apply {
      horizontalAlignment = SwingConstants.CENTER
      verticalAlignment = SwingConstants.CENTER
      setText(text)
    }
    add(initLabel)
    // Makes the next rebuildView recreate the tree.
    initState = true
    repaint()
  }

  fun showInitMessage() {
    showMessage("Variables are unavailable while cell is executing")
  }


  fun showRemoteWarning() {
    showMessage("Variables are unavailable for Remote Jupyter Server")
  }

  fun rebuildView() {
    if (initState) {
      initVariablesView()
      initState = false
    }
    variablesView.rebuildView()
  }

  /**
   * Nothing is released here; the view and the content registered as children are disposed with
   * the panel.
   */
  override fun dispose() {}

  private class RefreshAction(val view: JupyterVarsToolWindowPanel) :
    AnAction("Refresh Variables", "Refresh Variables", AllIcons.Actions.Refresh) {
    override fun actionPerformed(e: AnActionEvent) {
      // A fresh accessor and view are built, then refreshed; initState is already false, so
      // rebuildView only rebuilds.
      view.initVariablesView()
      view.rebuildView()
    }
  }

  fun createContent(): Content {
    val contentFactory = ContentFactory.SERVICE.getInstance()
    val content = contentFactory.createContent(this, "Variables: ${jupyterFile.name}", true)
    content.setComponent(this)
    // The content disposes the panel when the content is removed.
    content.setShouldDisposeContent(true)
    Disposer.register(this, content)
    return content
  }
}
