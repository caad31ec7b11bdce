package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase

/**
 * Opens a notebook file: its JSON is read into the notebook model, whose source form is edited in a text editor (a
 * [JupyterVirtualFile] backed by the notebook file), side by side with the preview. The original file keeps the editor and the
 * notebook's virtual file in its user data. A notebook without a kernel spec gets the default one (see setDefaultKernelSpec).
 */
class JupyterFileEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean = file.fileType == JupyterFileType && file !is JupyterVirtualFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    val notebook = file.inputStream.reader(Charsets.UTF_8).use { JupyterNotebookBase(it) }
    notebook.setDefaultKernelSpec(project, file)
    val jupyterVirtualFile = JupyterVirtualFile(file, notebook)
    file.putUserData(JUPYTER_VIRTUAL_FILE_KEY, jupyterVirtualFile)
    val sourceEditor = TextEditorProvider.getInstance().createEditor(project, jupyterVirtualFile) as TextEditor
    file.putUserData(JUPYTER_EDITOR_KEY, sourceEditor.editor)
    return JupyterTextEditorWithPreview(sourceEditor, JupyterPreviewFileEditor(project, sourceEditor, notebook), "Jupyter")
  }

  override fun getEditorTypeId(): String = "jupyter-editor"

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
