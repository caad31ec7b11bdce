// Stand-in for the IDE's Python plug-in: the module's SDK.
@file:JvmName("PySdkExt")

package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

/** Makes the SDK the module's; without a module (a new project at newProjectPath) nothing is associated yet. */
fun Sdk.associateWithModule(module: Module?, newProjectPath: String?) {
  // newProjectPath is ignored here, while the plug-in associates the SDK with that path when there
  // is no module.
  if (module != null) PythonSdkType.associate(module, this)
}

/** The module's Python SDK. */
val Module.pythonSdk: Sdk?
  get() = PythonSdkType.findPythonSdk(this)

/** The project's Python SDK: that of its module. */
val com.intellij.openapi.project.Project.pythonSdk: Sdk?
  get() = PythonSdkType.findPythonSdk(com.intellij.openapi.module.ModuleManager.getInstance(this).modules.firstOrNull())

/** The module's folder (in this host, the project's). */
val Module.baseDir: com.intellij.openapi.vfs.VirtualFile?
  get() = project.baseDir
