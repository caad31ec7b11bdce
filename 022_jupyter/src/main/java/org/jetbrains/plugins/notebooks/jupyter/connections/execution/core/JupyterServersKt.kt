/*
 * Selects the server's kernel specs that launch from a given project interpreter. The interpreter
 * path is widened to itself plus its real path with symlinks resolved. Each spec's first argv
 * entry is then compared with every alternative. A match is either exact or, for a managed server,
 * a relative command whose server executable lives in the interpreter's directory.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil

import java.nio.file.Paths

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

fun JupyterServer.getProjectInterpreterKernelSpecs(projectInterpreterPath: String): List<JupyterKernelSpec> {
  val projectInterpreterPaths = getKernelInterpreterPathAlternatives(projectInterpreterPath)
  return kernelSpecs.filter { kernelSpec ->
    val kernelSpecPath = getKernelSpecPath(kernelSpec)
    projectInterpreterPaths.any {
      kernelSpecPath == it || isManagedServerRunningFromProjectInterpreter(kernelSpecPath, it)
    }
  }
}

private fun getKernelInterpreterPathAlternatives(interpreterPath: String): List<String> {
  // We try to handle multiple possibilities for the interpreter path: the path itself and its resolved symlink target
  val resolvedInterpreterPath = resolveSymlink(interpreterPath)
  // A path that fails to resolve, or that resolves to itself, yields a one-element list.
  return if (resolvedInterpreterPath != null && resolvedInterpreterPath != interpreterPath) {
    listOf(interpreterPath, resolvedInterpreterPath)
  }
  else {
    listOf(interpreterPath)
  }
}

private fun resolveSymlink(path: String): String? {
  return try {
    Paths.get(path).toRealPath().toString()
  }
  catch (e: Exception) {
    null
  }
}

private fun getKernelSpecPath(kernelSpec: JupyterKernelSpec): String? {
  return kernelSpec.argv?.get(0)
}

private fun JupyterServer.isManagedServerRunningFromProjectInterpreter(
  kernelSpecPath: String?,
  projectInterpreterPath: String,
): Boolean {
  kernelSpecPath ?: return false

  // The server might be running inside the current environment (project interpreter)
  val interpreterDirectory = PathUtil.getParentPath(projectInterpreterPath)
  // Example: interpreter /venv/bin/python gives directory /venv/bin, so a managed server at
  // /venv/bin/jupyter accepts a spec whose command is just python, while an absolute spec path
  // must match exactly.
  return connectionParameters.managed &&
         !FileUtil.isAbsolute(kernelSpecPath) &&
         connectionParameters.executablePath?.startsWith(interpreterDirectory) == true
}
