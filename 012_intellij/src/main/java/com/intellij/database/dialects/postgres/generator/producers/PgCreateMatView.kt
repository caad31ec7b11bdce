package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateSourceAware
import com.intellij.database.dialects.postgres.model.PgMatView
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.util.Version

/**
 * "create materialized view" with the view's query.
 */
class PgCreateMatView(context: ScriptingContext, element: PgMatView) : CreateSourceAware<PgMatView>(context, element), PgBaseOwnerAwareProducer {
  /**
   * This word names the object in the generated script.
   */
  override val objectType: String get() = "materialized view"

  override fun produceCreate() {
    // A materialized view without source text passes null to the closure.
    newCoding(PgCreateMatViewProduceCreateClosure(this, element.sourceText?.content))
  }
}

/**
 * The first version whose domain checks take comments.
 */
internal val VER_9_5: Version = Version.of(9, 5)
