/*
 * Maps between URLs reported by the Node.js debugger and files in the IDE. A lookup tries the Node
 * core library first, then a remote-debugging finder for URLs outside the local file system, and
 * finally the local file system lookup of the superclass. The reverse mapping gives a core library
 * file a local URL of just its name, and any other file a local URL of its path.
 */
package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script

class NodeJSFileFinder(project: Project) : LocalFileSystemFileFinder() {
  private val coreLibraryManager = NodeCoreLibraryManager.getInstance(project)

  // we store the same js sources and so, we can map urls of the same form (only url path)
  private val httpFinder = RemoteDebuggingFileFinder(parent = DebuggableFileFinderImpl(project, null))

  /**
   * Each step returns on the first file found and otherwise falls through to the next one.
   */
  override fun doFindFile(url: Url, project: Project, findByName: Boolean, sourceContent: String?, script: Script?): VirtualFile? {
    if (isModuleName(url)) {
      // The ".js" suffix is dropped before the core-module lookup, so "fs.js" is looked up as
      // "fs".
      val file = coreLibraryManager.findCoreModuleFileByName(StringUtil.trimEnd(url.path, ".js"))
      if (file != null) {
        return file
      }
    }

    if (!url.isInLocalFileSystem) {
      httpFinder.findFile(url, project, findByName, sourceContent, script)?.let {
        return it
      }
    }

    return super.doFindFile(url, project, findByName, sourceContent, script)
  }

  /**
   * The canonical path is used when there is one, and the plain path when it is null.
   */
  override fun doFindUrls(file: VirtualFile) = listOf(Urls.newLocalFileUrl(if (coreLibraryManager.isCoreModuleLibraryFile(file)) file.name else (file.canonicalPath ?: file.path)))
}
