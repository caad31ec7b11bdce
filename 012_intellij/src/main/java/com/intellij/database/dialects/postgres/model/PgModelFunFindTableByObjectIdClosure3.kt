package com.intellij.database.dialects.postgres.model

import com.intellij.database.dialects.postgresbase.model.PgBaseTable
import com.intellij.openapi.util.Condition

/**
 * Keeps the tables that were found (drops the schemas' nulls) in PgBaseDatabase.findTableByObjectId.
 */
internal object PgModelFunFindTableByObjectIdClosure3 : Condition<PgBaseTable?> {
  /**
   * Returns false only for null, so filtering drops the null entries and keeps every table found.
   */
  override fun value(t: PgBaseTable?): Boolean = t != null
}
