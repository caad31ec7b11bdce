package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.nbformat.CELL_MARKER
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.MARKDOWN_CELL_SUFFIX
import org.jetbrains.plugins.notebooks.jupyter.nbformat.RAW_CELL_SUFFIX
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.getCellIndex

/**
 * An action on the cells of the notebook in the editor of the event; enabled only there.
 */
abstract class JupyterEditorActionBase(text: String, description: String, icon: Icon?) : AnAction(text, description, icon) {
  override fun update(e: AnActionEvent) {
    // Enabled only while the editor of the event shows a notebook.
    e.presentation.isEnabled = getVirtualFile(e.dataContext) != null
  }
}

enum class InsertionDestination { ABOVE, BELOW }

/** Where a gutter popup action keeps the element it was opened on. */
private const val PSI_ELEMENT_DATA_ID = "PsiElementDataId"

/**
 * The notebook file shown in the context's editor, or null when the editor shows no notebook.
 */
fun getVirtualFile(context: DataContext): JupyterVirtualFile? =
  CommonDataKeys.EDITOR.getData(context)?.let { FileDocumentManager.getInstance().getFile(it.document) } as? JupyterVirtualFile

/**
 * The cell a gutter popup was opened on, else the cell at the caret of the context's editor (null before the first cell).
 */
fun getJupyterCell(context: DataContext): JupyterCell? {
  (context.getData(PSI_ELEMENT_DATA_ID) as? PsiElement)?.let { return PsiTreeUtil.getParentOfType(it, JupyterCell::class.java, false) }
  val project = CommonDataKeys.PROJECT.getData(context) ?: return null
  val editor = CommonDataKeys.EDITOR.getData(context) ?: return null
  val virtualFile = getVirtualFile(context) ?: return null
  // Committed first so the cell lookup by offset sees the current text, not the last committed
  // one.
  PsiDocumentManager.getInstance(project).commitDocument(editor.document)
  return getJupyterCellByOffset(project, virtualFile, editor.caretModel.offset)
}

fun AnActionEvent.getJupyterCell(): JupyterCell? = getJupyterCell(dataContext)

/**
 * Where a new cell goes next to the anchor: the anchor's end; without an anchor (the caret before the first cell), the caret.
 */
fun getInsertPositionForCell(anchor: JupyterCell?, event: AnActionEvent): Int =
  anchor?.let { it.textOffset + it.textLength } ?: CommonDataKeys.EDITOR.getData(event.dataContext)?.caretModel?.offset ?: 0

/**
 * Inserts an empty code cell above the anchor (at its marker) or below it (at the position, the anchor's end), puts the caret
 * into the new cell and lets the notebook follow the document.
 */
fun insertCell(event: AnActionEvent, insertPosition: Int, anchor: JupyterCell?, destination: InsertionDestination) {
  val editor = CommonDataKeys.EDITOR.getData(event.dataContext) ?: return
  // Above means at the anchor's own start, its marker; below, or with no anchor, the given
  // position is used.
  val position = if (anchor != null && destination == InsertionDestination.ABOVE) anchor.textOffset else insertPosition
  insertMarker(event, editor, position, "$CELL_MARKER\n")
}

/**
 * Appends an empty cell of the type after the last cell.
 */
fun insertCellToTheEnd(event: AnActionEvent, cellType: JupyterCellType) {
  val editor = CommonDataKeys.EDITOR.getData(event.dataContext) ?: return
  val marker = when (cellType) {
    JupyterCellType.MARKDOWN -> CELL_MARKER + MARKDOWN_CELL_SUFFIX
    JupyterCellType.RAW -> CELL_MARKER + RAW_CELL_SUFFIX
    else -> CELL_MARKER
  }
  // Appended at the very end of the document.
  insertMarker(event, editor, editor.document.textLength, "$marker\n")
}

/**
 * A cell followed by another keeps a line break at its end, so a marker inserted before text gets an empty line of its own, and
 * one appended after text that does not end a line starts on a new line.
 */
private fun insertMarker(event: AnActionEvent, editor: Editor, position: Int, marker: String) {
  val project = CommonDataKeys.PROJECT.getData(event.dataContext) ?: return
  val document = editor.document
  val text = document.charsSequence
  // If the preceding character does not end a line, a line break is added first, so the marker
  // starts a line of its own. Example: at offset 3 in "abc", "\n" is prepended.
  val before = if (position > 0 && text[position - 1] != '\n') "\n" else ""
  // If text follows, one more line break gives the new cell an empty line before the text that was
  // there.
  val after = if (position < text.length) "\n" else ""
  WriteCommandAction.runWriteCommandAction(project) {
    document.insertString(position, before + marker + after)
  }
  // Committed so actions run right after this one see the new cell in the PSI.
  PsiDocumentManager.getInstance(project).commitDocument(document)
  // The marker ends with a line break, so the caret lands at the start of the new cell's first
  // line.
  editor.caretModel.moveToOffset(position + before.length + marker.length)
  editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
}

/**
 * Moves the caret to the offset the function gives for the cell (nothing when it gives none) and scrolls it into view, with
 * scrollToTop the cell's line at the top.
 */
fun setCaretAndScrollPosition(cell: JupyterCell, event: AnActionEvent, scrollToTop: Boolean, offset: (JupyterCell) -> Int?) {
  val editor = CommonDataKeys.EDITOR.getData(event.dataContext) ?: return
  val target = offset(cell) ?: return
  editor.caretModel.moveToOffset(target)
  // Scrolls so that the top of the target's line is the top of the view.
  if (scrollToTop) editor.scrollingModel.scrollVertically(editor.offsetToXY(target).y)
  else editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
}

/** The start of the next cell's source, or null for the last cell. */
fun JupyterCell.getNextOffset(): Int? = neighbour(1)?.source?.textOffset

/** The start of the previous cell's source, or null for the first cell. */
fun JupyterCell.getPreviousOffset(): Int? = neighbour(-1)?.source?.textOffset

private fun JupyterCell.neighbour(step: Int): JupyterCell? {
  // Only cells count as neighbours; other children of the parent are skipped.
  val cells = parent.children.filterIsInstance<JupyterCell>()
  // getOrNull gives null past either end, i.e. before the first or after the last cell.
  return cells.getOrNull(cells.indexOf(this) + step)
}

/**
 * Runs the cell at the caret (or of the gutter popup) in the notebook's kernel, a code cell only, errors shown to the user; gives
 * the cell (also one that is not run), or null when there is none.
 */
fun runCell(event: AnActionEvent): JupyterCell? {
  val project = event.project ?: return null
  val cell = event.getJupyterCell() ?: return null
  // Markdown and raw cells are not run but are still returned.
  if (event.getCellType() == JupyterCellType.CODE) {
    JupyterCellExecutionManager.getInstance(project).execute(cell, RunCellErrorReporter)
  }
  return cell
}

/** The type of the notebook cell the event is on, or null when there is none. */
fun AnActionEvent.getCellType(): JupyterCellType? {
  val cell = getJupyterCell() ?: return null
  // The cell's index selects the notebook model's cell; an index outside the list gives null.
  return getVirtualFile(dataContext)?.notebook?.cells?.getOrNull(cell.getCellIndex())?.cellType
}

/** Whether the cell's notebook session is being debugged. */
fun Project.isUnderDebugger(cell: JupyterCell): Boolean =
  JupyterDebugSessionManager.getInstance(this).isSessionUnderDebug(JupyterCellExecutionManager.getSessionPath(cell))

/** Tells the user that the cell's notebook is being debugged already (then true). */
fun showWarningIfUnderDebugger(project: Project, cell: JupyterCell): Boolean {
  // Nothing is shown and false returned when no debug session covers the cell's notebook.
  if (!project.isUnderDebugger(cell)) return false
  Messages.showWarningDialog(project, "A cell of this notebook is being debugged; wait until it has run", "Debug Cell")
  return true
}

/** Tells the user that the cells of a notebook on a remote Jupyter server cannot be debugged. */
fun showRemoteDebuggerWarning(project: Project) {
  Messages.showWarningDialog(project, "Cells cannot be debugged on a remote Jupyter server", "Debug Cell")
}
