/*
 * Copies the settings of the selected data sources to the clipboard as text that
 * CreateDataSourceFromSettings can paste back. update counts selected DbDataSource elements that
 * pass a filter to set the enabled state, visibility and wording. actionPerformed maps the
 * selection to LocalDataSource objects and writes one settings block per source after a header
 * line.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.view.DatabaseView
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import java.awt.datatransfer.StringSelection

class DataSourceCopySettingsAction : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    val dataSources = DatabaseView.getSelectedElements(
      e.dataContext,
      DataSourceCopySettingsActionUpdateDataSourcesClosure).filter(DbDataSource::class.java)
    // take(2) caps the count, since only zero, one or more than one matter.
    val count = dataSources.filter(DataSourceCopySettingsActionUpdateCountClosure).take(2).size()
    val enabled = count > 0
    // The action stays visible but disabled when data sources are selected yet none pass the
    // filter.
    val visible = enabled || dataSources.isNotEmpty
    e.presentation.setEnabled(enabled)
    e.presentation.setVisible(visible)
    if (count > 1) {
      e.presentation.text = "Copy Data Sources to Clipboard"
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataSources = DatabaseView.getSelectedElements(
      e.dataContext,
      DataSourceCopySettingsActionActionPerformedDataSourcesClosure,
    ).filterMap(DataSourceCopySettingsActionActionPerformedDataSourcesClosure2).filter(LocalDataSource::class.java).toList()
    if (dataSources.isNotEmpty()) doCopySettings(dataSources)
  }

  private fun doCopySettings(dss: List<LocalDataSource>) {
    val b = StringBuilder(1024)
    b.append(DATA_SOURCE_SETTINGS_HEADER).append('\n')
    for (ds in dss) exportSettings(ds, b)
    if (b.length == 0) return
    CopyPasteManager.getInstance().setContents(StringSelection(b.toString()))
  }
}
