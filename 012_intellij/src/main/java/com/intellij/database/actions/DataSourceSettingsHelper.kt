/*
 * Defines the clipboard format for data source settings and converts LocalDataSource objects to
 * and from it. Export writes a name line, then the settings between BEGIN and END marker lines,
 * then a blank line; import reads only the text between markers.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project

const val DATA_SOURCE_SETTINGS_HEADER: String = "#DataSourceSettings#"

const val DATA_SOURCE_SETTINGS_BEGIN: String = "#BEGIN#"

const val DATA_SOURCE_SETTINGS_END: String = "#END#"


fun exportSettings(ds: LocalDataSource, b: StringBuilder) {
  b.append("#LocalDataSource: ").append(ds.getName()).append('\n')
  val text = ds.copySettings(null)
  b.append(DATA_SOURCE_SETTINGS_BEGIN).append('\n')
  b.append(text)
  // The builder is never empty here because the BEGIN line was just appended, so END always starts
  // on its own line.
  if (b.get(b.length - 1) != '\n') b.append('\n')
  b.append(DATA_SOURCE_SETTINGS_END).append('\n')
  b.appendln()
}


fun importDataSourcesFromSettings(project: Project, text: String) {
  var p1 = text.indexOf(DATA_SOURCE_SETTINGS_BEGIN)
  while (p1 >= 0) {
    val q1 = p1 + DATA_SOURCE_SETTINGS_BEGIN.length
    val p2 = text.indexOf(DATA_SOURCE_SETTINGS_END, q1)
    // A BEGIN without a later END ends the scan; for example, "#BEGIN#x#END#" gives q1 7 and p2 8,
    // and imports "x".
    if (p2 < 0) break
    p1 = text.indexOf(DATA_SOURCE_SETTINGS_BEGIN, p2 + DATA_SOURCE_SETTINGS_END.length)
    val b = StringBuffer()
    b.append(text, q1, p2)
    importDataSourceFromSettings(b, project)
  }
}


fun importDataSourceFromSettings(buffer: StringBuffer, project: Project?) {
  val ds = LocalDataSource.createDataSourceFromSettings(buffer, project, false)
  ds.resolveDriver()
  if (ds.getDatabaseDriver() == null) {
    ds.ensureDriverConfigured()
  }
  // A null project marks the source global.
  ds.setGlobal(project == null)
  DataSourceStorage.getProjectStorage(project).addDataSource(ds)
}
