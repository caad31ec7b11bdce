package com.intellij.util.io

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path

/**
 * The .asar archives (an Electron app's scripts): the header's folders and files are read, a file's text and bytes come from
 * its offset after the header, a folder or a missing path is no file.
 */
class AsarFileSystemTest {
  @TempDir
  lateinit var dir: Path

  /** An archive as asar writes it: two little-endian pickles (the header's size, then the JSON header), then the files' bytes. */
  private fun archive(files: Map<String, String>): Path {
    var offset = 0
    val entries = files.entries.joinToString(",") { (name, text) ->
      """"$name":{"size":${text.toByteArray().size},"offset":"$offset"}""".also { offset += text.toByteArray().size }
    }
    val json = """{"files":{"lib":{"files":{$entries}}}}""".toByteArray()
    val padded = (json.size + 3) / 4 * 4
    val header = ByteBuffer.allocate(16 + padded).order(ByteOrder.LITTLE_ENDIAN).putInt(4).putInt(8 + padded).putInt(4 + padded).putInt(json.size).put(json)
    return dir.resolve("app.asar").also { Files.write(it, header.array() + files.values.joinToString("").toByteArray()) }
  }

  @Test
  fun `files of the archive's folders are read from their offsets, folders and missing paths are no files`() {
    val fs = AsarFileSystem(archive(linkedMapOf("main.js" to "start()\n//# sourceMappingURL=main.js.map\n", "util.js" to "export const two = 2\n")))
    assertEquals("export const two = 2\n", fs.loadText("lib/util.js").toString())
    assertEquals("start()\n//# sourceMappingURL=main.js.map\n", String(fs.loadBytes(fs.getFile("/lib/main.js")!!)))
    assertNull(fs.getFile("lib"))
    assertNotNull(fs.getDir("lib"))
    assertNull(fs.getFile("lib/missing.js"))
  }
}
