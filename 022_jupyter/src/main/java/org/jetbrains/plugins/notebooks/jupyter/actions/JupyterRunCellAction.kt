/*
 * Runs the current cell's code by delegating to the inherited runCell and ignores the cell it
 * returns.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterRunCellAction: JupyterEditorActionBase("Run Cell", "Run Cell Code", AllIcons.Actions.Execute) {

  override fun actionPerformed(event: AnActionEvent) {
    runCell(event)
  }

}
