/*
 * Index creation for PostgreSQL/Greenplum that reuses CreateIndex, changing only name
 * qualification and the comment statement.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex

class PgGPlumBaseCreateIndex(context: ScriptingContext, element: PgGPlumBaseIndex) : CreateIndex<PgGPlumBaseIndex>(context, element) {
  /**
   * Answers false to the base producer's qualifyName query for every index.
   */
  override fun qualifyName() = false
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("index", comment)
}
