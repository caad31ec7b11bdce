/*
 * Rebuilds the collation family of a SQLite model root from retrieved collation infos, creating or
 * reusing one entry per listed name. The first base cleanup call runs before any entry is touched
 * and the second after the loop, so creation must stay between them.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.sqlite.model.SqliteModRoot

class SqliteIntrospectorRetrieveCollationsClosure(
  private val collationInfos: List<SqliteIntroQueries.CollationInfo>
) : (SqliteModRoot) -> Unit {
  override fun invoke(r: SqliteModRoot) {
    val collations = r.collations
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(collations)
    for (info in collationInfos) {
      // Only the name from each info is used; other fields of the info are ignored here.
      collations.createOrGet(info.name)
    }
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(collations)
  }
}
