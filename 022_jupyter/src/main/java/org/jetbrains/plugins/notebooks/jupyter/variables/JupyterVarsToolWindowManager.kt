/*
 * Keeps one variables tab per notebook session in the "Jupyter" tool window, keyed by session
 * path. Cell execution callbacks run the tab work on the UI thread through invokeLater. Each
 * callback creates the session's tab if needed, selects it, and then runs one panel action: the
 * init message on start, a rebuild on finish, or a warning for remote servers. Switching editors
 * re-selects an existing tab. Turning the setting off removes every tab whose name has the prefix.
 * Content-removal events prune the map, which keeps the map in step with the tool window.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerAdapter
import com.intellij.ui.content.ContentManagerEvent
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isRemoteJupyterServerSettings
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterTextEditorWithPreview
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.server.ui.getOrCreateJupyterToolWindow
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterVarsToolWindowManager(val project: Project) : JupyterCellExecutionListener, Disposable {

  /**
   * Session path to its tab. On removal the map is replaced with a filtered copy rather than
   * changed in place, so this is a var.
   */
  private var sessionToContent: MutableMap<String, Content> = mutableMapOf()

  /**
   * Ensures the content-manager listener is attached at most once for the life of this service,
   * however many tabs are created.
   */
  private var contentListenerAdded = false
  /**
   * Becomes true after the tool window has been shown once, so later runs don't keep popping it
   * open.
   */
  private var focusRequestedOnce = false

  init {
    // The connection is disposed with this service. It only re-selects a tab that already exists,
    // so notebooks that never ran a cell are ignored.
    project.messageBus.connect(this).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun selectionChanged(event: FileEditorManagerEvent) {
        val editor = event.newEditor ?: return
        if (editor is JupyterTextEditorWithPreview) {
          val vFile = editor.sourceEditor.file
          if (vFile is JupyterVirtualFile) {
            val sessionPath = JupyterCellExecutionManager.getSessionPath(vFile)
            if (sessionToContent.containsKey(sessionPath)) {
              val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Jupyter")
              selectContent(sessionPath, toolWindow.contentManager)
            }
          }
        }
      }
    })

    var listener: JupyterSettingsChangeListener = object : JupyterSettingsChangeListener {
      override fun settingsChanged(jupyterSettings: JupyterSettings) {
        // Only disabling is handled here; after re-enabling, tabs come back lazily on the next
        // cell execution.
        if (!jupyterSettings.showVariablesView) {
          removeVariablesTabs()
        }
      }
    }

    val connection = ApplicationManager.getApplication().messageBus.connect(this)
    connection.subscribe(JUPYTER_SETTINGS_TOPIC, listener)

  }

  private fun isEnabled(): Boolean {
    return JupyterSettings.getInstance().showVariablesView
  }

  private fun isRemoteJupyterSession(cell: JupyterCell): Boolean {
    // Reading the PSI file's virtual file needs read access, which ReadAction provides on any
    // thread.
    val virtualFile = ReadAction.compute<VirtualFile, RuntimeException> {
      cell.containingFile.virtualFile
    }

    return isRemoteJupyterServerSettings(project, virtualFile)
  }

  override fun executionStarted(cell: JupyterCell) {
    if (!isEnabled()) {
      return
    }

    // On start the remote check runs inside the UI-thread callback, while executionFinished checks
    // before posting.
    ApplicationManager.getApplication().invokeLater(
      {
        val vFile = cell.containingFile.virtualFile as JupyterVirtualFile
        if (isRemoteJupyterSession(cell)) {
          showRemoteWarning(vFile)
        }
        else {
          resetVariablesView(vFile)
        }
      },
      ModalityState.defaultModalityState()
    )
  }

  override fun executionFinished(cell: JupyterCell) {
    if (!isEnabled()) {
      return
    }

    // Remote sessions are never rebuilt, so their tab keeps the warning set in executionStarted.
    if (isRemoteJupyterSession(cell)) {
      return
    }

    val vFile = cell.containingFile.virtualFile as JupyterVirtualFile
    ApplicationManager.getApplication().invokeLater(
      {
        updateVariablesView(vFile)
      },
      ModalityState.defaultModalityState()
    )
  }

  private fun addContentListener(toolWindow: ToolWindow) {
    if (!contentListenerAdded) {
      toolWindow.contentManager.addContentManagerListener(JupyterVarsContentManagerListener(this))
      contentListenerAdded = true
    }
  }

  private fun requestFocusOnce(toolWindow: ToolWindow, vFile: JupyterVirtualFile) {
    if (!focusRequestedOnce) {
      val sessionPath = JupyterCellExecutionManager.getSessionPath(vFile)
      // Don't switch focus while the session is being debugged
      if (!JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)) {
        // The flag is set only when the window is actually shown, so a run under the debugger
        // leaves the focus request for a later run.
        toolWindow.show(null)
        focusRequestedOnce = true
      }
    }
  }

  private fun resetVariablesView(vFile: JupyterVirtualFile) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    addContentListener(toolWindow)
    // Passing contentCount as the index appends a new tab at the end: with 2 tabs, the new one
    // goes at index 2. The index is unused when the session already has a tab.
    updateContent(project, toolWindow, toolWindow.contentManager.contentCount, vFile, JupyterVarsToolWindowPanel::showInitMessage)
  }

  private fun updateVariablesView(vFile: JupyterVirtualFile) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    addContentListener(toolWindow)
    updateContent(project, toolWindow, toolWindow.contentManager.contentCount, vFile, JupyterVarsToolWindowPanel::rebuildView)
    requestFocusOnce(toolWindow, vFile)
  }

  private fun showRemoteWarning(vFile: JupyterVirtualFile) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    addContentListener(toolWindow)
    updateContent(project, toolWindow, toolWindow.contentManager.contentCount, vFile, JupyterVarsToolWindowPanel::showRemoteWarning)
  }

  fun contentRemoved(content: Content) {
    // Drops every key mapped to the removed tab, so the next execution for that session builds a
    // fresh tab instead of updating a removed one.
    sessionToContent = sessionToContent.filterValues { c -> c != content }.toMutableMap()
  }

  private fun initContent(project: Project, toolWindow: ToolWindow, index: Int, vFile: JupyterVirtualFile): ContentManager {
    val sessionPath = JupyterCellExecutionManager.getSessionPath(vFile)
    val contentManager = toolWindow.contentManager
    // The tab is created and added only the first time a session path is seen; later calls just
    // return the content manager.
    sessionToContent.computeIfAbsent(sessionPath) {
      val panel = JupyterVarsToolWindowPanel(project, vFile)
      val content = panel.createContent()
      contentManager.addContent(content, index)
      content
    }
    return contentManager
  }

  private fun updateContent(
    project: Project, toolWindow: ToolWindow, index: Int,
    vFile: JupyterVirtualFile, contentUpdater: JupyterVarsToolWindowPanel.() -> Unit
  ) {
    val sessionPath = JupyterCellExecutionManager.getSessionPath(vFile)
    val contentManager = initContent(project, toolWindow, index, vFile)
    selectContent(sessionPath, contentManager)
    // If the content's component is not a JupyterVarsToolWindowPanel, the updater is skipped.
    sessionToContent[sessionPath]?.run {
      val panel = component as? JupyterVarsToolWindowPanel
      panel?.let(contentUpdater)
    }
  }

  private fun selectContent(sessionPath: String, contentManager: ContentManager) {
    sessionToContent[sessionPath]?.let { content ->
      contentManager.setSelectedContent(content)
    }
  }

  fun removeVariablesTabs() {
    // No tool window yet (no cell has run): no tabs to remove.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Jupyter") ?: return
    val contentManager = toolWindow.contentManager
    for (content in contentManager.contents) {
      // Only tabs named with the variables prefix are removed, and other tabs in the Jupyter tool
      // window stay. Each removal raises contentRemoved, which clears the map entry.
      if (content.tabName.startsWith(JUPYTER_VARIABLES_TAB_PREFIX)) {
        contentManager.removeContent(content, true)
      }
    }
  }

  companion object {

    fun getInstance(project: Project): JupyterVarsToolWindowManager {
      return ServiceManager.getService(project, JupyterVarsToolWindowManager::class.java)
    }
  }

  override fun dispose() {
    // Message-bus connections made with connect(this) are closed by the platform on dispose; only
    // the map needs clearing here.
    sessionToContent = mutableMapOf()
  }

  /**
   * Forwards removal events, whether the user closed a tab or removeVariablesTabs did, so
   * sessionToContent never keeps a removed tab.
   */
  private class JupyterVarsContentManagerListener(
    val jupyterToolWindowManager: JupyterVarsToolWindowManager): ContentManagerAdapter() {
    override fun contentRemoved(event: ContentManagerEvent) {
      jupyterToolWindowManager.contentRemoved(event.content)
    }
  }
}
