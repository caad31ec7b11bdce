/*
 * Runs the current cell, then advances. If the run cell has no next sibling, a new cell is
 * inserted below it. Otherwise the caret and scroll position move on using getNextOffset.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterRunCellSelectBelowAction: JupyterEditorActionBase("Run Cell and Select Below",
                                                               "Run Cell Code and Go to the Next Cell",
                                                               AllIcons.Actions.Rerun) {

  override fun actionPerformed(event: AnActionEvent) {

    val cell = runCell(event)

    // A null result from runCell skips both the insert and the move.
    if (cell != null) {
      if (cell.nextSibling == null) {
        // The new cell goes at the run cell's end offset; a cell starting at 100 with length 40
        // gives 140.
        val insertPosition = cell.textOffset + cell.textLength
        insertCell(event, insertPosition, cell, InsertionDestination.BELOW)
      }
      else {
        setCaretAndScrollPosition(cell, event, true, JupyterCell::getNextOffset)
      }
    }

  }

}
