package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.basic.BasicColumniation
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicLikeColumn

/**
 * Creates an element defined over columns of its table (a key, an index, a foreign key).
 */
open class CreateColumniation<T : BasicColumniation>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  /**
   * Writes the element's columns, separated by commas.
   */
  open fun appendColumns() {
    sqlClause { AppendColumnsAction(this@CreateColumniation).invoke(this) }
  }

  /**
   * By default a column is written resolved by its name; col may be null, and the name is still
   * given.
   */
  open fun NewCodingAdapter.scriptColumn(col: BasicLikeColumn?, colName: String) {
    scriptResolved(col, colName)
  }

  /**
   * Writes the column with the direction the index sorts it in, when the index sorts any column descending.
   */
  fun NewCodingAdapter.scriptIndexColumn(index: BasicIndex?, col: BasicLikeColumn?, colName: String) {
    scriptResolved(col, colName)
    // An index with no reverse column names (or no index at all) writes the column alone.
    val reverse = index?.reverseColNames ?: return
    // Once any column is descending, every column gets a direction: reverse [b] over (a, b) writes
    // "a asc", "b desc".
    if (reverse.isNotEmpty()) +(if (colName in reverse) "desc" else "asc")
  }

  /**
   * Writes "alter table" with the element's table.
   */
  fun alterTable(coding: NewCodingAdapter): NewCodingAdapter = with(coding) { alterTable(element.likeTable, null) }
}

/**
 * Creates a constraint: inside its table's statement, or by altering the table.
 */
open class CreateConstraint<T : com.intellij.database.model.basic.BasicConstraint>(context: ScriptingContext, element: T) :
  CreateColumniation<T>(context, element)
