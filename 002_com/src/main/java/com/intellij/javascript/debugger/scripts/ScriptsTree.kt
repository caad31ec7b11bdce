package com.intellij.javascript.debugger.scripts

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url
import org.jetbrains.debugger.Script

/** A file showing a script's text (or a source's, a source map embeds) that is not in the project. */
class VmScriptFile(val url: Url, val script: Script, content: CharSequence, val sourceIndex: Int = -1) : LightVirtualFile(nameOf(url), com.intellij.openapi.fileTypes.PlainTextFileType.INSTANCE, content) {
  /**
   * The path is the whole decoded URL, not just the name.
   */
  override fun getPath(): String = url.toDecodedForm()

  override fun isWritable() = false
}

/**
 * Per script: the files made for it, by URL.
 */
private val VM_FILES = Key.create<MutableMap<Url, VmScriptFile>>("js.debugger.vm.files")

/**
 * The last path segment, e.g. "app.js" for the path "/js/app.js"; a path that is empty or ends in
 * '/' gives the whole decoded URL.
 */
private fun nameOf(url: Url): String = url.path.substringAfterLast('/').ifEmpty { url.toDecodedForm() }

/** The file made before for the script's URL, or null. */
fun findRemoteFile(script: Script, url: Url): VirtualFile? = script.getUserData(VM_FILES)?.get(url)

/** Makes (and keeps with the script) the file showing the content of the URL. */
fun createVmFile(url: Url, script: Script, content: CharSequence, sourceIndex: Int = -1): VirtualFile {
  val files = script.getUserData(VM_FILES) ?: java.util.concurrent.ConcurrentHashMap<Url, VmScriptFile>().also { script.putUserData(VM_FILES, it) }
  // A second call for the same URL returns the first file; its content and sourceIndex stay.
  return files.computeIfAbsent(url) { VmScriptFile(url, script, content, sourceIndex) }
}

/**
 * Adds the script of the URL below the folder: a folder entry for each segment of the URL's path (its host first, for a remote
 * URL), the file entry last; a script loaded again from the same URL joins the file's entry.
 */
fun addEntry(script: Script, url: Url, parent: DirectoryInfo, file: VirtualFile?) {
  val segments = ArrayList<String>()
  // A remote URL's host becomes the top folder: host h with the path "/js/app.js" gives h, js,
  // app.js.
  if (!url.isInLocalFileSystem && !url.authority.isNullOrEmpty()) segments.add(url.authority)
  // Empty segments are dropped, so "//" and a trailing '/' make no folders.
  segments.addAll(url.path.split('/').filter { it.isNotEmpty() })
  // With no segment at all, there is one entry, named by the whole URL.
  if (segments.isEmpty()) segments.add(url.toDecodedForm())
  var directory = parent
  var path = ""
  for (segment in segments.dropLast(1)) {
    path += "/$segment"
    directory = synchronized(directory.childNameToInfo) {
      (directory.childNameToInfo[segment] as? DirectoryInfo) ?: DirectoryInfo(segment, url.resolve(".."), AllIcons.Nodes.Folder).also {
        directory.childNameToInfo[segment] = it
      }
    }
  }
  val name = segments.last()
  val info = synchronized(directory.childNameToInfo) {
    // Likewise, a folder of that name is replaced by the file entry.
    directory.childNameToInfo[name]?.takeIf { it.isFile } ?: FileInfo(name, url, file?.fileType?.icon ?: AllIcons.FileTypes.JavaScript).also {
      directory.childNameToInfo[name] = it
    }
  }
  // A script already listed is not added twice.
  if (script !in info.scripts) info.scripts.add(script)
}
