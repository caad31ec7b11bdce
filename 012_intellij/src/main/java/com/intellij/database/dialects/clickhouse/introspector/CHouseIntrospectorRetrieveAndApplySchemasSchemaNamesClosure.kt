package com.intellij.database.dialects.clickhouse.introspector

import org.jetbrains.dekaf.core.DBTransaction

/**
 * The names of the server's databases (ClickHouse's schemas), read in the caller's transaction.
 */
internal object CHouseIntrospectorRetrieveAndApplySchemasSchemaNamesClosure : (DBTransaction) -> List<String> {
  /**
   * Runs on the transaction it is given, so opening, committing and closing that transaction are
   * up to the caller.
   */
  override fun invoke(tran: DBTransaction): List<String> = tran.query(CHouseIntroQueries.QUERIES.retrieveSchemas).run()
}
