package com.intellij.util.io

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

/** An entry of an .asar archive's header: a file (its size and where its bytes are in the archive) or a folder of entries. */
sealed class Item

/** A file of the archive: its size, and the offset of its bytes from the archive's start (an unpacked file has none in it). */
class FileItem(val size: Int, val offset: Long, val unpacked: Boolean) : Item()

class DirectoryItem(val children: Map<String, Item>) : Item() {
  /**
   * One name only; getItem walks whole paths.
   */
  fun findChild(name: String): Item? = children[name]
}

/**
 * Reads the archive's header: the object whose "files" are the root's entries (each a folder with "files", or a file with "size"
 * and its "offset" as a string, counted from the header's end, dataOffset). Null when the header holds no "files".
 */
internal fun readItem(reader: JsonReader, dataOffset: Int): Map<String, Item>? {
  var files: Map<String, Item>? = null
  reader.beginObject()
  while (reader.hasNext()) {
    // Other keys are skipped; a repeated "files" overrides the earlier one.
    if (reader.nextName() == "files") files = readChildren(reader, dataOffset) else reader.skipValue()
  }
  reader.endObject()
  return files
}

private fun readChildren(reader: JsonReader, dataOffset: Int): Map<String, Item> {
  // Keeps the header's order.
  val children = LinkedHashMap<String, Item>()
  reader.beginObject()
  while (reader.hasNext()) {
    val name = reader.nextName()
    children[name] = readEntry(reader, dataOffset)
  }
  reader.endObject()
  return children
}

private fun readEntry(reader: JsonReader, dataOffset: Int): Item {
  var children: Map<String, Item>? = null
  // A missing key leaves size 0, offset 0 and packed.
  var size = 0
  var offset = 0L
  var unpacked = false
  reader.beginObject()
  while (reader.hasNext()) {
    when (reader.nextName()) {
      "files" -> children = readChildren(reader, dataOffset)
      "size" -> size = reader.nextLong().toInt()
      "offset" -> offset = if (reader.peek() == JsonToken.STRING) reader.nextString().toLong() else reader.nextLong()
      "unpacked" -> unpacked = reader.nextBoolean()
      else -> reader.skipValue()
    }
  }
  reader.endObject()
  // Any "files" makes a folder, even beside "size"; offsets are shifted by dataOffset: 1024 with
  // offset "100" gives 1124.
  return if (children != null) DirectoryItem(children) else FileItem(size, dataOffset + offset, unpacked)
}

/** The entry at the path ("a/b/c.js", '/' or '\' separated) below the root's entries, or null. */
internal fun getItem(path: String, root: Map<String, Item>): Item? {
  var children = root
  // "a//b\\c.js" gives a, b, c.js.
  val names = path.split('/', '\\').filter { it.isNotEmpty() }
  // A path of only separators names the root.
  if (names.isEmpty()) return DirectoryItem(root)
  for ((index, name) in names.withIndex()) {
    val item = children[name] ?: return null
    if (index == names.size - 1) return item
    // A middle name that is a file ends the walk with null.
    children = (item as? DirectoryItem)?.children ?: return null
  }
  return null
}
