/*
 * Decides which SQLite column alterations can be produced by this generator. Renaming is reported
 * as supported and comment changes as unsupported, registration goes through registerThis, and
 * canProduce folds over the alteration flags to see whether anything besides the comment flag is
 * present.
 */
package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.sqlite.model.SqliteTableColumn
import com.intellij.database.model.ElementAlteration

class SqliteAlterTableColumn(
  context: ScriptingContext,
  elements: ElementAlteration<out SqliteTableColumn>,
) : AlterTableColumn<SqliteTableColumn>(context, elements) {

  override fun register(generator: BaseAlterGenerator, root: Operation) = registerThis(generator, root)

  override fun canRename() = SUPPORTED
  override fun canAlterComment() = UNSUPPORTED

  // true only when no flag other than the comment one is set
  override fun canProduce() = !foldFlags(false) { v, f ->
    if (!v) {
      // The accumulator starts false and turns true at the first flag that is not the comment flag
      // and whose v is true; after that the early return is skipped, so it stays true, and the
      // negation then makes canProduce false.
      if (f === isAlterComment || !f.v) return@foldFlags false
    }
    true
  }
}
