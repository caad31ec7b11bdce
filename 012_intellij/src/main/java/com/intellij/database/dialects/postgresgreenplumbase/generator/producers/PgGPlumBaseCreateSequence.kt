/*
 * Builds create sequence statements for the Postgres/Greenplum family, emitting only options that
 * differ from the defaults, with comments through commentStatement.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgres.model.hasDefaultCacheSize
import com.intellij.database.dialects.postgres.model.hasDefaultType
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence

open class PgGPlumBaseCreateSequence<T : PgGPlumBaseSequence>(context: ScriptingContext, element: T) : CreateSequence<T>(context, element) {

  override fun produceComment(exists: Boolean, comment: String?) {
    commentStatement("sequence", comment)
  }

  /**
   * The as clause is added before the base class's options, and cache and cycle after them, so
   * they appear in that order. For example, a non-default type with cache 20 and cycling gives as
   * <type>, then the base options, cache 20, cycle.
   */
  override fun gatherSequenceIdentityParameters(sequence: T, parameters: MutableList<String>) {
    if (!sequence.hasDefaultType()) parameters.add("as " + sequence.dataType)
    super.gatherSequenceIdentityParameters(sequence, parameters)
    if (!sequence.hasDefaultCacheSize()) parameters.add("cache " + sequence.cacheSize)
    if (sequence.isCycled) parameters.add("cycle")
  }
}
