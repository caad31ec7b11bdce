/*
 * Converts IDE editor offsets and virtual files into LSP positions and file URIs for requests sent
 * to the server.
 */
@file:JvmName("FlowJSLspServiceKt")

package com.intellij.lang.javascript.flow.lsp

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.Position

const val LANGUAGE_ID = "javascript"
fun Document.getPositionByOffset(offset: Int): Position {
  val lineNumber = this.getLineNumber(offset)
  // Offset 25 on a line starting at offset 20 gives character 5.
  return Position(lineNumber, offset - this.getLineStartOffset(lineNumber))
}

fun VirtualFile.toURI(): String {
  val path = if (this.path.startsWith("/")) this.path else "/" + this.path
  return "file://$path"
}
