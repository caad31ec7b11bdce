/*
 * Builds one-line text descriptions of SQLite model elements, adding SQLite-only clauses to what
 * the base description service produces. content dispatches on the element's type and falls back
 * to the base for anything else. Most helpers start from the matching base describe call and
 * append clauses such as without rowid, on conflict or collate, while virtual tables and indexes
 * are written out here from scratch.
 */
package com.intellij.database.dialects.sqlite.model

import com.intellij.database.model.DescriptionService
import com.intellij.database.model.basic.BasicElement
import com.intellij.openapi.util.text.StringUtil

class SqliteDescriptionService : DescriptionService() {
  /**
   * The first matching branch wins, so the order of these type checks decides which helper runs.
   */
  override fun content(e: BasicElement, context: DescriptionService.Context): String = when (e) {
    is SqliteVirtualTable -> describeSqliteVirtualTable(e)
    is SqliteTable -> describeSqliteTable(e)
    is SqliteTableColumn -> describeSqliteColumn(e)
    is SqliteCheck -> describeSqliteCheck(e)
    is SqliteKey -> describeSqliteKey(e, context.withSurrogates)
    is SqliteIndex -> describeSqliteIndex(e)
    else -> super.content(e, context)
  }

  /**
   * Example: a temporary table with module fts5 and arguments a and b gives "temp virtual table
   * fts5(a,b)"; with no module the text runs straight into "(".
   */
  private fun describeSqliteVirtualTable(table: SqliteVirtualTable): String {
    var res = "virtual table "
    if (table.isTemporary) res = "temp $res"
    if (table.module != null) res += table.module
    res += "(" + StringUtil.join(table.arguments, ",") + ")"
    return res
  }

  private fun describeSqliteTable(table: SqliteTable): String {
    var res = describeTable(table)
    if (table.isWithoutRowId) res += " without rowid"
    return res
  }

  private fun describeSqliteColumn(col: SqliteTableColumn): String {
    var res = describeColumn(col)
    if (col.onNullConflict != null) res += " on conflict ${col.onNullConflict}"
    if (col.collation != null) res += " collate ${col.collation}"
    return res
  }

  private fun describeSqliteCheck(chk: SqliteCheck): String {
    var res = describeCheck(chk)
    if (chk.onConflict != null) res += " on conflict ${chk.onConflict}"
    return res
  }

  private fun describeSqliteKey(key: SqliteKey, withSurrogates: Boolean): String {
    var res = describeKey(key, withSurrogates)
    // Unlike the column and check helpers, the key's conflict value is turned into text and
    // lowercased.
    if (key.onConflict != null) res += " on conflict ${key.onConflict.toString().lowercase()}"
    return res
  }

  private fun describeSqliteIndex(index: SqliteIndex): String {
    val inner = describeSqliteIndexingItems(index)
    val condition = index.condition
    // For a unique index whose items render as a, with condition x > 0, this gives "unique (a)
    // when x > 0"; a non-unique index starts with "index".
    var d = if (index.isUnique) "unique" else "index"
    d += " ($inner)"
    if (condition != null) d += " when $condition"
    return d
  }

  /**
   * Collations are paired with columns by position; getOrNull yields null when the collation list
   * is shorter, so those columns get no collate clause. An index with no column names is shown as
   * "???".
   */
  fun describeSqliteIndexingItems(index: SqliteIndex): String {
    val names = index.colNames
    val ds = index.reverseColNames
    val col = index.columnCollations
    return if (names.isNotEmpty()) names.withIndex().joinToString(", ") {
      presentSqliteIndexColumn(it.value, ds, col.getOrNull(it.index))
    } else {
      "???"
    }
  }

  /**
   * A null or empty collation adds nothing to the base column text.
   */
  private fun presentSqliteIndexColumn(column: String, descendants: Set<String>, collation: String?): String {
    var res = presentIndexColumn(column, descendants)
    if (StringUtil.isNotEmpty(collation)) res += " collate $collation"
    return res
  }
}
