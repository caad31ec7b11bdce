package com.intellij.database.dialects.maria.introspector

import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.dialects.maria.model.MariaModRoot
import com.intellij.database.dialects.maria.model.MariaModSchema
import com.intellij.database.dialects.maria.model.MariaModTable
import com.intellij.database.dialects.maria.model.MariaRoot
import com.intellij.database.dialects.maria.model.MariaSchema
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import org.jetbrains.dekaf.core.DBTransaction

class MariaIntrospectorCreateSchemaRetrieverClosure internal constructor(
  private val introspector: MariaIntrospector, transaction: DBTransaction, schema: MariaSchema,
  superTransaction: DBTransaction, superSchema: MysqlBaseSchema,
) : MysqlBaseIntrospector<MariaRoot, MariaModRoot, MariaSchema>.MysqlSchemaRetriever<MariaSchema, MariaModSchema>(superTransaction, superSchema) {
  /**
   * Table details come first, so schema.tables is populated before checks are attached to it.
   */
  override fun retrieveTableDetails(schema: MariaModSchema) {
    super.retrieveTableDetails(schema)
    // check constraints are only introspected on servers 10.2.1 and later
    if (introspector.serverVersion.isOrGreater(10, 2, 1)) {
      retrieveCheckConstraints(schema)
    }
  }

  private fun retrieveCheckConstraints(schema: MariaModSchema) {
    progress("check constraints")

    // Checks not re-created during this pass are cleaned up from each table's family.
    cleanupFamilies(schema.tables, { t -> t.checks }) {
      // The cache avoids rescanning schema.tables for every row of the same table.
      val tableCache = NameCache<MariaModTable>()
      for (c in performQuery(MariaIntroQueries.M_QUERIES.queryCheckConstraints)) {
        // Rows naming an unknown table are skipped silently.
        tableCache.get(c.table_name) { schema.tables }?.also { table ->
          table.checks.createOrGet(c.constraint_name).apply {
            predicate = c.check_clause
            // Names like CONSTRAINT_1 are flagged as server-generated rather than user-chosen.
            nameSurrogate = surrogateConstraint.matches(name)
          }
        }
      }
    }
  }
}
