package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * The preview side of the notebook editor: the HTML panel rendering the notebook, kept in step with the source editor.
 */
class JupyterPreviewFileEditor(project: Project, private val sourceEditor: TextEditor, notebook: JupyterNotebook)
  : UserDataHolderBase(), FileEditor {
  private val preview: JupyterPreview = JupyterPreviewHtmlPanel(project, sourceEditor, notebook)

  override fun getComponent(): JComponent = preview.getJComponent()

  override fun getPreferredFocusedComponent(): JComponent? = preview.getJComponent()

  override fun setState(state: FileEditorState) {}

  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = sourceEditor.isValid

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

  override fun getName(): String = "Preview"

  override fun getFile(): VirtualFile? = sourceEditor.file

  override fun dispose() = Disposer.dispose(preview)
}
