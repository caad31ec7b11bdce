/*
 * Extension properties that pull the project, file, editor and Jupyter runtime objects out of an
 * action's data context. Each returns null when any link in its lookup chain is missing.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService

val DataContext.project: Project?
  get() = CommonDataKeys.PROJECT.getData(this)

val DataContext.virtualFile: VirtualFile?
  get() = CommonDataKeys.VIRTUAL_FILE.getData(this)

val AnActionEvent.jupyterRuntimeService: JupyterRuntimeService?
  get() = project?.let { JupyterRuntimeService.getInstance(it) }

val AnActionEvent.virtualFile: VirtualFile?
  get() = dataContext.virtualFile

/**
 * Gets the runtime service from the context's project, then asks it for the runtime of the
 * context's virtual file. Null if either is absent.
 */
val DataContext.jupyterNotebookRuntimeSettings : JupyterNotebookRuntimeSettings?
  get() = project?.let { JupyterRuntimeService.getInstance(it) }?.let { jupyterRuntimeService ->
    virtualFile?.let {
      jupyterRuntimeService.getRuntime(it)
    }
  }

val AnActionEvent.jupyterNotebookRuntimeSettings : JupyterNotebookRuntimeSettings?
  get() = jupyterRuntimeService?.let { jupyterRuntimeService ->
    virtualFile?.let {
      jupyterRuntimeService.getRuntime(it)
    }
  }

/**
 * Null unless the context's editor is an EditorEx whose file is a JupyterVirtualFile.
 */
val DataContext.jupyterVirtualFile: JupyterVirtualFile?
  get() = (CommonDataKeys.EDITOR.getData(this) as? EditorEx)?.virtualFile as? JupyterVirtualFile
