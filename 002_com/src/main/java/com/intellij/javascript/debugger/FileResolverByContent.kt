/*
 * Maps a script URL reported by a JavaScript debugger to a project file. Both resolvers look up
 * project content files that share the URL's file name and narrow the candidates. When the
 * script's content is known, they pass the candidates with that content to selectMostSimilarFile.
 * It skips directories, files of very different size and, when a project is given, minified files,
 * then keeps the best content match above a similarity floor. Webpack sources are stripped of
 * their footer comment before comparison.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.JSMinifiedFileUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.endsWithName
import com.intellij.openapi.util.text.SimilarityIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.intellij.util.PathUtilRt
import com.intellij.util.SmartList
import com.intellij.util.Url

/**
 * Percentage floor for both the size ratio and the normalized content score; a candidate must beat
 * it strictly, so a score of at least 61 is needed.
 */
private const val MIN_SIMILARITY = 60

/**
 * Handles a local path that passes through an .asar archive: it prefers the same relative path
 * under the archive's vfsRoot, otherwise project files whose path ends with that relative path,
 * picked by similarity to the bytes stored in the archive.
 */
fun JavaScriptDebugProcess<*>.findFileIfAsar(url: Url): VirtualFile? {
  if (!url.isInLocalFileSystem) {
    return null
  }

  val scriptPath = url.path
  val index = scriptPath.indexOf(".asar/")
  // A path starting with ".asar/" has no archive name before it, so index 0 is rejected like a
  // missing marker.
  if (index <= 0) {
    return null
  }

  // For /app/res/app.asar/lib/main.js this gives the archive /app/res/app.asar and the relative
  // path lib/main.js.
  val archivePath = scriptPath.substring(0, index + ".asar".length)
  val system = getAsarFs(archivePath) ?: return null
  val scriptRelativePath = scriptPath.substring(index + ".asar/".length)
  // Returns null if the archive filesystem has no such entry, since its bytes are needed for the
  // comparison below.
  val file = system.getFile(scriptRelativePath) ?: return null
  val vfsRoot = system.vfsRoot
  if (vfsRoot != null) {
    val fileUnderRoot = vfsRoot.findFileByRelativePath(scriptRelativePath)
    if (fileUnderRoot != null) {
      return fileUnderRoot
    }
  }

  val scope = ProjectScope.getContentScope(session.project)
  var files: Collection<VirtualFile> = runReadAction { FilenameIndex.getVirtualFilesByName(session.project, PathUtilRt.getFileName(scriptRelativePath), scope) }
  if (files.isEmpty()) {
    return null
  }
  else {
    // Keeps only files whose trailing path components equal the archive-relative path, not just
    // the file name.
    files = files.filterTo(SmartList()) { it.path.endsWithName(scriptRelativePath) }
    // if multiple files mapped to single script file, find by sources
    if (files.isEmpty()) {
      return null
    }
  }

  return selectMostSimilarFile(files, system.loadBytes(file))
}

/**
 * With source content the most similar candidate wins; without it a file is returned only when
 * exactly one project file has the URL's name. If content is given but nothing matches, the result
 * is null even when there is a single candidate.
 */
fun resolveFileBySourceUrl(project: Project, url: Url, _sourceContent: String?): VirtualFile? {
  var sourceContent: String? = _sourceContent

  if (hasWebpackScheme(url)) {
    // webpack library files are not resolved
    if (isWebpackLibraryFile(url)) {
      return null
    }

    // strip the webpack footer comment before comparing contents
    if (sourceContent != null) {
      sourceContent = cutOffWebpackFooter(sourceContent)
    }
  }

  // Remote http(s) scripts without content cannot be compared, so a project file with the same
  // name is not accepted on its name alone.
  if (sourceContent.isNullOrEmpty() && (url.scheme == "http" || url.scheme == "https")) {
    return null
  }

  val fileName = PathUtilRt.getFileName(url.path)
  if (fileName.isNotEmpty()) {
    val scope = ProjectScope.getContentScope(project)
    val files = runReadAction { FilenameIndex.getVirtualFilesByName(project, fileName, scope) }
    if (!files.isEmpty()) {
      if (!sourceContent.isNullOrEmpty()) {
        val file = selectMostSimilarFile(files, sourceContent!!, project)
        if (file != null) {
          return file
        }
      }
      else if (files.size == 1) {
        return files.first()
      }
    }
  }
  return null
}

private fun cutOffWebpackFooter(sourceContent: String): String {
  val webpackFooterIndex = sourceContent.indexOf("WEBPACK FOOTER")
  if (webpackFooterIndex > 0 && sourceContent.length - webpackFooterIndex < 300) {
    var webpackFooterStartIndex = -1
    for (i in webpackFooterIndex - 1 downTo 1) {
      val c = sourceContent[i]
      if (c == '/' || c == '*') {
        webpackFooterStartIndex = i
      }
      else if (!c.isWhitespace()) {
        break
      }
    }

    if (webpackFooterStartIndex > 0) {
      return sourceContent.substring(0, webpackFooterStartIndex)
    }
  }
  return sourceContent
}

fun selectMostSimilarFile(files: Collection<VirtualFile>, sourceContent: String, project: Project? = null): VirtualFile? =
  selectMostSimilarFile(files, sourceContent.toByteArray(), project)

/**
 * The source SimilarityIndex is built lazily and only once, the first time a candidate passes the
 * cheap filters without being byte-identical.
 */
fun selectMostSimilarFile(files: Collection<VirtualFile>, sourceBytes: ByteArray, project: Project? = null): VirtualFile? {
  var sourceIndex: SimilarityIndex? = null
  var matchedFile: VirtualFile? = null
  var lastMatchedScore = MIN_SIMILARITY

  for (file in files) {
    if (file.isDirectory) {
      continue
    }

    val length = file.length.toInt()
    // skip files whose size differs too much from the source (this also skips empty files)
    val max = Math.max(sourceBytes.size, length)
    val min = Math.min(sourceBytes.size, length)
    // A 1000-byte source against a 500-byte file gives 50 and is skipped; a 700-byte file gives 70
    // and is compared.
    if (max == 0 || min * 100 / max < MIN_SIMILARITY) {
      continue
    }

    if (project != null && runReadAction { JSMinifiedFileUtil.isFileMinified(file, project) }) {
      continue
    }

    val contentScore: Int
    val contentEntry = file.contentsToByteArray()
    if (sourceBytes.contentEquals(contentEntry)) {
      contentScore = 10000
    }
    else {
      contentScore = (sourceIndex ?: SimilarityIndex(sourceBytes).also { sourceIndex = it }).score(SimilarityIndex(contentEntry))
    }
    // content score is 0..10000, normalize it to 0..100
    val score = (contentScore * 99 + 100) / 10000
    // Strictly greater, so on ties the earlier file stays, and a later exact match does not
    // replace an earlier file that also scored 99.
    if (score > lastMatchedScore) {
      matchedFile = file
      lastMatchedScore = score
    }
  }
  return matchedFile
}
