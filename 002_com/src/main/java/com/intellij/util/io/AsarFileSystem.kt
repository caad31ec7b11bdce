/*
 * Reads an archive's JSON header once, at construction, into a tree of items, then serves file
 * contents by seeking into the same archive. The constructor checks the leading int, works out the
 * header size, skips eight bytes and hands the JSON reader and that size to readItem; getFile and
 * getDir look paths up in the resulting root. Each loadText or loadBytes call opens its own
 * channel and seeks to the item's offset, so item offsets act as absolute file positions.
 */
package com.intellij.util.io

import com.google.common.io.LittleEndianDataInputStream
import com.google.common.primitives.UnsignedInts
import com.google.gson.stream.JsonReader
import com.intellij.openapi.vfs.VirtualFile
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.SeekableByteChannel
import java.nio.file.Path

class AsarFileSystem(private val file: Path) {
  private val root: Map<String, Item>

  var vfsRoot: VirtualFile? = null

  init {
    root = LittleEndianDataInputStream(file.inputStream().buffered()).use { headerStream ->
      if (headerStream.readInt() != 4) {
        throw IOException("Incorrect header")
      }
      // should be unsigned, so, long
      val headerSize = UnsignedInts.toLong(headerStream.readInt()).toInt() + 8
      // Fails fast on a truncated archive before any JSON is parsed.
      if (file.size() < headerSize) {
        throw IOException("File size is less than specified header size")
      }

      // skip the next 8 bytes before the JSON header
      headerStream.readLong()
      val reader = JsonReader(headerStream.reader())
      readItem(reader, headerSize)!!
    }
  }

  fun loadText(path: String): CharSequence? {
    val file = getFile(path)
    return if (file == null) null else loadText(file)
  }

  fun loadText(item: FileItem): CharSequence {
    return file.newByteChannel().use { fileChannel ->
      fileChannel.position(item.offset)
      val dataInputStream = Channels.newInputStream(fileChannel).use {
        it.reader().readCharSequence(item.size)
      }
      return dataInputStream
    }
  }

  fun loadBytes(item: FileItem): ByteArray {
    file.newByteChannel().use { fileChannel ->
      fileChannel.position(item.offset)
      val buffer = ByteBuffer.allocate(item.size)
      // A single read may fill only part of the buffer, so it repeats until all item.size bytes
      // arrive; for a size of 10, reads of 6 then 4 end the loop, while end of file first throws.
      do {
        if (fileChannel.read(buffer) == -1) {
          throw IOException("Unexpected end of file")
        }
      }
      while (buffer.remaining() > 0)
      return buffer.array()
    }
  }

  /**
   * Yields null when getItem finds nothing or finds an item that is not a FileItem.
   */
  fun getFile(path: String) = getItem(path, root) as? FileItem

  fun getDir(path: String) = getItem(path, root) as? DirectoryItem

  fun openFileChannel(): SeekableByteChannel = file.newByteChannel()
}
