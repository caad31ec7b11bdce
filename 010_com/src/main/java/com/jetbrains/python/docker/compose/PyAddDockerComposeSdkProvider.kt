/*
 * Registers the Docker Compose option with the add-SDK dialog by returning a new
 * `PyAddDockerComposeSdkPanel`.
 */
package com.jetbrains.python.docker.compose

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.add.PyAddSdkProvider
import com.jetbrains.python.sdk.add.PyAddSdkView

class PyAddDockerComposeSdkProvider : PyAddSdkProvider {
  /**
   * `module` and `newProjectPath` are ignored, and each call builds a fresh panel.
   */
  override fun createView(project: Project?,
                          module: Module?,
                          newProjectPath: String?,
                          existingSdks: List<Sdk>): PyAddSdkView = PyAddDockerComposeSdkPanel(project, existingSdks)

}
