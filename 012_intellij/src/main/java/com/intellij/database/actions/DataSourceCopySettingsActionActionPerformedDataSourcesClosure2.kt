package com.intellij.database.actions

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DbImplUtil
import com.intellij.util.Function

/**
 * The local data source behind a selected data source (null for another kind).
 */
object DataSourceCopySettingsActionActionPerformedDataSourcesClosure2 : Function<DbDataSource?, LocalDataSource?> {
  /**
   * Null means a data source of another kind, which has no settings to copy.
   */
  override fun `fun`(dataSource: DbDataSource?): LocalDataSource? = DbImplUtil.getMaybeLocalDataSource(dataSource)
}
