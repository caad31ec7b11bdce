/*
 * Runs the schema list query inside the given transaction and returns its rows unchanged.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import org.jetbrains.dekaf.core.DBTransaction

internal object MysqlBaseIntrospectorRetrieveAndApplySchemasSchemaNamesClosure : (DBTransaction) -> List<MysqlBaseIntroQueries.Schema> {
  
  override fun invoke(tran: DBTransaction): List<MysqlBaseIntroQueries.Schema> {
    return tran.query(MysqlBaseIntroQueries.QUERIES.querySchemas).run()
  }
}
