/*
 * Fills a schema's triggers, indices, tables, virtual tables and views from collected source rows,
 * inside a writeSources block on the schema's model. The trigger families of every table and view
 * go through one cleanup closure before the rows are applied and through a second one afterwards.
 * Each source row is matched to its table or view by tbl_name and handled by its kind.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.SourceInfo
import com.intellij.database.dialects.sqlite.introspector.SqliteIntrospector.SqliteSchemaRetriever
import com.intellij.database.dialects.sqlite.model.SqliteModSchema
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModTableOrView

internal class SqliteIntrospectorSqliteSchemaRetrieverRetrieveSourcesAndExtrasClosure(private val retriever: SqliteSchemaRetriever,
                                     private val srcInfos: List<SourceInfo>) : (SqliteModSchema) -> Unit {
  override fun invoke(s: SqliteModSchema) {
    s.model.writeSources(Runnable {
      BaseIntrospectionFunctionsCleanupFamiliesClosure.let {
        for (t in s.tables) {
          it(t.triggers)
        }
        for (t in s.views) {
          it(t.triggers)
        }
        for (srcInfo in srcInfos) {
          retriever.introspector.updateDetails("introspecting sources of ${srcInfo.type} ${srcInfo.name}")
          // A row whose tbl_name names no table or view is skipped.
          val table = s.getTableOrView(srcInfo.tbl_name) as BasicModTableOrView? ?: continue

          // The kind comes from the row's type and rootpage; kinds other than these five are
          // ignored.
          when (retriever.introspector.getKind(srcInfo.type, srcInfo.rootpage)) {
            ObjectKind.TRIGGER -> retriever.fillTrigger(srcInfo, table)
            ObjectKind.INDEX -> retriever.fillIndex(srcInfo, table)
            ObjectKind.TABLE -> retriever.fillTable(srcInfo, table)
            ObjectKind.VIRTUAL_TABLE -> retriever.fillVirtualTable(srcInfo, table)
            ObjectKind.VIEW -> retriever.fillView(srcInfo, table)
          }
        }
        BaseIntrospectionFunctionsCleanupFamiliesClosure2.let {
          for (t in s.tables) {
            it(t.triggers)
          }
          for (t in s.views) {
            it(t.triggers)
          }
          // Runs only over tables, after the second trigger pass. Both families are sorted before
          // cleanupIndices and resolveForeignKeys run on them.
          for (t in s.tables) {
            t.foreignKeys.sort()
            t.indices.sort()
            retriever.cleanupIndices(t)
            retriever.resolveForeignKeys(t)
          }
        }
      }
    })
  }
}
