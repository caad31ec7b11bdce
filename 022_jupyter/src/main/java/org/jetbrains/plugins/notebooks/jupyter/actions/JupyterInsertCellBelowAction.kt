/*
 * Looks up the current cell from the event's data context and derives an insertion offset from it.
 * It then hands both to the inherited insertCell with BELOW as the destination.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Jupyter insert cell below action.
 */
class JupyterInsertCellBelowAction: JupyterEditorActionBase(
  "Insert Cell Below",
  "Insert Cell Below",
  AllIcons.General.Add
) {

  override fun actionPerformed(event: AnActionEvent) {
    val context = event.dataContext
    val anchor = getJupyterCell(context)
    val insertPosition = getInsertPositionForCell(anchor, event)
    insertCell(event, insertPosition, anchor, InsertionDestination.BELOW)
  }

}
