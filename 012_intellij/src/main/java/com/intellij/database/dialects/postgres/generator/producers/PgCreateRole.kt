/*
 * Extends the shared role-creation producer with PostgreSQL-only attributes. The "replication" and
 * "bypassrls" keywords are emitted only when the role has the matching flag set.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.model.PgRole
import com.intellij.database.dialects.postgresgreenplumbase.generator.AttrProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateRole

class PgCreateRole(context: ScriptingContext, element: PgRole) : PgGPlumBaseCreateRole<PgRole>(context, element) {
  /**
   * The two producers are appended to the inherited ones, and the combined array is sorted with
   * AttrProducer's natural ordering. Each producer carries its RoleAttrOrder ordinal, so output
   * order is not decided by position in this list.
   */
  override val roleAttributes: Array<AttrProducer<PgRole>> = (super.roleAttributes + arrayOf(
    AttrProducer(PgGPlumBaseCreateRole.RoleAttrOrder.REPLICATION.ordinal) { r ->
      if (r.isReplication) +"replication"
    },
    AttrProducer(PgGPlumBaseCreateRole.RoleAttrOrder.BYPASS_RLS.ordinal) { r ->
      if (r.isBypassRls) +"bypassrls"
    },
  )).sortedArray()
}
