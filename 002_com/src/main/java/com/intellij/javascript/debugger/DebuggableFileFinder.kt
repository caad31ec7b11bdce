package com.intellij.javascript.debugger

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script

/** Maps the URLs a VM knows scripts by to the project's files, and the files to the URLs breakpoints are set on. */
interface DebuggableFileFinder {
  /** The file of the URL (findByName: a file of the same name when nothing else matches; the source's content picks among them). */
  fun findFile(url: Url, project: Project, findByName: Boolean = true, sourceContent: String? = null, script: Script? = null): VirtualFile?

  /** Where the URL leads in the IDE (its file). */
  fun findNavigatable(url: Url, project: Project): Navigatable? = findFile(url, project)?.let { OpenFileDescriptor(project, it, 0) }

  /** The URLs the VM may know the file by (the first one is where a breakpoint goes when no script is known). */
  fun getRemoteUrls(file: VirtualFile): List<Url>

  /** Breakpoints in the file are set only where a source map maps them. */
  fun isOnlySourceMappedBreakpoints(file: VirtualFile): Boolean = false
}

abstract class JSFileFinderBase : DebuggableFileFinder {
  override fun findFile(url: Url, project: Project, findByName: Boolean, sourceContent: String?, script: Script?): VirtualFile? =
    doFindFile(url, project, findByName, sourceContent, script)

  override fun getRemoteUrls(file: VirtualFile): List<Url> = doFindUrls(file)

  protected abstract fun doFindFile(url: Url, project: Project, findByName: Boolean, sourceContent: String?, script: Script?): VirtualFile?

  protected abstract fun doFindUrls(file: VirtualFile): List<Url>
}

/**
 * Finds the files of a page's URLs: by the mappings (a URL prefix to a local folder or file), else by the URL's path below the
 * project's folder, else (when asked) a file of the same name in the project, the source's content choosing among several.
 */
open class DebuggableFileFinderImpl(protected val project: Project, mappings: Map<String, VirtualFile>?) : JSFileFinderBase() {
  private val mappings: List<Pair<String, VirtualFile>> = mappings?.entries?.map { it.key.trimEnd('/') to it.value }?.sortedByDescending { it.first.length } ?: emptyList()

  override fun doFindFile(url: Url, project: Project, findByName: Boolean, sourceContent: String?, script: Script?): VirtualFile? {
    if (url.isInLocalFileSystem) {
      return LocalFileSystem.getInstance().findFileByPath(url.path)
    }
    val external = url.trimParameters().toDecodedForm()
    for ((prefix, file) in mappings) {
      if (external == prefix) return file
      if (external.startsWith("$prefix/")) {
        return if (file.isDirectory) file.findFileByRelativePath(external.substring(prefix.length + 1)) else null
      }
    }
    findByRelativePath(url.path, project)?.let { return it }
    return if (findByName) resolveFileBySourceUrl(project, url, sourceContent) else null
  }

  override fun doFindUrls(file: VirtualFile): List<Url> {
    val result = ArrayList<Url>()
    for ((prefix, mapped) in mappings) {
      if (mapped == file) result.add(Urls.newFromEncoded(prefix))
      else if (mapped.isDirectory && VfsUtilCore.isAncestor(mapped, file, true)) result.add(Urls.newFromEncoded(prefix + "/" + VfsUtilCore.getRelativePath(file, mapped)))
    }
    if (result.isEmpty()) result.add(Urls.newLocalFileUrl(file.path))
    return result
  }
}

/** Finds the files of remote URLs (http) as the parent finder does, and says the remote URLs of files as it does. */
open class RemoteDebuggingFileFinder @JvmOverloads constructor(private val mappings: Map<String, VirtualFile> = emptyMap(),
                                                               private val parent: DebuggableFileFinder? = null) : DebuggableFileFinder {
  override fun findFile(url: Url, project: Project, findByName: Boolean, sourceContent: String?, script: Script?): VirtualFile? {
    val external = url.trimParameters().toDecodedForm()
    for ((prefix, file) in mappings.entries.sortedByDescending { it.key.trimEnd('/').length }) {
      val trimmed = prefix.trimEnd('/')
      if (external == trimmed) return file
      if (external.startsWith("$trimmed/") && file.isDirectory) return file.findFileByRelativePath(external.substring(trimmed.length + 1))
    }
    return parent?.findFile(url, project, findByName, sourceContent, script)
  }

  override fun getRemoteUrls(file: VirtualFile): List<Url> = parent?.getRemoteUrls(file) ?: listOf(Urls.newLocalFileUrl(file.path))
}

/**
 * The project's file at the path, taken relative to the project's folder; leading folders of the path are dropped one by one
 * ("/static/js/app.js" finds the project's "js/app.js"). Null when none is there.
 */
fun findByRelativePath(path: String, project: Project): VirtualFile? {
  val basePath = project.basePath ?: return null
  val base = LocalFileSystem.getInstance().findFileByPath(basePath) ?: return null
  var relative = FileUtil.toSystemIndependentName(path).trimStart('/')
  while (relative.isNotEmpty()) {
    base.findFileByRelativePath(relative)?.let { if (!it.isDirectory) return it }
    val slash = relative.indexOf('/')
    if (slash < 0) break
    relative = relative.substring(slash + 1)
  }
  return null
}
