package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.postgres.model.PgMatViewColumn

/**
 * A column the database named itself: the view's column list is written only when one has a name of its own.
 */
internal object PgCreateMatViewProduceCreateClosure1x1 : (PgMatViewColumn) -> Boolean {
  /**
   * isNameSurrogate marks a name the database made up, so only a column with its own name counts.
   */
  override fun invoke(column: PgMatViewColumn): Boolean = !column.isNameSurrogate
}
