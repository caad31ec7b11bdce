/*
 * Produces the create statement for a Postgres sequence, using the shared Postgres/Greenplum
 * sequence producer and the owner-aware mixin.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgSequence
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateSequence

class PgCreateSequence(context: ScriptingContext, element: PgSequence) : PgGPlumBaseCreateSequence<PgSequence>(context, element), PgBaseOwnerAwareProducer {
  /**
   * Sets the object type keyword written for this element to sequence.
   */
  override val objectType = "sequence"
}
