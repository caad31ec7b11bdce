/*
 * Emits a statement that links a sequence to a local table column, as "alter sequence" with the
 * sequence's scoped name, then "owned by" with the column's scoped name.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence

fun ElementProducer<*>.alterSequenceOwnedBy(seq: PgGPlumBaseSequence, column: PgGPlumBaseLocalTableColumn) {
  newCoding {
    +"alter sequence" + seq.currentScopeName() + "owned by" + column.currentScopeName()
  }
}
