package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellPositionForJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Per-project ids of the notebooks' cells, the integers the kernel's debugger names a cell's code by: each id stands for the
 * position where a cell starts (a notebook's file and line).
 */
class JupyterDebugCellIdManager {
  /**
   * Kept as exact inverses of each other: every entry added or removed here is added to or removed
   * from positionsById too.
   */
  private val idsByPosition = HashMap<CellSourcePosition, Int>()
  private val positionsById = HashMap<Int, CellSourcePosition>()
  /**
   * Ids only grow and are never reused, so an id dropped with its position cannot come to name
   * another cell: 0, 1, 2, and so on.
   */
  private var nextId = 0

  /**
   * Indexes the notebook's cells where they start now: a cell starting where an indexed one started keeps its id, the others get
   * new ones, and the positions of the notebook where no cell starts any more lose theirs.
   */
  @Synchronized
  fun updatePositions(project: Project, virtualFile: JupyterVirtualFile, document: Document, cell: JupyterCell) {
    val file = virtualFile.originalFile
    // A cell with no position in the document is left out, so it loses its id along with the stale
    // positions.
    val current = getCells(project, virtualFile).orEmpty().mapNotNull { getCellPositionForJupyterCell(document, file, it) }.toSet()
    // Only this notebook's positions are dropped, matched by path; the other notebooks keep their
    // ids.
    idsByPosition.keys.filter { it.start.file.path == file.path && it !in current }.forEach { positionsById.remove(idsByPosition.remove(it)) }
    // Positions already indexed keep their ids; only new ones take the next id.
    current.forEach { getIdByPosition(project, it) }
  }

  /** The id of the cell where it starts now. */
  fun generateCellId(cell: JupyterCell): Int {
    // The cell must be in a JupyterVirtualFile, or the cast throws.
    val file = (cell.containingFile.virtualFile as JupyterVirtualFile).originalFile
    // The notebook's document must be open, or this throws instead of giving an id.
    val document = getDocumentByOriginalVirtualFile(file) ?: throw IllegalStateException("No editor of ${file.path}")
    val position = getCellPositionForJupyterCell(document, file, cell) ?: throw IllegalStateException("No position of the cell in ${file.path}")
    return getIdByPosition(cell.project, position)
  }

  @Synchronized
  fun getIdByPosition(project: Project, position: CellSourcePosition): Int =
    idsByPosition.getOrPut(position) { nextId++.also { positionsById[it] = position } }

  @Synchronized
  fun getCellPositionById(project: Project, id: Int): CellSourcePosition? = positionsById[id]

  @Synchronized
  fun isFileIndexed(path: String): Boolean = idsByPosition.keys.any { it.start.file.path == path }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterDebugCellIdManager =
      ServiceManager.getService(project, JupyterDebugCellIdManager::class.java)
  }
}
