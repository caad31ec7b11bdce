package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.postgres.model.PgTableColumn

/**
 * The ancestor's column is not null too.
 */
internal object PgCreateTableIsModifiedColumnFromAncestorClosure2 : (PgTableColumn) -> Boolean {
  /**
   * Only the ancestor's flag is read; the column itself is not looked at here.
   */
  override fun invoke(ancestorColumn: PgTableColumn): Boolean = ancestorColumn.isNotNull
}
