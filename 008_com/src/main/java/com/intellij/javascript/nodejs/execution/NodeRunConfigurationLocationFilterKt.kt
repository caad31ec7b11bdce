/*
 * Maps each file type to the Node run-configuration location filter registered for it through the
 * extension point, and answers lookups by file type. The map is built once, on first access.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType
import gnu.trove.THashMap

private val EP_NAME: ExtensionPointName<NodeRunConfigurationLocationFilter> =
  ExtensionPointName.create<NodeRunConfigurationLocationFilter>("NodeJS.runConfigurationLocationFilter")

private val FILTER_BY_FILE_TYPE: THashMap<FileType, NodeRunConfigurationLocationFilter> by lazy {
  val result = THashMap<FileType, NodeRunConfigurationLocationFilter>()
  for (filter in EP_NAME.extensions) {
    // Null extensions are skipped. If two filters claim the same file type, the one that comes
    // later in the list replaces the earlier one.
    filter?.let { current -> current.fileTypes.forEach { result.put(it, current) } }
  }
  result
}

fun findNodeRunConfigurationLocationFilter(fileType: FileType): NodeRunConfigurationLocationFilter? {
  return FILTER_BY_FILE_TYPE[fileType]
}
