/*
 * Links a notebook's original virtual file to its editor and its JupyterVirtualFile through
 * user-data keys, and finds notebook cells in the PSI of that JupyterVirtualFile. The getters
 * return null until something stores values under these keys on the original file. Cell lookups
 * all go through getCells, which lists the cells, and getCellIndex, which picks the last cell
 * starting at or before an offset.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XDebuggerUtil
import org.jetbrains.plugins.notebooks.jupyter.debugger.CellSourcePosition
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile

val JUPYTER_EDITOR_KEY: Key<Editor> = Key.create<Editor>("JUPYTER_EDITOR_KEY")
val JUPYTER_VIRTUAL_FILE_KEY: Key<JupyterVirtualFile> = Key.create<JupyterVirtualFile>("JUPYTER_VIRTUAL_FILE_KEY")

fun getJupyterEditorByOriginalVirtualFile(virtualFile: VirtualFile): Editor? = virtualFile.getUserData(JUPYTER_EDITOR_KEY)

fun getDocumentByOriginalVirtualFile(virtualFile: VirtualFile): Document? = getJupyterEditorByOriginalVirtualFile(virtualFile)?.document

fun getJupyterVirtualFileByOriginalVirtualFile(virtualFile: VirtualFile): JupyterVirtualFile? = virtualFile.getUserData(JUPYTER_VIRTUAL_FILE_KEY)

fun getCells(project: Project, jupyterVirtualFile: JupyterVirtualFile?): List<JupyterCell>? {
  if (jupyterVirtualFile == null) return null
  // The hard cast requires the PSI for this virtual file to be a JupyterFile; a null result or
  // another file type throws here.
  val jupyterFile = PsiManager.getInstance(project).findFile(jupyterVirtualFile) as JupyterFile
  // Only direct children of the file's first PSI child are collected, so cells nested deeper are
  // not listed.
  return jupyterFile.firstChild.children.filterIsInstance<JupyterCell>()
}

fun getCells(project: Project, editor: TextEditor): List<JupyterCell>? =
  getCells(project, editor.file as? JupyterVirtualFile)

fun getCellPositionForJupyterCell(document: Document, file: VirtualFile, cell: JupyterCell): CellSourcePosition? {
  val textRange = cell.textRange
  // The cell's start offset becomes a zero-based line, so the position points at the first line of
  // the cell.
  val fileLine = document.getLineNumber(textRange.startOffset)
  val sourcePosition = XDebuggerUtil.getInstance().createPosition(file, fileLine)
  return if (sourcePosition != null) CellSourcePosition(sourcePosition)
  else null
}

fun getIndexedJupyterCellByOffset(project: Project, editor: TextEditor, offset: Int): IndexedCell? {
  return getCells(project, editor)?.let { psiCells ->
    val activeCellIndex = getCellIndex(psiCells, offset)
    // Because let is inline, this return leaves the whole function, not just the lambda.
    if (activeCellIndex < 0) return null
    // The flag marks the final cell: with 3 cells, index 2 gives true.
    IndexedCell(activeCellIndex, psiCells[activeCellIndex], activeCellIndex == psiCells.size - 1)
  }
}

fun getJupyterCellByOffset(project: Project, virtualFile: JupyterVirtualFile?, offset: Int): JupyterCell? {
  return getCells(project, virtualFile)?.let { psiCells ->
    val activeCellIndex = getCellIndex(psiCells, offset)
    if (activeCellIndex < 0) return null
    psiCells[activeCellIndex]
  }
}

/**
 * With cells at offsets 0, 10 and 25, offset 12 maps to [true, true, false] and gives 1, while a
 * negative offset gives -1.
 */
private fun getCellIndex(psiCells: List<JupyterCell>, offset: Int): Int {
  // Index of the last cell that starts at or before the offset, -1 if none
  return psiCells.asSequence().map { cell -> cell.textOffset <= offset }.lastIndexOf(true)
}
