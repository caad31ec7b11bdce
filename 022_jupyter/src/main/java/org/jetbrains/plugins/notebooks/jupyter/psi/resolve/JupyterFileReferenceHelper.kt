/*
 * Lets file references inside a JupyterVirtualFile resolve relative to the file it was built from,
 * by asking NullFileReferenceHelper for that original file's contexts.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.NullFileReferenceHelper
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile

class JupyterFileReferenceHelper : FileReferenceHelper() {
  override fun getContexts(project: Project?, file: VirtualFile): Collection<PsiFileSystemItem?> {
    val originalFile = (file as? JupyterVirtualFile)?.originalFile
    // With no original file, or a file that is not a JupyterVirtualFile, an empty list is
    // returned.
    return originalFile?.let { NullFileReferenceHelper.INSTANCE.getContexts(project, it) } ?: ArrayList()
  }

  override fun isMine(project: Project?, file: VirtualFile): Boolean {
    return file is JupyterVirtualFile
  }
}
