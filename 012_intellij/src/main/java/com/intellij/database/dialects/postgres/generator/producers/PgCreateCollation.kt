/*
 * Emits a PostgreSQL CREATE COLLATION statement from a PgCollation, choosing the compact locale
 * form when collate and ctype match. It also supplies the COMMENT ON COLLATION statement and uses
 * the shared Postgres owner logic.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.postgres.model.PgCollation
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer

internal class PgCreateCollation(context: ScriptingContext, element: PgCollation) : CreateProducer<PgCollation>(context, element),
                                                                                   PgBaseOwnerAwareProducer {
  override val objectType: String get() = "collation"

  override fun produceCreate() {
    // Without both values no statement is produced at all.
    val cType = element.cType ?: return
    val collate = element.collate ?: return
    // Example: both "en_US" give a single "locale = 'en_US'" line; "C" and "en_US" give separate
    // lc_collate and lc_ctype lines.
    val useLocale = cType == collate

    newCoding {
      +"create collation" + ifNotExists() + fqName() + "("
      withNewLines(true) {
        indenting {
          if (useLocale) {
            +"locale =" + getSqlString(cType)
          } else {
            +"lc_collate =" + getSqlString(collate) - ","
            +"lc_ctype =" + getSqlString(cType)
          }
        }
        +")"
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "collation", comment)

  /**
   * PgBaseOwnerAwareProducer's implementation is named explicitly, so it is used in place of any
   * produceOwner from the CreateProducer side.
   */
  override fun produceOwner() = super<PgBaseOwnerAwareProducer>.produceOwner()
}
