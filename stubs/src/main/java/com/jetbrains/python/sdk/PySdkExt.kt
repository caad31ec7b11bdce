// Stand-in for the IDE's Python plug-in: the module's SDK.
@file:JvmName("PySdkExt")

package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

/** Makes the SDK the module's; without a module (a new project at newProjectPath) nothing is associated yet. */
fun Sdk.associateWithModule(module: Module?, newProjectPath: String?) {
  if (module != null) PythonSdkType.associate(module, this)
}
