/*
 * Creates a ProfilerSessionFileViewProvider for each requested file; the eventSystemEnabled flag
 * is not passed on, so every provider made here has events enabled.
 */
package com.jetbrains.python.profiler

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager

class ProfilerSessionFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(file: VirtualFile,
                                      language: Language?,
                                      manager: PsiManager,
                                      eventSystemEnabled: Boolean)
    : ProfilerSessionFileViewProvider = ProfilerSessionFileViewProvider(file, language, manager)
}
