/*
 * Adds Docker as an option when adding a Python SDK; only existingSdks reaches the panel, and
 * project, module and path are ignored.
 */
package com.jetbrains.python.docker

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddDockerSdkProvider : PyAddSdkProvider {
  override fun createView(project: Project?,
                          module: Module?,
                          newProjectPath: String?,
                          existingSdks: List<Sdk>): PyAddSdkView {
    // Each call builds a new panel.
    return PyAddDockerSdkPanel(existingSdks)
  }
}
