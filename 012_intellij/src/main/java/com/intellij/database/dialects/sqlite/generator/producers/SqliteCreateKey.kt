/*
 * Scripts an SQLite primary key or unique constraint, either inside a column definition or as a
 * table constraint, depending on context.locus. Both forms look up the key's underlying index,
 * which is kept only when its column count matches the key's, and it drives descending order and
 * per-column scripting. Autoincrement is emitted only for a primary key whose single column is
 * flagged isAutoInc, and any conflict clause comes from generateOnConflict.
 */
package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.addInnerConstraintNameAndIndent
import com.intellij.database.dialects.sqlite.generator.generateOnConflict
import com.intellij.database.dialects.sqlite.model.SqliteIndex
import com.intellij.database.dialects.sqlite.model.SqliteKey
import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicTableColumn
import com.intellij.database.script.generator.ScriptLocus

class SqliteCreateKey(context: ScriptingContext, element: SqliteKey) : CreateKey<SqliteKey>(
  context, element
) {
  override fun produceCreate() {
    val w = if (element.isPrimary) "primary key" else "unique"
    val index = getUnderlyingIndex()
    // An index counts as explicit when it has a natural name different from the key's name; for
    // example, index ix_a behind key pk_t is explicit, so its descending order is not written in
    // column form.
    val indexIsExplicit = index != null && index.naturalName != null && index.name != element.name
    newCoding {
      val autoinc = shouldAddAutoIncToKey(element)
      when (context.locus) {
        ScriptLocus.IN_COLUMN -> {
          addInnerConstraintNameAndIndent(element)
          +w
          // In column form, a descending order on the underlying index is kept by writing "desc"
          // after the key keyword; SQLite takes the conflict clause after it, then autoincrement.
          if (index != null && !indexIsExplicit && index.reverseColNames.isNotEmpty()) +"desc"
          element.onConflict?.let { +generateOnConflict(it) }
          if (autoinc) +"autoincrement"
          +EOLN
        }
        // In table form the autoincrement keyword sits inside the parentheses after the column
        // list, while the conflict clause follows the closing parenthesis.
        ScriptLocus.IN_TABLE -> {
          addInnerConstraintNameAndIndent(element)
          +w + "("
          appendColumns()
          if (autoinc) +"autoincrement"
          -")"
          element.onConflict?.let { +generateOnConflict(it) }
        }
        else -> error("unexpected locus for key")
      }
    }
  }

  override fun appendColumns() {
    val index = getUnderlyingIndex()
    sqlClause {
      // For each key column name, the matching likeTable column, when there is one, is passed to
      // scriptIndexColumn together with the underlying index.
      val likeColumns = element.likeTable?.columns
      val colNames = element.colNames
      -colNames.joined(", ") { col ->
        scriptIndexColumn(index, likeColumns?.get(col), col)
      }
    }
  }

  private fun getUnderlyingIndex(): SqliteIndex? {
    val index = element.underlyingIndexName?.let { name ->
      element.table?.indices?.firstOrNull { it.name == name }
    }
    // Returns null when the named index is absent or its column count differs from the key's; for
    // example, a two-column index behind a one-column key is ignored.
    if (index == null || index.colNames.size != element.colNames.size) return null
    return index
  }

  override fun canComment() = UNSUPPORTED

  override fun canCreateAlone() = UNSUPPORTED

  private fun shouldAddAutoIncToKey(key: BasicKey) = when {
    key.isPrimary -> {
      // When singleColumn yields no BasicTableColumn, the cast gives null and the result is false.
      val column = ModelFun.singleColumn(key) as? BasicTableColumn
      column?.isAutoInc ?: false
    }
    else -> false
  }
}
