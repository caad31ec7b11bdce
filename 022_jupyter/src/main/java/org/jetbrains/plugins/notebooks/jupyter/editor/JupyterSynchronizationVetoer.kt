/*
 * Blocks reloading a document from disk for Jupyter-type files unless the file is a
 * JupyterVirtualFile; files of every other type may reload.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentSynchronizationVetoer
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

class JupyterSynchronizationVetoer : FileDocumentSynchronizationVetoer() {
  override fun mayReloadFileContent(file: VirtualFile, document: Document): Boolean =
    file.fileType != JupyterFileType || file is JupyterVirtualFile
}
