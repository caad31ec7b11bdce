@file:JvmName("JupyterFileEditorProviderKt")

package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.getProjectInterpreterKernelSpecs
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpecBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.createKernelSpec

private const val JUPYTER_FILE_TEMPLATE_NAME = "Jupyter Notebook"

internal fun JupyterNotebookBase.setDefaultKernelSpec(project: Project, file: VirtualFile) {
  // An existing kernel spec is never replaced here.
  if (kernelSpec != null) return

  // A default is set at once so the notebook has a spec before the background lookup ends.
  kernelSpec = createKernelSpec(project)
  // look for a kernel spec that better matches the file in the background
  ApplicationManager.getApplication().executeOnPooledThread {
    // The lookup reads module and SDK data, so it runs inside a read action off the calling
    // thread.
    val kernelSpec = ReadAction.compute<JupyterKernelSpec?, Throwable> { getMostSuitableKernelSpec(project, file) }
    // A null result keeps the default; a found spec replaces it later from the pooled thread.
    kernelSpec?.apply { this@setDefaultKernelSpec.kernelSpec = kernelSpec }
  }
}

/**
 * Returns null at the first missing link: the file's module, its Python SDK, or the SDK's home
 * path.
 */
private fun getMostSuitableKernelSpec(project: Project, file: VirtualFile): JupyterKernelSpec? {
  val module = ModuleUtilCore.findModuleForFile(file, project) ?: return null
  val sdk = PythonSdkType.findPythonSdk(module) ?: return null
  val homePath = sdk.homePath ?: return null
  val connectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, file)
  // The specs are looked up on the server for the guessed connection parameters.
  val server = JupyterServers.getInstance().getServer(connectionParameters)
  // A kernel spec from the project interpreter on the guessed server wins over the built-in ones.
  server.getProjectInterpreterKernelSpecs(homePath).firstOrNull()?.let {
    return it
  }
  // The built-in Python 2 or 3 spec is used only for managed servers, and only when the language
  // level is known.
  if (connectionParameters.managed) {
    // A missing flavor or language level gives null, which takes the else branch, so no built-in
    // spec is used.
    return when (PythonSdkFlavor.getFlavor(sdk)?.getLanguageLevel(sdk)?.isPython2) {
      true -> python2KernelSpec
      false -> python3KernelSpec
      else -> null
    }
  }
  return null
}

/**
 * Each read builds a new spec object.
 */
private val python2KernelSpec: JupyterKernelSpec
  get() = JupyterKernelSpecBase("Python 2", "python", "python2")

private val python3KernelSpec: JupyterKernelSpec
  get() = JupyterKernelSpecBase("Python 3", "python", "python3")
