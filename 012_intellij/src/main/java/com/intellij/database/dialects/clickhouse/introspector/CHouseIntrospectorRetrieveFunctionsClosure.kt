/*
 * Fills the root's routines from the retrieveFunctions query, run in the given transaction. Each
 * row creates or reuses a routine by name, sets its aggregate flag and clears its arguments; rows
 * with the same name update one routine, and the last row wins. Cleanup closures bracket the loop.
 */
package com.intellij.database.dialects.clickhouse.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.clickhouse.model.CHouseModRoot
import org.jetbrains.dekaf.core.DBTransaction

internal class CHouseIntrospectorRetrieveFunctionsClosure(private val tran : DBTransaction) : (CHouseModRoot) -> Unit {
  override fun invoke(root: CHouseModRoot) {
    val container = root.routines
    BaseIntrospectionFunctionsCleanupFamiliesClosure(container)

    tran.query(CHouseIntroQueries.QUERIES.retrieveFunctions).run().forEach {
      root.routines.createOrGet(it.name).apply {
        aggregate = it.is_aggregate
        // Arguments left from earlier runs are cleared; this query sets none.
        arguments.clear()
      }
    }

    BaseIntrospectionFunctionsCleanupFamiliesClosure2(root.routines)
  }
}
