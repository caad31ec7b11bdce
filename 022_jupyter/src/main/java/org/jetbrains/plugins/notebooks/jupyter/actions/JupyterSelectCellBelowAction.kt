/*
 * Moves the caret and scroll position to the next cell. The event's current cell, if any, goes to
 * setCaretAndScrollPosition with getNextOffset and false for the flag; nothing happens when no
 * cell is found.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterSelectCellBelowAction: JupyterEditorActionBase("Select Cell Below",
                                                            "Go to the Next Cell",
                                                            AllIcons.Actions.MoveDown) {

  override fun actionPerformed(event: AnActionEvent) {
    event.getJupyterCell()?.let { cell ->
      setCaretAndScrollPosition(cell, event, false, JupyterCell::getNextOffset)
    }
  }

}
