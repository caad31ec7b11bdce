/*
 * Refreshes the webpack config cache from the configured or default config file. A missing or
 * empty path stores an empty config stamped with the cache's current version. Otherwise the
 * document is fetched under a read lock and then scanned later on the UI thread; tasks still
 * queued after the project is disposed are dropped.
 */
package com.intellij.lang.javascript.buildTools.webpack

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileManager

internal class ScheduleUpdateTask(private val cache: WebPackConfigCache) : Runnable {
  override fun run() {
    val path = cache.manager.getConfigPathOrDefault()

    // An empty path is how the manager reports that no default config file exists.
    val file = if (path.isEmpty()) null else VirtualFileManager.getInstance().findFileByUrl(VfsUtil.pathToUrl(path))
    if (file == null) {
      cache.loadState(StampedConfig(version = cache.version))
      return
    }

    // Yields null once the project is disposed, so nothing more is scheduled.
    val document = ReadAction.compute<Document?, Nothing> {
      if (cache.project.isDisposed) return@compute null
      FileDocumentManager.getInstance().getDocument(file)
    }
    if (document == null) return

    ApplicationManager.getApplication().invokeLater({
      // If the file's document changed between the read and this point, the path is reported as
      // changed instead of scanning an outdated document.
      if (document != FileDocumentManager.getInstance().getDocument(file)) {
        cache.changed(path)
        return@invokeLater
      }
      cache.scanner.scan(document)
    }, cache.project.disposed)
  }
}
