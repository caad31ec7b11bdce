/*
 * Finds and loads the JavaScript source map for a debugged script. It looks for a sourceMappingURL
 * reference at the end of the script, which may be a local file, an entry inside an .asar archive
 * or a virtual file. The reference is then resolved as a data URI, an absolute path or a path
 * relative to the script, or a sibling ".map" file is used when there is no reference. The map
 * text goes to debugProcess.decodeSourceMap, and a map given by URL may also be fetched over http
 * or https. Only the last line of a script is decoded, by reading the file backwards in chunks.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.findByRelativePath
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.CharsetToolkit
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.AsarFileSystem
import com.intellij.util.io.FileItem
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.URLUtil
import com.intellij.util.io.readCharSequence
import com.intellij.util.io.readChars
import io.netty.util.CharsetUtil
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.SeekableByteChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.doCanonicalize
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.rpc.LOG

const val ASAR = ".asar/"

private const val REFERENCE = "//(?:@|#)[ \\t]sourceMappingURL=[ \\t]*(?:file://)?([^\\r\\n]*)\\s*(?:\\*/\\s*)?$"
/**
 * The whole-file variant needs a line break before the reference; the bare variant is used on text
 * from tail, which is already the last line.
 */
private val REFERENCE_PATTERN_FILE = Pattern.compile("[\\r\\n]$REFERENCE")
private val REFERENCE_PATTERN_LINE = Pattern.compile(REFERENCE)

/**
 * Reads only the tail of the entry's byte range inside the archive channel, starting at the
 * entry's offset.
 */
internal fun AsarFileSystem.getSourceMapUrlFromAsar(path: String): String? =
  getFile(path)?.let { file -> openFileChannel().use { getSourceMapUrl(tail(it, file.size, file.offset.toInt()), REFERENCE_PATTERN_LINE) } }

/**
 * Relative paths count as internal, except "evalmachine.<anonymous>", and get no local lookup.
 */
internal fun Url.isInternalNodeJsScript(): Boolean {
  return !FileUtil.isAbsolutePlatformIndependent(path) && path != "evalmachine.<anonymous>"
}

internal fun findSourceMapLocally(script: Script, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  if (script.url.isInternalNodeJsScript()) {
    return null
  }

  val scriptPath = script.url.path

  val asarIndex = scriptPath.indexOf(ASAR)
  if (asarIndex > 0) {
    // The ASAR constant is six characters long, so "+ 5" keeps ".asar" without the slash;
    // "/app/x.asar/lib/a.js" gives archive "/app/x.asar" and relative path "lib/a.js".
    debugProcess.getAsarFs(scriptPath.substring(0, asarIndex + 5))?.let {
      val scriptRelativePath = scriptPath.substring(asarIndex + ASAR.length)
      // Without a reference in the entry, the let yields null and the regular file lookup below
      // runs instead.
      val url = it.getSourceMapUrlFromAsar(scriptRelativePath) ?: return@let null
      // An empty reference means no map, and no other lookup is tried.
      if (url.isEmpty()) {
        return null
      }
      else if (URLUtil.isDataUri(url)) {
        return loadFromDataUri(debugProcess, script, url)
      }
      else if (FileUtil.isAbsolutePlatformIndependent(url)) {
        return decodeLocalSourceMap(url, debugProcess)
      }

      (it.getDir(PathUtilRt.getParentPath(scriptRelativePath))?.findChild(url) as? FileItem)?.let { item ->
        return debugProcess.decodeSourceMap(it.loadText(item), script.url, true)
      }

      return null
    }
  }

  // Tries the script path as given, then a project-relative lookup; if neither is a regular file,
  // there is no map.
  val localVirtualFile = regularFile(scriptPath) ?: findByRelativePath(scriptPath, debugProcess.session.project)?.let { regularFile(it.path) } ?: return null
  val url = getSourceMapUrl(localVirtualFile)
  if (url == null) {
    // The sibling "<name>.map" is accepted only if it is at most 100 ms older than the script; a
    // script at 1000 ms with a map at 950 passes (1050 ≥ 1000), but with a map at 850 it fails
    // (950 < 1000).
    val sourceMapPath = localVirtualFile.parent.resolve("${localVirtualFile.getFileName()}.map")
    return if (Files.isRegularFile(sourceMapPath) && Files.getLastModifiedTime(sourceMapPath).toMillis() + 100 >= Files.getLastModifiedTime(localVirtualFile).toMillis()) {
      debugProcess.decodeSourceMap(sourceMapPath.readChars(), script.url, true)
    }
    else {
      null
    }
  }
  if (url.isEmpty()) {
    return null
  }
  if (URLUtil.isDataUri(url)) {
    return loadFromDataUri(debugProcess, script, url)
  }

  // Path.resolve returns an absolute reference unchanged and resolves a relative one against the
  // script's directory.
  return decodeSourceMap(localVirtualFile.parent.resolve(url), debugProcess)
}

private fun decodeLocalSourceMap(path: String, debugProcess: JavaScriptDebugProcess<*>) = decodeSourceMap(Paths.get(path), debugProcess)

/**
 * The map's own local URL becomes the base passed to decodeSourceMap, and a missing or non-regular
 * file gives null.
 */
private fun decodeSourceMap(file: Path, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  return if (Files.isRegularFile(file)) {
    debugProcess.decodeSourceMap(file.normalize().readChars(), Urls.newLocalFileUrl(file.toString()), true)
  }
  else {
    null
  }
}

private fun loadFromDataUri(debugProcess: JavaScriptDebugProcess<*>, script: Script, url: String): SourceMap? = loadFromDataUri(url, script.url)?.let { debugProcess.decodeSourceMap(it, script.url, true) }

internal fun regularFile(path: String) = Paths.get(path).let { if (Files.isRegularFile(it)) it else null }

/**
 * Tries a file known to the debug process first, refreshing it so current content is read, then a
 * local path, and only then http or https.
 */
internal fun findSourceMap(parsedUrl: Url, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  val sourceMapFile = debugProcess.findFile(parsedUrl, false, null)
  when {
    sourceMapFile != null -> {
      sourceMapFile.refresh(false, false)
      return debugProcess.decodeSourceMap(VfsUtil.loadText(sourceMapFile), Urls.newLocalFileUrl(sourceMapFile), true)
    }
    parsedUrl.isInLocalFileSystem() -> return decodeLocalSourceMap(parsedUrl.path, debugProcess)
    parsedUrl.getScheme() != "http" && parsedUrl.getScheme() != "https" -> {
      LOG.warn("Cannot load source map from '$parsedUrl': scheme ${parsedUrl.getScheme()} is not supported")
      return null
    }
    else -> {
      return loadRemoteSourceMapData(parsedUrl)?.let { debugProcess.decodeSourceMap(it, parsedUrl, true) }
    }
  }
}

private fun loadRemoteSourceMapData(parsedUrl: Url): CharSequence? {
  // This is the start timestamp; the finally block logs the elapsed time at debug level whether
  // the request succeeds or fails.
  val spentTime = System.nanoTime()
  val url = parsedUrl.toExternalForm()
  try {
    val data = HttpRequests
      .request(parsedUrl)
      .productNameAsUserAgent()
      .tuner(object : HttpRequests.ConnectionTuner {
        override fun tune(connection: URLConnection) {
          if (BuiltInServerManager.getInstance().isOnBuiltInWebServer(parsedUrl)) {
            // Requests to the built-in web server carry a token in the "x-ijt" header.
            connection.setRequestProperty("x-ijt", acquireToken())
          }
        }
      })
      .readChars()
    return if (data.isEmpty()) null else data
  }
  catch (e: HttpRequests.HttpStatusException) {
    LOG.debug(e)
    return null
  }
  catch (e: Exception) {
    LOG.error(e)
    return null
  }
  finally {
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Load %s took %d ms", url, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - spentTime)))
    }
  }
}

internal fun getStringFromDataUri(dataUrl: String): String? {
  // Surrounding quotes are stripped first; group 3 is compared case-insensitively with ";base64",
  // and otherwise group 4 is returned as it is.
  val info = StringUtil.unquoteString(dataUrl)
  val matcher = URLUtil.DATA_URI_PATTERN.matcher(info)
  if (!matcher.matches()) {
    return null
  }

  try {
    val content = matcher.group(4)
    if (";base64".equals(matcher.group(3), true)) {
      return String(Base64.getDecoder().decode(content), Charsets.UTF_8)
    }
    else {
      return content
    }
  }
  catch (e: IllegalArgumentException) {
    LOG.warn(e)
    return null
  }
}

internal fun loadFromDataUri(sourceMapUrl: String, baseFileUrl: Url): CharSequence? {
  val path = baseFileUrl.path
  // Scripts whose path ends with "nodent.min.js" never get a map from a data URI.
  if (path.endsWith("nodent.min.js")) {
    return null
  }

  val str = getStringFromDataUri(sourceMapUrl)
  if (str == null) {
    LOG.error("Cannot decode sourcemap data URI $baseFileUrl")
    return null
  }
  return if (str.isEmpty()) null else str
}

internal fun canonicalizeUrl(url: String, baseUrl: Url?): Url {
  // A URL containing a scheme separator, or any URL when there is no base, is taken as absolute;
  // otherwise it is resolved against the base.
  return if (baseUrl == null || url.contains(URLUtil.SCHEME_SEPARATOR)) Urls.newFromEncoded(url) else doCanonicalize(url, baseUrl, true, false)
}

internal fun VirtualFile.loadFile(): CharSequence {
  return readCharSequence(InputStreamReader(inputStream, charset), length.toInt())
}

internal fun getSourceMapUrl(file: VirtualFile): String? {
  try {
    // Local files are searched through the byte tail of the file, while other virtual files are
    // loaded whole and matched with the whole-file pattern; I/O errors are logged and give null.
    if (file.isInLocalFileSystem()) {
      return getSourceMapUrl(Paths.get(file.path))
    }
    else {
      return getSourceMapUrl(file.loadFile(), REFERENCE_PATTERN_FILE)
    }
  }
  catch (e: IOException) {
    LOG.error(e)
    return null
  }
}

internal fun getSourceMapUrl(file: Path) = getSourceMapUrl(tail(file), REFERENCE_PATTERN_LINE)

private fun getSourceMapUrl(string: CharSequence?, pattern: Pattern): String? {
  if (string == null) {
    return null
  }

  val matcher = pattern.matcher(string)
  return if (matcher.find()) matcher.group(1) else null
}

internal fun tail(file: Path): CharSequence? {
  return Files.newByteChannel(file).use { tail(it, Files.size(file).toInt()) }
}

// Reads the last line of the region backwards, skipping trailing line breaks and ';', ')', '}' characters
private fun tail(channel: SeekableByteChannel, size: Int, offset: Int = 0): CharSequence? {
  // Chunks go from the end towards the region start; a 10000-byte region is read as 5904..10000,
  // then 1808..5904, then a shortened chunk 0..1808.
  var bufferSize = Math.min(4096, size)
  var fileOffset = offset + (size - bufferSize)
  var trim = true
  var string: StringBuilder? = null
  var charBuffer: CharBuffer? = null
  val buffer = ByteBuffer.allocate(bufferSize)
  while (fileOffset >= offset) {
    channel.position(fileOffset.toLong())
    var n = 0
    // The read repeats until the buffer is full or the channel returns no more bytes.
    do {
      val l = channel.read(buffer)
      if (l <= 0) {
        break
      }

      n += l
    }
    while (n < bufferSize)

    for (i in buffer.position() - 1 downTo 0) {
      val c = buffer.get(i).toInt().toChar()
      if (trim) {
        // Trimming lowers the limit, so "…a.map\n});\n" is scanned back past "\n;)}\n" and the
        // result ends at "a.map".
        if (c == '\n' || c == '\r' || c == ';' || c == ')' || c == '}') {
          buffer.limit(i)
          continue
        }
        else {
          trim = false
        }
      }

      // The first line break after trimming ends the last line; the bytes after it are decoded and
      // put in front of the text from later chunks.
      if (c == '\n') {
        buffer.position(i + 1)
        if (charBuffer == null) {
          charBuffer = CharBuffer.allocate(buffer.remaining())
        }
        decodeString(buffer, charBuffer!!)
        return string?.insert(0, charBuffer) ?: charBuffer
      }
    }

    // If the chunk has no line break, all of it is decoded and prepended, and the scan moves to
    // the earlier chunk.
    if (string == null) {
      string = StringBuilder(bufferSize * 2)
    }
    if (charBuffer == null) {
      charBuffer = CharBuffer.allocate(bufferSize)
    }
    buffer.position(0)
    decodeString(buffer, charBuffer!!)
    string.insert(0, charBuffer)
    buffer.clear()
    charBuffer!!.clear()

    // Reaching the region start without a line break gives null, so a single-line region yields no
    // text.
    if (fileOffset == offset) {
      return null
    }
    else if (fileOffset - offset < bufferSize) {
      bufferSize = fileOffset - offset
      buffer.limit(bufferSize)
      fileOffset = offset
    }
    else {
      fileOffset -= bufferSize
    }
  }

  return null
}

/**
 * Decodes the buffer as UTF-8 in one pass, throws on malformed input, and flips the char buffer so
 * the caller can read it.
 */
private fun decodeString(byteBuffer: ByteBuffer, charBuffer: CharBuffer) {
  val decoder = CharsetUtil.decoder(CharsetToolkit.UTF8_CHARSET)
  var result = decoder.decode(byteBuffer, charBuffer, true)
  if (!result.isUnderflow) {
    result.throwException()
  }
  result = decoder.flush(charBuffer)
  if (!result.isUnderflow) {
    result.throwException()
  }

  charBuffer.flip()
}
