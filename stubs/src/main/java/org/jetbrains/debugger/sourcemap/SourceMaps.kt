// Stand-in for the host IDE's script debugger core: source maps read from their JSON (the base64 VLQ mappings decoded), their
// mappings ordered by the generated file and by each source, the sources resolved against the map's URL (and their embedded
// contents), and URL canonicalization.
@file:JvmName("SourceMaps")
package org.jetbrains.debugger.sourcemap

import com.google.gson.JsonParser
import com.intellij.util.Url
import com.intellij.util.Urls
import java.io.File

interface MappingEntry {
  val generatedLine: Int
  val generatedColumn: Int
  /** The source line and column (from 0), -1 for a mapping to no source. */
  val sourceLine: Int
  val sourceColumn: Int
  /** The source's index, -1 for none. */
  val source: Int
  val name: String?
}

data class Mapping(override val generatedLine: Int,
                   override val generatedColumn: Int,
                   override val source: Int,
                   override val sourceLine: Int,
                   override val sourceColumn: Int,
                   override val name: String?) : MappingEntry

/** Mappings in the order of their lines and columns (of the generated file, or of a source). */
class MappingList(private val mappings: List<MappingEntry>, private val bySource: Boolean) {
  private fun line(m: MappingEntry) = if (bySource) m.sourceLine else m.generatedLine
  private fun column(m: MappingEntry) = if (bySource) m.sourceColumn else m.generatedColumn

  val size: Int
    get() = mappings.size

  operator fun get(index: Int) = mappings[index]

  fun getNext(mapping: MappingEntry?): MappingEntry? {
    if (mapping == null) return null
    val index = mappings.indexOf(mapping)
    return if (index < 0 || index + 1 >= mappings.size) null else mappings[index + 1]
  }

  fun getNextOnTheSameLine(mapping: MappingEntry): MappingEntry? = getNext(mapping)?.takeIf { line(it) == line(mapping) }

  fun getMappingsInLine(line: Int): List<MappingEntry> = mappings.filter { line(it) == line }

  /** The mapping at or before the column on the line (the line's first one when the column is before all), or null. */
  fun getMapping(line: Int, column: Int): MappingEntry? {
    val inLine = getMappingsInLine(line)
    if (inLine.isEmpty()) return null
    return inLine.lastOrNull { column(it) <= column } ?: inLine.first()
  }
}

class SourceResolver(private val rawSources: List<String>, val canonicalizedUrls: Array<Url>, private val sourceContents: List<String?>?) {
  fun getSourceContent(index: Int): String? = if (index < 0) null else sourceContents?.getOrNull(index)

  /** The index of the source's URL (-1 when it is not a source of the map). */
  fun getSourceIndex(url: Url): Int {
    val index = canonicalizedUrls.indexOf(url)
    if (index >= 0) return index
    return canonicalizedUrls.indexOfFirst { it.equalsIgnoreParameters(url) || it.toExternalForm() == url.toExternalForm() }
  }

  fun getRawSource(index: Int) = rawSources[index]
}

class OneLevelSourceMap(private val outFile: String?,
                        private val generatedMappings: MappingList,
                        private val sourceIndexToMappings: Array<MappingList>,
                        private val sourceResolver: SourceResolver,
                        private val hasNameMappings: Boolean) : SourceMap {
  override fun getOutFile() = outFile

  override fun getSources() = sourceResolver.canonicalizedUrls

  override fun getGeneratedMappings() = generatedMappings

  override fun findSourceMappings(sourceIndex: Int) = sourceIndexToMappings[sourceIndex]

  override fun getSourceResolver() = sourceResolver

  override fun getHasNameMappings() = hasNameMappings

  override fun getSourceLineByRawLocation(rawLine: Int, rawColumn: Int) = generatedMappings.getMapping(rawLine, rawColumn)?.sourceLine ?: -1
}

private const val BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/**
 * Reads a source map; its sources are resolved against the map's URL (the sourceRoot first). Null when the text is no source map
 * (a section map is not read).
 */
fun decodeSourceMap(text: CharSequence, mapUrl: Url?): SourceMap? {
  val json = try {
    JsonParser.parseString(text.toString().removePrefix(")]}'")).asJsonObject
  }
  catch (e: Exception) {
    return null
  }
  if (json.has("sections") || !json.has("mappings")) return null
  val sourceRoot = json.get("sourceRoot")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
  val rawSources = json.getAsJsonArray("sources")?.map { if (it.isJsonNull) "" else it.asString } ?: emptyList()
  val contents = json.getAsJsonArray("sourcesContent")?.map { if (it.isJsonNull) null else it.asString }
  val names = json.getAsJsonArray("names")?.map { it.asString } ?: emptyList()
  val urls = Array(rawSources.size) { i ->
    val source = rawSources[i]
    val withRoot = if (sourceRoot.isEmpty() || source.contains("://") || source.startsWith("/")) source else sourceRoot.trimEnd('/') + "/" + source
    if (mapUrl == null) Urls.newFromEncoded(withRoot) else doCanonicalize(withRoot, mapUrl, true, true)
  }

  val mappings = ArrayList<MappingEntry>()
  var hasNames = false
  var source = 0
  var sourceLine = 0
  var sourceColumn = 0
  var nameIndex = 0
  json.get("mappings").asString.split(';').forEachIndexed { generatedLine, lineText ->
    var generatedColumn = 0
    for (segmentText in lineText.split(',')) {
      if (segmentText.isEmpty()) continue
      val segment = decodeVlq(segmentText)
      generatedColumn += segment[0]
      if (segment.size < 4) {
        mappings.add(Mapping(generatedLine, generatedColumn, -1, -1, -1, null))
        continue
      }
      source += segment[1]
      sourceLine += segment[2]
      sourceColumn += segment[3]
      var name: String? = null
      if (segment.size >= 5) {
        nameIndex += segment[4]
        name = names.getOrNull(nameIndex)
        hasNames = true
      }
      mappings.add(Mapping(generatedLine, generatedColumn, source, sourceLine, sourceColumn, name))
    }
  }
  val bySource = Array(rawSources.size) { index ->
    MappingList(mappings.filter { it.source == index }.sortedWith(compareBy<MappingEntry>({ it.sourceLine }, { it.sourceColumn })), true)
  }
  return OneLevelSourceMap(json.get("file")?.takeIf { it.isJsonPrimitive }?.asString, MappingList(mappings, false), bySource,
                           SourceResolver(rawSources, urls, contents), hasNames)
}

private fun decodeVlq(text: String): IntArray {
  val result = ArrayList<Int>(5)
  var value = 0
  var shift = 0
  for (c in text) {
    val digit = BASE64.indexOf(c)
    if (digit < 0) throw IllegalArgumentException("Not a base64 digit: $c")
    value += (digit and 31) shl shift
    if (digit and 32 != 0) {
      shift += 5
    }
    else {
      result.add(if (value and 1 == 1) -(value shr 1) else value shr 1)
      value = 0
      shift = 0
    }
  }
  return result.toIntArray()
}

/**
 * Resolves the URL against the base URL (against its folder when the base is a file). A relative URL against a local base gives a
 * local file URL; an absolute path stays a local file when asked (and it exists), else it takes the base's scheme and authority.
 */
fun doCanonicalize(url: String, baseUrl: Url, baseUrlIsFile: Boolean, asLocalFileIfAbsoluteAndExists: Boolean): Url {
  if (url.contains("://") || url.startsWith("data:")) return Urls.newFromEncoded(url)
  if (url.startsWith("/") || url.startsWith("\\")) {
    if (baseUrl.isInLocalFileSystem || asLocalFileIfAbsoluteAndExists && File(url).exists()) return Urls.newLocalFileUrl(url)
    return Urls.newUrl(baseUrl.scheme ?: "file", baseUrl.authority ?: "", url)
  }
  var basePath = baseUrl.path
  if (baseUrlIsFile) basePath = basePath.substring(0, basePath.lastIndexOf('/').coerceAtLeast(0))
  val segments = ArrayList(basePath.split('/'))
  for (segment in url.split('/')) {
    when (segment) {
      "." -> {}
      ".." -> if (segments.size > 1) segments.removeAt(segments.size - 1)
      else -> segments.add(segment)
    }
  }
  val path = segments.joinToString("/")
  return if (baseUrl.isInLocalFileSystem) Urls.newLocalFileUrl(path) else Urls.newUrl(baseUrl.scheme, baseUrl.authority ?: "", path)
}
