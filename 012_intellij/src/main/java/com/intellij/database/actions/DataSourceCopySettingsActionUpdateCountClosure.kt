package com.intellij.database.actions

import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.util.Condition

/**
 * A selected data source whose settings can be copied: a local one.
 */
object DataSourceCopySettingsActionUpdateCountClosure : Condition<DbDataSource> {
  /**
   * True only when a local data source stands behind it.
   */
  override fun value(dataSource: DbDataSource): Boolean = DbImplUtil.getMaybeLocalDataSource(dataSource) != null
}
