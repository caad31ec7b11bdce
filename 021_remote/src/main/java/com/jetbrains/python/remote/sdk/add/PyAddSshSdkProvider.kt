/*
 * Supplies the SSH interpreter page to the add-SDK dialog. It ignores newProjectPath and returns a
 * new PyAddSshSdkPanel on every call, never null.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.add.PyAddSdkProvider

class PyAddSshSdkProvider : PyAddSdkProvider {
  override fun createView(project: Project?,
                          module: Module?,
                          newProjectPath: String?,
                          existingSdks: List<Sdk>): PyAddSshSdkPanel?
  {
    return PyAddSshSdkPanel(project, module, existingSdks)
  }
}
