package com.intellij.database.actions

import com.intellij.database.psi.DbDataSource
import com.intellij.util.Function

/**
 * A node of the database view's selection as a data source (other nodes left out).
 */
object DataSourceCopySettingsActionActionPerformedDataSourcesClosure : Function<Any, DbDataSource?> {
  /**
   * Any other node gives null.
   */
  override fun `fun`(node: Any): DbDataSource? = node as? DbDataSource
}
