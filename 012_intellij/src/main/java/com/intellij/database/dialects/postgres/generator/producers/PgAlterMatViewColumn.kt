/*
 * Scripts changes to materialized view columns. Renames go through the owning table-like object,
 * and comments go through the shared comment statement. Any other flagged change makes canProduce
 * false, so this producer declines it.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.postgres.model.PgMatViewColumn
import com.intellij.database.model.ElementAlteration

class PgAlterMatViewColumn(context: ScriptingContext, elements: ElementAlteration<out PgMatViewColumn>) :
  AlterViewColumn<PgMatViewColumn>(context, elements) {

  override fun canRename() = SUPPORTED

  override fun produceAlterComment() = commentStatement(this, "column")

  override fun produceRename() {
    newCoding {
      // The rename is written against element.likeTable, moving the column from its old scripted
      // name to its new one.
      alterTable(element.likeTable, null) + "rename column" + name(fromNameScr()) + "to" + name(toNameScr())
    }
  }

  // only comment and rename changes can be produced
  override fun canProduce() = !foldFlags(false) { v, f -> v || f != isAlterComment && f != isAnyRename && f.v }
}
