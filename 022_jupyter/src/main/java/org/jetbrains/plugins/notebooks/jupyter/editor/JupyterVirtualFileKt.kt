/*
 * True only for a JupyterVirtualFile whose notebook language is Python or derived from it.
 */
@file:JvmName("JupyterVirtualFileKt")

package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.PythonLanguage

val VirtualFile?.isPythonNotebook: Boolean
  get() = (this as? JupyterVirtualFile)?.notebook?.language?.isKindOf(PythonLanguage.INSTANCE) == true
