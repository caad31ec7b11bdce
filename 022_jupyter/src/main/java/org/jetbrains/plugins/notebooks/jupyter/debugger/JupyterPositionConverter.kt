package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.PyLocalPositionConverter
import com.jetbrains.python.debugger.PySourcePosition
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellPositionForJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile

/**
 * Converter for Jupyter Notebook cells. Client side contract is based on
 * combination of integer cell id and line number of the specific source line
 * within the cell.
 *
 * @see PyLocalPositionConverter
 * @see com.intellij.xdebugger.XSourcePosition
 */
class JupyterPositionConverter(val project: Project) : PyLocalPositionConverter() {
  /**
   * Finds the start position of the Cell
   *
   * @param position A position
   * @return A position of the cell containing given line. 0 column offset
   */
  private fun getCellStart(position: XSourcePosition): CellSourcePosition? {
    val file = position.file
    val document = getDocumentByOriginalVirtualFile(file) ?: return null
    // position.line is zero-based, so a document with 5 lines accepts lines 0 to 4 only.
    if (document.lineCount <= position.line) {
      // No such line in the document.
      return null
    }
    // The start offset of the line is enough to find the containing cell, since a line lies within
    // one cell.
    val cellStartOffset = document.getLineStartOffset(position.line)
    val notebook = getJupyterVirtualFileByOriginalVirtualFile(file) ?: return null
    val jCell = getJupyterCellByOffset(project, notebook, cellStartOffset) ?: return null
    return getCellPositionForJupyterCell(document, file, jCell)
  }

  /**
   * Finds the start position of the Cell
   *
   * @param position A position
   * @return A position of the cell containing given line. 0 column offset
   */
  fun getCellStartPosition(position: XSourcePosition): CellSourcePosition? {
    return getCellStart(position)
  }

  /**
   * Converts evaluation position received from iPython to a [PySourcePosition].
   *
   * @param filePath path to text file
   * @param line     one-based line number in a source code file (line shown in ui)
   * @return position converted to frame space
   */
  override fun convertPythonToFrame(filePath: String, line: Int): PySourcePosition {
    // iPython reports a cell as an integer id in place of a path. A path that does not parse as an
    // integer is an ordinary file and goes to the base converter unchanged.
    val cellId: Int
    try {
      cellId = filePath.toInt()
    } catch (e: NumberFormatException) {
      return super.convertPythonToFrame(filePath, line)
    }
    val position = JupyterDebugCellIdManager.getInstance(project).getCellPositionById(project, cellId)
    if (position == null) {
      LOG.warn("Failed to find cell for id $cellId")
      // An unknown id is logged, then passed through as a plain path rather than failing.
      return super.convertPythonToFrame(filePath, line)
    }
    // Turns the cell-relative line into a file line: a cell starting at line 10 with line 2 gives
    // 13.
    return super.convertPythonToFrame(position.start.file.path, position.start.line + line + 1)
  }

  /**
   * Converts a [PySourcePosition] to evaluation position for iPython.
   *
   * @param position position to convert
   * @return position converted
   */
  fun convertFrameToPython(position: PySourcePosition): PySourcePosition {
    // Returns the input unchanged when it cannot be mapped. The conversion back runs inside a read
    // action because it reads documents.
    val editorPosition = convertFromPython(position, "") ?: return position
    return ReadAction.compute(ThrowableComputable<PySourcePosition, RuntimeException> { convertToPython(editorPosition) })
  }

  /**
   * Converts a [XSourcePosition] to evaluation position for iPython.
   *
   * @param position position to convert
   * @return position converted to iPython space
   */
  override fun convertToPython(position: XSourcePosition): PySourcePosition {
    val cellStartPosition = getCellStart(position)
    if (cellStartPosition == null) {
      val manager = JupyterDebugCellIdManager.getInstance(project)
      // Only warns for files the cell id manager has indexed. Other files fall back to the base
      // converter without noise.
      if(manager.isFileIndexed(position.file.path)) {
        LOG.warn(PyDebuggerException("Failed to find cell position for $position"))
      }
      return super.convertToPython(position)
    }
    val id = JupyterDebugCellIdManager.getInstance(project).getIdByPosition(project, cellStartPosition)
    // The line becomes relative to the cell start: line 15 in a cell starting at 12 gives 3.
    return JupyterSourcePosition(id, position.line - cellStartPosition.start.line)
  }

  /**
   * Converts a [PySourcePosition] to a [XSourcePosition] wrapped into a [JupyterEditorSourcePosition].
   *
   * @param position  position in iPython space
   * @param frameName name of the function if any
   * @return position converted to jupyter space
   */
  override fun convertFromPython(position: PySourcePosition, frameName: String): XSourcePosition? {
    val editorPosition = super.convertFromPython(position, frameName)
    if (editorPosition == null) {
      return null
    }
    // Wraps the base result so callers get a Jupyter editor position. A null base result stays
    // null.
    return JupyterEditorSourcePosition(project, editorPosition)
  }

  companion object {
    val LOG : Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
