/*
 * Generates Cassandra scripts that change a materialized view. Option changes between the old and
 * new view are gathered once when the object is built, and when there are any, an extra alter
 * statement follows the inherited alter output. A rename, or a change to the view's query, takes
 * the drop-and-create path instead of an in-place alter. foldFlags appends the options flag after
 * the inherited flags.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.isAlteredTo
import com.intellij.database.dialects.cassandra.model.CassLikeTable
import com.intellij.database.dialects.cassandra.model.CassMatView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicLikeTable

open class CassAlterMatView(context: ScriptingContext, elements: ElementAlteration<out CassMatView>) : AlterView<CassMatView>(context, elements) {
  /**
   * Computed from the old and new view; an empty list means no option differs.
   */
  private val changedOptions: List<CassElementOption<CassLikeTable>> = getChangedOptions(element, to)
  private val isAlterOptions = Flag(changedOptions.isNotEmpty())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    val result = super.foldFlags(f, acc)
    return acc(result, isAlterOptions)
  }

  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    // Renames and query changes register a drop and create, which matches produceAlterQuery below;
    // every other case uses the inherited registration.
    val operation = if (!isAnyRename.v && !isAlterQuery.v) super.register(generator, root) else registerDropCreate(generator, root)
    return operation?.also {
      // Children are registered under the returned operation only when a comment or options
      // statement is pending.
      if (isAlterComment.v || isAlterOptions.v) {
        registerChildren(generator, it)
      }
    }
  }

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterOptions.v) {
      produceAlterOptions()
    }
  }

  private fun produceAlterOptions() {
    newCoding {
      alterTable(to, toNameScr())
      cassOptions(changedOptions, to)
    }
  }

  /**
   * The receiver is ignored, so every table term here reads "materialized view".
   */
  override fun BasicLikeTable?.getTableTerm(): String {
    return "materialized view"
  }

  override fun produceAlterQuery() {
    produceDropCreate()
  }

  /**
   * A query change is reported at once for a different base table, where clause or column count,
   * so views with columns a,b and a,b,c return true without any column comparison.
   */
  override fun checkQuery(): Boolean {
    if (element.baseTableName != to.baseTableName) return true
    if (element.whereClause != to.whereClause) return true
    val cols1 = element.columns
    val cols2 = to.columns
    if (cols1.size() != cols2.size()) return true
    // With equal counts, each old column is paired by name with a new column through isAlteredTo,
    // and the result negates whether all pairs hold.
    return !(0 until cols1.size()).all {
      val col1 = cols1.elementAt(it)
      isAlteredTo(col1, cols2.get(col1.name))
    }
  }

  override fun produceAlterComment() {
    newCoding {
      alterMatView() + "with comment =" + commentStr(to.comment)
    }
  }

  /**
   * Writes only the statement prefix; callers append the rest with +.
   */
  private fun ScriptingContext.NewCodingAdapter.alterMatView() = +"alter materialized view"
}
