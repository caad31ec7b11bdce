/*
 * Maps between local file-system paths and debugger URLs. doFindFile accepts only absolute paths
 * and looks them up in the local file system. It refreshes only when the path lies under the
 * project base path, and otherwise falls back to findByRelativePath. doFindUrls yields one URL per
 * file, in file-scheme form when useFileScheme is set.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script

open class LocalFileSystemFileFinder @JvmOverloads constructor(private val useFileScheme: Boolean = false) : JSFileFinderBase() {
  override fun doFindFile(url: Url, project: Project, findByName: Boolean, sourceContent: String?, script: Script?): VirtualFile? {
    val path = url.path
    if (!FileUtil.isAbsolutePlatformIndependent(path)) {
      return null
    }

    var file = LocalFileSystem.getInstance().findFileByPath(path)
    if (file == null) {
      val projectBasePath = project.basePath
      // The strict ancestor check excludes the base path itself; paths outside the project are not
      // refreshed.
      if (projectBasePath != null && FileUtil.isAncestor(projectBasePath, path, true)) {
        file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path)
      }
    }

    return file ?: findByRelativePath(path, project)
  }

  override fun doFindUrls(file: VirtualFile): List<Url> {
    val url: Url
    if (useFileScheme) {
      url = Urls.newUri("file", file.path)
    }
    else {
      url = Urls.newLocalFileUrl(file.path)
    }
    return listOf<Url>(url)
  }
}
