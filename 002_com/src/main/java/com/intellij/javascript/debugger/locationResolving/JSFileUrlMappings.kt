/*
 * Caches URL-to-file and file-to-URL lookups for the debugger and runs a caller-supplied finder
 * only when no cached mapping is still usable. findFile and findUrls both check the cache through
 * isMappingValid. On a miss they call the finder and record each result through saveMapping, which
 * updates both concurrent maps. A cached mapping is rejected when the new request carries more
 * resolution information than was used to build it, or when the file or the file system has
 * changed since it was stored.
 */
package com.intellij.javascript.debugger.locationResolving

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import com.intellij.util.containers.ConcurrentMultiMap
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import org.jetbrains.debugger.Script

/**
 * Buffered storage of url-file mappings
 * Actively checks mappings validity to determine when they should be refreshed
 */
class JSFileUrlMappings {

  private val urlToFileMap = ContainerUtil.newConcurrentMap<Url, FileUrlMapping>()
  private val fileToUrlMap: MultiMap<VirtualFile, FileUrlMapping> = ConcurrentMultiMap.create()

  fun findFile(url: Url, findByFullName: Boolean,
               sourceContent: String?,
               script: Script?,
               finder: () -> VirtualFile?): VirtualFile? {
    val cachedValue = urlToFileMap.get(url)

    // A hit is reused only if the request is no more demanding than the cached one. A cached null
    // file is also returned while isMappingValid accepts it, so failed lookups are remembered too.
    if (cachedValue != null && isMappingValid(cachedValue, findByFullName, sourceContent, script)) return cachedValue.file

    val file = finder()
    saveMapping(url, file, findByFullName, sourceContent, script)

    return file
  }

  private fun saveMapping(url: Url, file: VirtualFile?, findByFullName: Boolean, sourceContent: String?, script: Script?) {
    val mapping = FileUrlMapping(url, file, findByFullName, sourceContent, script)

    if (file != null) {
      // Drops every URL lookup that currently points to this file, then replaces only the same-URL
      // entry in the file's list. The file keeps its other mappings in fileToUrlMap, while
      // urlToFileMap forgets them until they are looked up again.
      fileToUrlMap.get(file).forEach { urlToFileMap.remove(it.url) }
      fileToUrlMap.getModifiable(file).removeIf { it.url == url }
      fileToUrlMap.putValue(file, mapping)
    }

    urlToFileMap.put(url, mapping)
  }

  fun findUrls(file: VirtualFile, finder: () -> List<Url>): List<Url> {
    if (fileToUrlMap.containsKey(file)) {
      // The filter works on a copied snapshot of the cached mappings. Passing true for
      // findByFullName rejects mappings that were not resolved by full name.
      val cachedMappings = ArrayList(fileToUrlMap.get(file))
      val result = cachedMappings
        .filter { isMappingValid(it, true) }
        .map { it.url }

      // If no cached mapping survives, this falls through to the finder, and each URL it returns
      // is stored as a full-name mapping without content or script.
      if (result.isNotEmpty()) return result
    }

    val urls = finder()
    urls.forEach { saveMapping(it, file, true, null, null) }

    return urls
  }

  private fun isMappingValid(mapping: FileUrlMapping,
                             findByFullName: Boolean = false,
                             sourceContent: String? = null,
                             script: Script? = null): Boolean {
    // Content is checked first, then full name, then script. For example, a mapping cached without
    // content is stale once sourceContent is given, but one cached with content stays usable for a
    // request without content, whatever the other flags are.
    val isNewMappingMoreAccurate = when {
      sourceContent != null && !mapping.resolvedWithContent -> true
      sourceContent == null && mapping.resolvedWithContent -> false
      findByFullName && !mapping.resolvedWithFullName -> true
      !findByFullName && mapping.resolvedWithFullName -> false
      else -> script != null && !mapping.resolvedWithScript
    }

    if (isNewMappingMoreAccurate) return false
    else if (mapping.file != null) {
      // With a resolved file, the mapping holds only while the file's modification stamp equals
      // the stored one and its document has no unsaved edits.
      return mapping.file.modificationStamp == mapping.fileOrFsModificationStamp &&
             !FileDocumentManager.getInstance().isFileModified(mapping.file)
    }
    else if (VirtualFileManager.getInstance().structureModificationCount == mapping.fileOrFsModificationStamp &&
             (sourceContent == null || sourceContent.hashCode() == mapping.contentHashCode) &&
             (script == null || script.hashCode() == mapping.scriptHashCode)) {
      // This is reached only for a mapping with no file. It holds while the file-system structure
      // count matches the stored stamp and any given content or script hashes to the stored value.
      return true
    }
    else
      return false
  }
}
