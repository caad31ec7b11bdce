/*
 * Lets the platform build a JupyterFileViewProvider for each file routed to this factory; the
 * provider is always created with its event system enabled.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager

object JupyterFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(file: VirtualFile,
                                      language: Language?,
                                      manager: PsiManager,
                                      eventSystemEnabled: Boolean) = JupyterFileViewProvider(manager, file, true)
}
