// Stand-in for the IDE's Python plug-in: gives a view for the "Add Python Interpreter" dialog (registered as
// Pythonid.pyAddSdkProvider), or null when its kind cannot be had.
package com.jetbrains.python.sdk.add

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

interface PyAddSdkProvider {
  fun createView(project: Project?, module: Module?, newProjectPath: String?, existingSdks: List<Sdk>): PyAddSdkView?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<PyAddSdkProvider> = ExtensionPointName.create("Pythonid.pyAddSdkProvider")
  }
}
