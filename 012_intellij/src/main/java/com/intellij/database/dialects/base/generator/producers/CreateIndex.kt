/*
 * Builds the SQL text that creates an index, and its shape depends on the scripting locus. Inside
 * a column definition it writes only the index word and properties. Inside a table body it adds an
 * optional name and a parenthesized column list. Anywhere else it writes a standalone create
 * statement on the parent table, with optional where and include clauses. Overridable hooks let
 * dialects add the table keyword, drop name qualification, append properties or an include clause.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.script.generator.ScriptLocus

open class CreateIndex<T : BasicIndex>(context: ScriptingContext, element: T) :
  CreateColumniation<T>(context, element) {
  override fun produceCreate(): Unit = newCoding {
    when (context.locus) {
      ScriptLocus.IN_COLUMN -> {
        +makeIndexWord(element)
        appendProperties()
      }
      ScriptLocus.IN_TABLE -> {
        +makeIndexWord(element)
        if (element.useName) {
          +nameScr()
        }
        +"("
        appendColumns()
        -")"
        appendProperties()
      }
      else -> {
        val parentTable = element.likeTable
        val parentName = parentTable?.let {
          it.currentScopeName()
        }
        val qualifyName = qualifyName()
        // When a dialect turns qualification off, the bare name from nameScr(true) is used instead
        // of the fully qualified one.
        val indexName = if (qualifyName) fqName() else nameScr(true)
        val includeClause = makeIncludeClause(element)

        +createOrReplace(ObjectKind.INDEX) + makeIndexWord(element) +
        ifNotExists(ObjectKind.INDEX) + indexName

        indenting {
          +"on"
          if (addTableWord())
            +"table"
          +name(parentName) + "("
          appendColumns()

          -")" + includeClause
          withNewLines(true) {
            element.condition?.let { +"where $it" }
            appendProperties()
          }
        }
      }
    }
  }

  protected open fun addTableWord() = false

  open fun qualifyName() = true

  open fun appendProperties() {}

  protected open fun makeIndexWord(index: BasicIndex): String = when {
    index.isUnique -> "unique index"
    else -> "index"
  }

  override fun NewCodingAdapter.scriptColumn(
    col: BasicLikeColumn?,
    colName: String,
  ) {
    if (colName.isEmpty()) {
      name(null)
    }
    else {
      val reverseColNames = element.reverseColNames
      // Once any column is reversed, every column gets an explicit direction: with reverse names
      // {b} over columns a, b the list becomes "a asc, b desc".
      val dirs = reverseColNames.isNotEmpty()
      // a leading ESC character marks a name that is emitted as is, without resolving
      if (colName[0] == '\u001b') {
        +colName.substring(1, colName.length)
      }
      else {
        scriptResolved(col, colName)
      }
      if (dirs) {
        when {
          // The membership test uses the raw colName, so a leading ESC marker stays part of the
          // compared string.
          colName in reverseColNames -> +"desc"
          else -> +"asc"
        }
      }
    }
  }

  protected open fun makeIncludeClause(index: BasicIndex): String? {
    return null
  }
}
