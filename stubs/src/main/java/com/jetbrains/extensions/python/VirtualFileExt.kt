// Stand-in for the IDE's Python plug-in: helpers over files.
package com.jetbrains.extensions.python

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

/** The file or folder as an element of the project. */
fun VirtualFile.toPsi(project: Project): PsiFileSystemItem? =
  if (isDirectory) PsiManager.getInstance(project).findDirectory(this) else PsiManager.getInstance(project).findFile(this)
