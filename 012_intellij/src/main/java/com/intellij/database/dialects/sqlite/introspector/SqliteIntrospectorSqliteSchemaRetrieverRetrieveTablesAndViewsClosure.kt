/*
 * Fills a SQLite schema model with tables, virtual tables and views from a list of major infos,
 * choosing the family from the kind the introspector derives from each entry's type and root page.
 * The temp flag picks sqlite_temp_master or sqlite_master as the catalog table and marks created
 * tables and virtual tables as temporary. Each of the three families gets the first cleanup call
 * before creation and the second after, with all creation done inside the model's writeSources
 * block.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.sqlite.model.SqliteModSchema
import com.intellij.database.model.ObjectKind

class SqliteIntrospectorSqliteSchemaRetrieverRetrieveTablesAndViewsClosure(
  private val retriever: SqliteIntrospector.SqliteSchemaRetriever,
  private val temp: Boolean,
  private val majorInfos: List<SqliteIntroQueries.MajorInfo>,
) : (SqliteModSchema) -> Unit {
  override fun invoke(s: SqliteModSchema) {
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(s.tables)
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(s.virtualTables)
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(s.views)
    retriever.model.writeSources {
      // The catalog table is added on every call, even when the info list is empty, and is always
      // flagged as system.
      s.tables.createOrGet(if (temp) "sqlite_temp_master" else "sqlite_master").also {
        it.isSystem = true
      }
      for (majorInfo in majorInfos) {
        // Kinds other than table, virtual table or view fall to the empty branch, so such entries
        // add nothing to the schema.
        when (retriever.introspector.getKind(majorInfo.type, majorInfo.rootpage)) {
          ObjectKind.TABLE -> s.tables.createOrGet(majorInfo.name).also {
            it.isSystem = retriever.isSystem(majorInfo.name)
            it.isTemporary = temp
          }
          ObjectKind.VIRTUAL_TABLE -> s.virtualTables.createOrGet(majorInfo.name).also {
            it.isTemporary = temp
          }
          // Views get neither a system nor a temporary flag here.
          ObjectKind.VIEW -> s.views.createOrGet(majorInfo.name)
          else -> {}
        }
      }
    }
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(s.tables)
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(s.virtualTables)
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(s.views)
  }
}
