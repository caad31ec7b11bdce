/*
 * Moves the caret and scroll position to the previous cell. The event's current cell, if any, goes
 * to setCaretAndScrollPosition with getPreviousOffset and false for the flag; nothing happens when
 * no cell is found.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterSelectCellAboveAction: JupyterEditorActionBase("Select Cell Above",
                                                            "Go to the Previous Cell",
                                                            AllIcons.Actions.MoveUp) {

  override fun actionPerformed(event: AnActionEvent) {
    event.getJupyterCell()?.let { cell ->
      setCaretAndScrollPosition(cell, event, false, JupyterCell::getPreviousOffset)
    }
  }

}
