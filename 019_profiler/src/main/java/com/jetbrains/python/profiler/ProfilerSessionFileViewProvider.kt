/*
 * Single-root view provider for profiler session files; the language argument is ignored and the
 * event system is always enabled.
 */
package com.jetbrains.python.profiler

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider

@Suppress("ComponentNotRegistered")
class ProfilerSessionFileViewProvider : SingleRootFileViewProvider {
  constructor(file: VirtualFile, language: Language?, manager: PsiManager) : super(manager, file, true)
}
