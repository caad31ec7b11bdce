/*
 * Resolves profiled file names to `VirtualFile`s. It tries an exact local path first, then falls
 * back to a project-wide search by bare file name. It also unwraps profiler session files back to
 * the file they wrap.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PathUtil

/**
 * A session file with no `originalFile` is returned unchanged.
 */
fun originalVirtualFile(file: VirtualFile): VirtualFile {
  return if (file is ProfilerSessionVirtualFileImpl && file.originalFile != null) {
    file.originalFile
  } else file
}

fun findSources(project: Project, profileStats: UserDataHolder, filename: String): Collection<VirtualFile> {
  // The path is first remapped through the stats; the index lookup below uses the bare name
  // of the remapped path.
  val filePath = tryRemap(filename, profileStats)
  // An exact match on the local file system wins and yields a single-element list.
  val virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath)
  if (virtualFile != null) {
    return listOf(virtualFile)
  } else {
    // The filename index may only be queried under a read lock. It can return several files with
    // the same name, or an empty collection.
    return runReadAction {
      FilenameIndex.getVirtualFilesByName(project, PathUtil.getFileName(filePath), GlobalSearchScope.allScope(project))
    }
  }
}
