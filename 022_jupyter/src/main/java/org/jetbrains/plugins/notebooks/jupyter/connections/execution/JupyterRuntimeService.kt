/*
 * Declares the project-level service that links notebook files to Jupyter sessions, kernels and
 * runtime settings. Callers get the implementation through getInstance, which looks it up among
 * the project's services.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterRuntimeService {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterRuntimeService = ServiceManager.getService(project, JupyterRuntimeService::class.java)
  }

  /**
   * Unlike getOrCreateSession, this takes any VirtualFile and has a nullable result.
   */
  fun getSession(file: VirtualFile): JupyterNotebookSession?

  fun getOrCreateSession(file: JupyterVirtualFile): JupyterNotebookSession

  fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec)

  /**
   * Nullable, so callers must handle a file that has no runtime settings.
   */
  fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings?

  fun clearRuntime(file: VirtualFile)
}
