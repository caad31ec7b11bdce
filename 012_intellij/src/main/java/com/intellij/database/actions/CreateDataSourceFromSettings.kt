/*
 * Imports data sources from settings text on the clipboard. The action is offered only when a
 * project is open and the clipboard text starts with DATA_SOURCE_SETTINGS_HEADER.
 */
package com.intellij.database.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import java.awt.datatransfer.DataFlavor

class CreateDataSourceFromSettings : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val p: Project? = e.project
    val enabled = p != null && getTextFromClipboard()?.startsWith(DATA_SOURCE_SETTINGS_HEADER) == true
    e.presentation.setEnabledAndVisible(enabled)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val p: Project = e.project ?: return
    // The text is trimmed and the header checked again before import, so leading whitespace passes
    // here but not in update.
    val buffer = getTextFromClipboard()?.trim() ?: return
    if (buffer.startsWith(DATA_SOURCE_SETTINGS_HEADER))
      importDataSourcesFromSettings(p, buffer)
  }

  private fun getTextFromClipboard(): String? {
    val cpm: CopyPasteManager = CopyPasteManager.getInstance()
    // Null when the clipboard has no string content.
    val o = cpm.getContents<Any>(DataFlavor.stringFlavor)
    return o?.toString()
  }
}
