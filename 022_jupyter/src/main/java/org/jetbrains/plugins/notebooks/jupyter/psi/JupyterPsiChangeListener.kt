/*
 * Keeps the notebook model held by a JupyterVirtualFile in step with edits to the notebook's PSI
 * tree. The listener registers itself with PsiManager when constructed. Add, before-removal,
 * removal and replacement events are turned into model changes: adding or removing cells,
 * rewriting a cell's source, or changing a cell's type from its marker token. Most helpers return
 * the virtual file, or null when nothing changed, and the handler calls flush() only on a non-null
 * result. Model cells are found by the PSI cell's getCellIndex, so the model's cell list must stay
 * in the same order as the PSI cells.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.google.gson.JsonPrimitive
import com.intellij.openapi.components.ProjectComponent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiTreeChangeEvent
import com.intellij.psi.PsiTreeChangeListener
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import java.lang.invoke.MethodHandles

class JupyterPsiChangeListener(val project: Project) : ProjectComponent, PsiTreeChangeListener {

  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  /**
   * Registration happens during construction, so events start arriving as soon as the component
   * exists.
   */
  init {
    PsiManager.getInstance(project).addPsiTreeChangeListener(this)
  }


  /**
   * A whole stem cell or cell is added to the model; any other child is treated as an edit inside
   * a cell's source or marker.
   */
  override fun childAdded(event: PsiTreeChangeEvent) {
    val element = event.child
    val virtualFile = event.file?.virtualFile as? JupyterVirtualFile ?: return
    when (element) {
      is JupyterStemCell -> addStemCell(element, virtualFile)
      is JupyterCell -> addCell(element, virtualFile)
      else -> tryUpdateCell(event, virtualFile)
    }?.flush()
  }

  /**
   * Reuses the notebook's shared cellBuilder, so its fields must be set before setStemCell copies
   * them in.
   */
  private fun addStemCell(psiCell: JupyterStemCell, virtualFile: JupyterVirtualFile): JupyterVirtualFile {
    val notebook = virtualFile.notebook
    val cellBuilder = virtualFile.notebook.cellBuilder
    cellBuilder.source = getSource(psiCell)
    notebook.setStemCell(cellBuilder)
    return virtualFile
  }

  private fun addCell(psiCell: JupyterCell, virtualFile: JupyterVirtualFile): JupyterVirtualFile {
    // Assumes the cell's first child is the marker and that marker's first child is the token that
    // names the cell type.
    val cellMarkerNode = psiCell.firstChild.firstChild.node
    val notebook = virtualFile.notebook
    val cellBuilder = virtualFile.notebook.cellBuilder
    val type = when (cellMarkerNode.elementType) {
      JupyterTypes.RAW_MARKER -> JupyterCellType.RAW
      JupyterTypes.MARKDOWN_MARKER -> JupyterCellType.MARKDOWN
      else -> {
        // Any marker other than raw or markdown counts as code, and its text is kept under the
        // "name" metadata key.
        cellBuilder.setMetadata("name", JsonPrimitive(cellMarkerNode.text))
        JupyterCellType.CODE
      }
    }
    cellBuilder.cellType = type
    cellBuilder.source = getSource(psiCell)
    notebook.addCell(cellBuilder, psiCell.getCellIndex())
    // Inserting a cell changes which cell is last, and getSource trims differently for the last
    // cell, so both neighbours are re-read.
    updateNeighboursSource(psiCell, virtualFile)

    return virtualFile
  }

  /**
   * Removal is handled here, before the PSI change, because the cell's index and siblings can only
   * be read while it is still in the tree.
   */
  override fun beforeChildRemoval(event: PsiTreeChangeEvent) {
    val cell = event.child
    val virtualFile = event.file?.virtualFile
    if (cell is JupyterCell && virtualFile is JupyterVirtualFile) {
      removeCell(cell, virtualFile)
    }
  }

  override fun childRemoved(event: PsiTreeChangeEvent) {
    val element = event.child
    val virtualFile = ((event.file as? JupyterFile)?.virtualFile) as? JupyterVirtualFile ?: return
    when (element) {
      is JupyterStemCell -> {
        virtualFile.notebook.removeStemCell()
        virtualFile
      }
      else -> tryUpdateCell(event, virtualFile)
    }?.flush()
  }

  /**
   * The index counts only JupyterCell children, so the stem cell does not shift it.
   */
  private fun removeCell(cell: JupyterCell, virtualFile: JupyterVirtualFile) {
    val notebook = cell.parent
    val cellIndex = notebook.children.asSequence().filterIsInstance<JupyterCell>().indexOf(cell)
    // When the removed cell is last, the previous cell becomes last. mayDropLast=false keeps its
    // full text, because the removed cell is still its next sibling at this point and would
    // otherwise make getSource trim a character.
    if (cell.nextSibling == null) {
      val source = PsiTreeUtil.findChildOfType<JupyterSource>(cell.prevSibling, JupyterSource::class.java)
      if (source != null) updateSource(source, virtualFile, checkIndex = false, mayDropLast = false)
    }
    else {
      updateNeighboursSource(cell, virtualFile)
    }
    // The model is changed only after the neighbours are refreshed. This method flushes itself
    // because it returns nothing to the handler.
    virtualFile.notebook.removeCell(cellIndex)
    virtualFile.flush()
  }

  /**
   * A replacement directly under the file means the whole notebook element was swapped.
   */
  override fun childReplaced(event: PsiTreeChangeEvent) {
    val virtualFile = (event.file?.virtualFile) as? JupyterVirtualFile ?: return
    when {
      event.parent is JupyterFile -> tryBulkNotebookUpdate(event, virtualFile)
      else -> tryUpdateCell(event, virtualFile)
    }?.flush()
  }

  /**
   * Acts only when both old and new children are JupyterNotebook. The stem cell is rewritten only
   * if its text changed. Every model cell is then removed and rebuilt from the new PSI in order:
   * for example, a 3-cell model runs removeCell(0) three times, then addCell once per new cell.
   */
  private fun tryBulkNotebookUpdate(event: PsiTreeChangeEvent, virtualFile: JupyterVirtualFile): JupyterVirtualFile? {
    val oldNotebook = event.oldChild
    val newNotebook = event.newChild
    if (oldNotebook is JupyterNotebook && newNotebook is JupyterNotebook) {
      val oldStemCell = getStemCell(oldNotebook)
      val newStemCell = getStemCell(newNotebook)
      if (newStemCell.text != oldStemCell.text) updateStemCellSource(newStemCell, virtualFile, true)

      repeat(virtualFile.notebook.cells.size) {
        virtualFile.notebook.removeCell(0)
      }
      newNotebook.cellList.forEach { addCell(it, virtualFile) }

      return virtualFile
    }
    return null
  }

  private fun getStemCell(jupyterNotebook: JupyterNotebook): JupyterStemCell {
    // Requires at least one stem cell; with none, indexing the empty list throws.
    return jupyterNotebook.children.filterIsInstance<JupyterStemCell>().take(1)[0]
  }

  /**
   * The event's parent decides the kind of edit. A source parent means a text change; a marker
   * parent means the cell type token changed, read from event.newChild.
   */
  private fun tryUpdateCell(event: PsiTreeChangeEvent, virtualFile: JupyterVirtualFile): JupyterVirtualFile? {
    return when (val parent = event.parent) {
      is JupyterSource -> updateSource(parent, virtualFile)
      is JupyterCellMarker -> updateCellMarker(parent, event.newChild, virtualFile)
      else -> return null
    }
  }

  /**
   * The nearest enclosing cell is tried first, then the stem cell. checkIndex only controls error
   * logging, and mayDropLast is passed through to getSource.
   */
  private fun updateSource(element: PsiElement,
                           virtualFile: JupyterVirtualFile,
                           checkIndex: Boolean = true,
                           mayDropLast: Boolean = true): JupyterVirtualFile? {
    val parentCell = PsiTreeUtil.getParentOfType(element, JupyterCell::class.java)
    if (parentCell != null) return updateCellSource(parentCell, virtualFile, checkIndex, mayDropLast)

    val stemCell = PsiTreeUtil.getParentOfType(element, JupyterStemCell::class.java)
    if (stemCell != null) return updateStemCellSource(stemCell, virtualFile, mayDropLast)
    return null
  }

  private fun updateCellMarker(cellMarker: PsiElement,
                               newMarker: PsiElement,
                               file: JupyterVirtualFile): JupyterVirtualFile? {
    val cell = getCell(cellMarker, file.notebook) ?: return null
    val element = newMarker as? LeafPsiElement ?: return null
    val token = element.elementType ?: return null
    // Unlike addCell, the marker text is stored as "name" for every marker type. An unknown token
    // is logged, but the metadata change still stands and is flushed.
    cell.setMetadata("name", JsonPrimitive(element.text))
    when (token) {
      JupyterTypes.CODE_MARKER -> cell.cellType = JupyterCellType.CODE
      JupyterTypes.MARKDOWN_MARKER -> cell.cellType = JupyterCellType.MARKDOWN
      JupyterTypes.RAW_MARKER -> cell.cellType = JupyterCellType.RAW
      else -> LOG.error("Unknown cell type token: $token")
    }
    return file
  }

  private fun findCellIndex(element: PsiElement): Int? {
    return PsiTreeUtil.getParentOfType(element, JupyterCell::class.java)?.let { it.getCellIndex() }
  }

  /**
   * Returns null when the element is outside any cell or when the index is past the end of the
   * model, logging only the latter.
   */
  private fun getCell(element: PsiElement,
                      notebook: org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook): org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell? {
    val cellIndex = findCellIndex(element) ?: return null
    if (cellIndex >= notebook.cells.size) {
      LOG.error("Cell index $cellIndex is greater than number of cells in the notebook $notebook")
      return null
    }
    return notebook.cells[cellIndex]
  }

  private fun updateCellSource(psiCell: JupyterCell,
                               virtualFile: JupyterVirtualFile,
                               checkIndex: Boolean,
                               mayDropLast: Boolean): JupyterVirtualFile? {
    val cellIndex = psiCell.getCellIndex()
    // An out-of-range index can be expected while cells are being added or removed, so callers
    // pass checkIndex=false to skip the error. Returning null then skips the flush.
    if (cellIndex >= virtualFile.notebook.cells.size) {
      if (checkIndex) LOG.error("Cell index $cellIndex is greater than number of cells in the notebook ${virtualFile.notebook}")
      return null
    }
    virtualFile.notebook.cells[cellIndex].source = getSource(psiCell, mayDropLast)
    return virtualFile
  }

  private fun updateStemCellSource(psiCell: JupyterStemCell, virtualFile: JupyterVirtualFile, mayDropLast: Boolean): JupyterVirtualFile {
    val cellBuilder = virtualFile.notebook.cellBuilder
    cellBuilder.source = getSource(psiCell, mayDropLast)
    virtualFile.notebook.setStemCell(cellBuilder)
    return virtualFile
  }

  /**
   * Each sibling may be a cell or the stem cell; updateSource picks the right model entry for
   * either.
   */
  private fun updateNeighboursSource(cell: JupyterCell, virtualFile: JupyterVirtualFile) {
    cell.prevSibling?.children?.filterIsInstance<JupyterSource>()?.forEach { updateSource(it, virtualFile, checkIndex = false) }
    cell.nextSibling?.children?.filterIsInstance<JupyterSource>()?.forEach { updateSource(it, virtualFile, checkIndex = false) }
  }

  /**
   * Every cell except the last has its final character dropped, which is taken as the separator
   * before the next cell. For example, source "a=1\n" with a following cell gives "a=1", while the
   * last cell keeps "a=1\n".
   */
  private fun getSource(psiCell: JupyterCellBase, mayDropLast: Boolean = true): String {
    val source = psiCell.source.text
    return if (mayDropLast && psiCell.nextSibling != null) source.dropLast(1) else source
  }

  /**
   * Moves, bulk child changes, property changes and the other before-events are ignored.
   */
  override fun childMoved(event: PsiTreeChangeEvent) {
  }

  override fun childrenChanged(event: PsiTreeChangeEvent) {
  }

  override fun beforeChildAddition(event: PsiTreeChangeEvent) {
  }

  override fun beforeChildReplacement(event: PsiTreeChangeEvent) {
  }

  override fun beforeChildMovement(event: PsiTreeChangeEvent) {
  }

  override fun beforeChildrenChange(event: PsiTreeChangeEvent) {
  }

  override fun beforePropertyChange(event: PsiTreeChangeEvent) {
  }

  override fun propertyChanged(event: PsiTreeChangeEvent) {
  }
}
