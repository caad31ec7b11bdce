package com.intellij.javascript.debugger.locationResolving

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import org.jetbrains.debugger.Script

/**
 * A URL found to be a file (or no file), with how it was found (by the full name, with the source's content, for a script) and
 * what tells the mapping is out of date: the file's modification stamp, else the file system's structure count, the content's and
 * the script's hash codes.
 */
class FileUrlMapping(val url: Url, val file: VirtualFile?, findByFullName: Boolean, sourceContent: String?, script: Script?) {
  val resolvedWithFullName = findByFullName
  val resolvedWithContent = sourceContent != null
  val resolvedWithScript = script != null
  /**
   * Without a file, the file system's structure count stands in, so a "no file" result goes stale
   * once files are added, removed or renamed.
   */
  val fileOrFsModificationStamp: Long = file?.modificationStamp ?: VirtualFileManager.getInstance().structureModificationCount
  /**
   * Only hash codes are kept, not the text or the script.
   */
  val contentHashCode: Int? = sourceContent?.hashCode()
  val scriptHashCode: Int? = script?.hashCode()
}
