/*
 * Picks the first cell of a notebook, the cell that variable commands are run through.
 */
@file:JvmName("JupyterVarsFrameExecutorKt")

package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

internal fun findAnyCell(jupyterFile: JupyterVirtualFile, project: Project): JupyterCell {
  val cells = ReadAction.compute<List<JupyterCell>?, Throwable> {
    getCells(project, jupyterFile)
  }
  // The cells are read under a read action, and a null or empty list ends in an exception.
  return cells?.firstOrNull() ?: throw Exception("No cells in Jupyter file")
}
