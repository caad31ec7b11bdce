/*
 * Postgres alteration producer for def-type checks; it inherits all alteration logic from the
 * shared Postgres/Greenplum base and only decides when comment changes may be scripted.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.supportedSince
import com.intellij.database.dialects.postgres.model.PgDefTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterDefTypeCheck
import com.intellij.database.model.ElementAlteration

class PgAlterDefTypeCheck(context: ScriptingContext, elements: ElementAlteration<out PgDefTypeCheck>)
  : PgGPlumBaseAlterDefTypeCheck<PgDefTypeCheck>(context, elements) {

  /**
   * Comment changes are allowed only where supportedSince(VER_9_5) holds.
   */
  override fun canAlterComment() = supportedSince(VER_9_5)
}
