/*
 * Produces Postgres column definitions for local tables, reusing the Postgres and Greenplum base
 * producer but suppressing the general column specification for columns of partitions.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateLocalTableColumn

internal class PgCreateLocalTableColumn(context: ScriptingContext, element: PgLocalTableColumn)
  : PgGPlumBaseCreateLocalTableColumn<PgLocalTableColumn>(context, element) {
  override fun generalColumnSpecification(): String {
    // A null localTable is treated as not a partition here, so it falls back to the base text.
    return if (element.localTable?.isPartition == true) "" else super.generalColumnSpecification()
  }
}
