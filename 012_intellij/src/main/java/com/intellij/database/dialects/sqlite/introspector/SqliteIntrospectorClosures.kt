package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.QUERIES
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.SchemaInfo
import com.intellij.database.dialects.sqlite.model.SqliteModCheck
import com.intellij.database.dialects.sqlite.model.SqliteModForeignKey
import com.intellij.database.dialects.sqlite.model.SqliteModKey
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.CascadeRule
import com.intellij.openapi.util.Condition
import com.intellij.sql.psi.SqlForeignKeyDefinition
import org.jetbrains.dekaf.core.DBTransaction

/**
 * Lists the schemas in the transaction given.
 */
internal object SqliteIntrospectorRetrieveAndApplySchemasSchemaInfosClosure : (DBTransaction) -> List<SchemaInfo> {
  /**
   * Reads through the caller's transaction.
   */
  override fun invoke(tran: DBTransaction): List<SchemaInfo> = tran.query(QUERIES.listSchemas).run()
}

/**
 * Orders foreign key definitions by the text of the table they refer to, then by their own text, so matching them
 * against the catalog's keys does not depend on their order in the source.
 */
internal object SqliteIntrospectorSqliteSchemaRetrieverFillForeignKeysClosure : Comparator<SqlForeignKeyDefinition> {
  /**
   * The referenced table name is lowercased, so "B" and "b" sort together. The full text breaks
   * ties between keys that refer to the same table.
   */
  override fun compare(a: SqlForeignKeyDefinition, b: SqlForeignKeyDefinition): Int =
    compareValuesBy(a, b, { it.refTableName.lowercase() }, { it.text })
}

/**
 * Holds for an element the predicate accepts that no definition claimed yet in this pass (it is still waiting).
 */
internal class SqliteIntrospectorSqliteSchemaRetrieverFindOrCreateObjClosure<T>(private val p: (T) -> Boolean) : Condition<Any?> {
  /**
   * Only elements with a pending sync reach p. The safe cast gives null for any other object, and
   * "== true" turns that into false. The cast to T is unchecked, so p must accept every element
   * kind that passes.
   */
  @Suppress("UNCHECKED_CAST")
  override fun value(t: Any?): Boolean = (t as? com.intellij.database.model.basic.BasicModElement)?.isSyncPending == true && p(t as T)
}

/**
 * Holds for an unnamed check of the predicate.
 */
internal class SqliteIntrospectorSqliteSchemaRetrieverFindOrCreateCheckClosure(private val expr: String?) : (SqliteModCheck) -> Boolean {
  /**
   * Compares the predicate text exactly, case and spacing included. A null expr matches only a
   * check whose predicate is null.
   */
  override fun invoke(check: SqliteModCheck): Boolean = check.predicate == expr
}

/**
 * Holds for a key of the columns (ignoring case) that is primary as asked.
 */
internal class SqliteIntrospectorSqliteSchemaRetrieverFindOrCreateKeyClosure(
  private val retriever: SqliteIntrospector.SqliteSchemaRetriever,
  private val cols: MutableList<String>,
  private val primary: Boolean
) : (SqliteModKey) -> Boolean {
  /**
   * Delegates to keyMatches, passing cols as it is.
   */
  override fun invoke(key: SqliteModKey): Boolean = retriever.keyMatches(key, cols, primary)
}

/**
 * Holds for a foreign key not claimed yet that refers to the table and columns (with the rules, when full).
 */
internal class SqliteIntrospectorSqliteSchemaRetrieverFindFkClosure(
  private val retriever: SqliteIntrospector.SqliteSchemaRetriever,
  private val ignore: Set<SqliteModForeignKey>,
  private val refTable: String,
  private val cols: List<String>,
  private val refCols: List<String>,
  private val onDelete: CascadeRule,
  private val onUpdate: CascadeRule,
  private val full: Boolean
) : Condition<Any?> {
  /**
   * Anything that is not a foreign key never matches. Keys in ignore are rejected before fkMatches
   * is called.
   */
  override fun value(t: Any?): Boolean {
    val fk = t as? SqliteModForeignKey ?: return false
    return fk !in ignore && retriever.fkMatches(fk, refTable, cols, refCols, onDelete, onUpdate, full)
  }
}

/**
 * Holds for the column of the name (ignoring case).
 */
internal class SqliteIntrospectorSqliteSchemaRetrieverFillColumnColumnClosure(private val name: String?) : Condition<Any?> {
  /**
   * A null name matches nothing. So does an object that is not a BasicElement, or an element
   * without a name.
   */
  override fun value(t: Any?): Boolean = name != null && (t as? BasicElement)?.name.equals(name, ignoreCase = true)
}
