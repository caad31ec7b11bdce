/*
 * View column alteration that renames through ALTER TABLE on the view's `likeTable`. It also
 * limits production to changes that need only a rename or a comment.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterViewColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseViewColumn
import com.intellij.database.model.ElementAlteration

class PgGPlumBaseAlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseViewColumn>)
  : PgBaseAlterViewColumn<PgGPlumBaseViewColumn>(context, elements) {

  override fun produceRename() {
    newCoding {
      // For example, this produces "alter table <likeTable> rename column <old> to <new>", with
      // both names taken from the scripting helpers.
      alterTable(element.likeTable, null) + "rename column" + name(fromNameScr()) + "to" + name(toNameScr())
    }
  }

  override fun canProduce(): Boolean {
    // The fold turns true at the first set flag that is neither comment nor rename, and stays
    // true. For example, with only the rename flag set the fold is false and this method returns
    // true; any other set flag makes it return false.
    return !foldFlags(false) { v, f ->
      when {
        v -> v
        f === isAlterComment -> v
        f === isAnyRename -> v
        !f.v -> v
        else -> true
      }
    }
  }
}
