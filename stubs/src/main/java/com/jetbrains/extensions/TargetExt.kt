// Stand-in for the IDE's Python plug-in: helpers over run targets.
package com.jetbrains.extensions

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant

/** The file or folder a path target names, or null (another kind of target, or nothing there). */
fun TargetWithVariant.asVirtualFile(): VirtualFile? =
  if (targetType == PyRunTargetVariant.PATH) LocalFileSystem.getInstance().findFileByPath(target) else null
