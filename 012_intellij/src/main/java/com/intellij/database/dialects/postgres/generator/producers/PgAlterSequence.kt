/*
 * Postgres sequence alteration producer whose logic comes entirely from the Postgres/Greenplum
 * base plus owner-aware handling; it only fixes the object type keyword.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgSequence
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareAlterProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseAlterSequence
import com.intellij.database.model.ElementAlteration

class PgAlterSequence(context: ScriptingContext, elements: ElementAlteration<out PgSequence>)
  : PgGPlumBaseAlterSequence<PgSequence>(context, elements), PgBaseOwnerAwareAlterProducer {

  /**
   * A getter, so "sequence" is returned on each access by inherited code reading objectType.
   */
  override val objectType get() = "sequence"
}
