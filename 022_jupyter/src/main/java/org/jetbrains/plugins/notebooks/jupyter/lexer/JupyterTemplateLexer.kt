package org.jetbrains.plugins.notebooks.jupyter.lexer

import com.intellij.lexer.LexerBase
import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.CELL_MARKER
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.MARKDOWN_CELL_SUFFIX
import org.jetbrains.plugins.notebooks.jupyter.nbformat.RAW_CELL_SUFFIX
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

/**
 * Lexes the notebook's source form line by line: a line starting with "#%%" is a cell marker (its line break included), with the
 * " md" or " raw" suffix of a markdown or raw cell; the text up to the next marker is the cell's source, the text before the first
 * marker the stem cell's (code). A code cell whose first line starts with "%%" has that line as its cell magic. With a notebook
 * set, a line that is the name (marker text) a cell of the notebook keeps is that cell's marker too.
 */
class JupyterTemplateLexer : LexerBase() {
  internal var notebook: JupyterNotebook? = null

  private var buffer: CharSequence = ""
  private var endOffset = 0
  private val starts = ArrayList<Int>()
  private val types = ArrayList<IElementType>()
  private var index = 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    this.endOffset = endOffset
    starts.clear()
    types.clear()
    index = 0
    val names = notebook?.cells?.mapNotNull { cell -> cell.getMetadata("name")?.asString?.let { it to cell.cellType } }?.toMap() ?: emptyMap()
    var sourceType: IElementType = JupyterTypes.CODE_SOURCE
    var sourceStart = startOffset
    var lineStart = startOffset
    var firstLineOfCell = false
    while (lineStart < endOffset) {
      var lineEnd = lineStart
      while (lineEnd < endOffset && buffer[lineEnd] != '\n') lineEnd++
      val nextLine = if (lineEnd < endOffset) lineEnd + 1 else endOffset
      val markerType = markerType(buffer.subSequence(lineStart, lineEnd).toString(), buffer.subSequence(lineStart, nextLine).toString(), names)
      if (markerType != null) {
        if (sourceStart < lineStart) add(sourceStart, sourceType)
        add(lineStart, markerType)
        sourceType = when (markerType) {
          JupyterTypes.MARKDOWN_MARKER -> JupyterTypes.MARKDOWN_SOURCE
          JupyterTypes.RAW_MARKER -> JupyterTypes.RAW_SOURCE
          else -> JupyterTypes.CODE_SOURCE
        }
        sourceStart = nextLine
        firstLineOfCell = markerType == JupyterTypes.CODE_MARKER
      }
      else if (firstLineOfCell && buffer.startsWith("%%", lineStart)) {
        add(lineStart, JupyterTypes.MAGIC)
        sourceStart = nextLine
        firstLineOfCell = false
      }
      else {
        firstLineOfCell = false
      }
      lineStart = nextLine
    }
    if (sourceStart < endOffset) add(sourceStart, sourceType)
  }

  private fun CharSequence.startsWith(prefix: String, offset: Int): Boolean =
    offset + prefix.length <= endOffset && subSequence(offset, offset + prefix.length).toString() == prefix

  private fun markerType(line: String, lineWithBreak: String, names: Map<String, JupyterCellType>): IElementType? {
    val named = names[lineWithBreak]
    return when {
      line.startsWith(CELL_MARKER) -> when (line.substring(CELL_MARKER.length)) {
        MARKDOWN_CELL_SUFFIX -> JupyterTypes.MARKDOWN_MARKER
        RAW_CELL_SUFFIX -> JupyterTypes.RAW_MARKER
        else -> JupyterTypes.CODE_MARKER
      }
      named == JupyterCellType.MARKDOWN -> JupyterTypes.MARKDOWN_MARKER
      named == JupyterCellType.RAW -> JupyterTypes.RAW_MARKER
      named != null -> JupyterTypes.CODE_MARKER
      else -> null
    }
  }

  private fun add(start: Int, type: IElementType) {
    starts.add(start)
    types.add(type)
  }

  override fun getTokenType(): IElementType? = if (index < types.size) types[index] else null

  override fun getTokenStart(): Int = if (index < starts.size) starts[index] else endOffset

  override fun getTokenEnd(): Int = if (index + 1 < starts.size) starts[index + 1] else endOffset

  override fun advance() {
    index++
  }

  override fun getBufferSequence(): CharSequence = buffer

  override fun getBufferEnd(): Int = endOffset

  override fun getState(): Int = 0
}
