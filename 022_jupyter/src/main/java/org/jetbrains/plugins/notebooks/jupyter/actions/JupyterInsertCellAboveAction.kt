/*
 * Looks up the cell from the event's data context and computes an insertion offset from that
 * anchor. It then passes both to the inherited insertCell with the ABOVE destination.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Jupyter insert cell above action.
 */
class JupyterInsertCellAboveAction: JupyterEditorActionBase(
  "Insert Cell Above",
  "Insert Cell Above",
  AllIcons.General.Add
) {

  override fun actionPerformed(event: AnActionEvent) {

    val context = event.dataContext
    val anchor = getJupyterCell(context)
    val insertPosition = getInsertPositionForCell(anchor, event)

    // The anchor and offset are computed exactly as in the below action; only the destination
    // differs.
    insertCell(event, insertPosition, anchor, InsertionDestination.ABOVE)

  }

}
