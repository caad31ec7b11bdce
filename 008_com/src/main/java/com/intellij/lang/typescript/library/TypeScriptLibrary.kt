package com.intellij.lang.typescript.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem

/**
 * The library files the project uses: those of its custom TypeScript service directory (the typescript package's folder
 * of the service files, "lib" of the npm package) where it has library files, else the bundled ones.
 */
fun getLibraryCandidate(project: Project, bundled: TypeScriptLibraries): TypeScriptLibraries {
  val servicePath = TypeScriptServiceDirectoryWatcher.getService(project).cachedCustomServiceDirectory ?: return bundled
  val directory = LocalFileSystem.getInstance().findFileByPath(servicePath) ?: return bundled
  // The custom folder being the bundled one returns the bundled instance rather than a second
  // object over the same files.
  if (directory == bundled.directory) return bundled
  val candidate = TypeScriptLibraries(directory, false)
  // A custom folder holding no library files falls back to the bundled ones.
  return if (candidate.allLibs.isEmpty()) bundled else candidate
}
