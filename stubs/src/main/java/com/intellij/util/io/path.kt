// Stand-in for the host IDE's platform: file helpers on java.nio Path, with only the members the parts call.
package com.intellij.util.io

import java.io.IOException
import java.io.InputStream
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

/** The file's attributes, or null when it does not exist. */
fun Path.basicAttributesIfExists(): BasicFileAttributes? {
  return try {
    Files.readAttributes(this, BasicFileAttributes::class.java)
  }
  catch (e: NoSuchFileException) {
    null
  }
}

/** Deletes the file, or the directory with all it holds; nothing happens when it does not exist. */
fun Path.delete() {
  val attributes = basicAttributesIfExists() ?: return
  if (!attributes.isDirectory) {
    Files.deleteIfExists(this)
    return
  }
  Files.walkFileTree(this, object : SimpleFileVisitor<Path>() {
    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
      Files.deleteIfExists(file)
      return FileVisitResult.CONTINUE
    }

    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
      if (exc != null) throw exc
      Files.deleteIfExists(dir)
      return FileVisitResult.CONTINUE
    }
  })
}

fun Path.inputStream(): InputStream = Files.newInputStream(this)

fun Path.isHidden(): Boolean = Files.isHidden(this)

fun Path.readText(): String = String(Files.readAllBytes(this), Charsets.UTF_8)

/** Writes size bytes of data from offset, creating the parent directories first. */
fun Path.write(data: ByteArray, offset: Int, size: Int): Path {
  parent?.let { Files.createDirectories(it) }
  Files.newOutputStream(this).use { it.write(data, offset, size) }
  return this
}

fun Path.size(): Long = Files.size(this)

fun Path.newByteChannel(): java.nio.channels.SeekableByteChannel = Files.newByteChannel(this)

/** The file's text (UTF-8). */
fun Path.readChars(): CharSequence = readText()
