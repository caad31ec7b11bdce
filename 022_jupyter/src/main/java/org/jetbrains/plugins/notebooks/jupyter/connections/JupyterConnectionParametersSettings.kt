/*
 * Stores Jupyter connection settings per module in the shared
 * JupyterPersistentConnectionParameters instance, keyed by module file path, and falls back to a
 * new managed default. Guessing resolves a file to its module through the project's file index,
 * then reads that module's entry.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.FileIndexFacade
import com.intellij.openapi.vfs.VirtualFile
import java.util.LinkedHashMap

class JupyterConnectionParametersSettings {
  companion object {
    fun getConnectionParametersForModule(module: Module): JupyterConnectionParameters {
      val key = module.moduleFilePath
      // A missing map and a missing key both give a new default, and nothing is stored.
      return JupyterPersistentConnectionParameters.getInstance().moduleParameters?.get(key) ?: getDefaultConnectionParameters()
    }

    fun setConnectionParametersForModule(module: Module, connectionParameters: JupyterConnectionParameters) {
      val key = module.moduleFilePath
      // Creates and installs the map on the first write so that later reads find it. An existing
      // entry for the same path is replaced.
      val moduleParameters = JupyterPersistentConnectionParameters.getInstance().moduleParameters
                             ?: LinkedHashMap<String, JupyterConnectionParameters>().also {
                               JupyterPersistentConnectionParameters.getInstance().moduleParameters = it
                             }
      moduleParameters[key] = connectionParameters
    }

    fun getDefaultConnectionParameters(): JupyterConnectionParameters {
      // Each call returns a new instance, with managed set to true and the other fields at their
      // defaults.
      return JupyterConnectionParameters(managed = true)
    }

    fun guessConnectionParameters(project: Project, virtualFile: VirtualFile?): JupyterConnectionParameters {

      // Try to find a module relevant to the current file
      if (virtualFile == null) {
        return getDefaultConnectionParameters()
      }

      // A file that the index places in no module gets the default, just like a null file.
      val module = FileIndexFacade.getInstance(project).getModuleForFile(virtualFile)
      if (module != null) {
        return getConnectionParametersForModule(module)
      }


      return getDefaultConnectionParameters()
    }
  }
}
