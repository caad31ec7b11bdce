/*
 * Generates the script that creates a Postgres/Greenplum role: a header line, then one indented
 * option clause per line. Each clause comes from an attribute producer in roleAttributes, which is
 * sorted once when the object is built. produceCreate asks every producer, in that order, to write
 * its clause when the role's property calls for it. Subclasses can override roleAttributes to
 * change the set of producers.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgresgreenplumbase.generator.AttrProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRole

open class PgGPlumBaseCreateRole<T : PgGPlumBaseRole>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    // Roles that can log in get "create user", all others get "create role", followed by the
    // scripted name.
    newCoding {
      +"create" + (if (this@PgGPlumBaseCreateRole.element.isCanLogin) "user" else "role") + nameScr()
      indenting {
        withNewLines(true) {
          // A producer whose condition fails writes nothing, so no blank line appears. For
          // example, a connectionLimit of -1 adds no line, 0 adds "connection limit 0", and a null
          // validUntil skips its clause.
          roleAttributes.forEach { it.produce(this@newCoding, this@PgGPlumBaseCreateRole.element) }
        }
      }
    }
  }

  /**
   * The exists flag is not used, and the comment statement always targets the object kind "role".
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("role", comment)

  // attributes are emitted in the order given by RoleAttrOrder
  open val roleAttributes = arrayOf(
    AttrProducer<T>(RoleAttrOrder.SUPERUSER.ordinal) { r ->
      if (r.isSuperRole) +"superuser"
    },
    AttrProducer<T>(RoleAttrOrder.CREATEDB.ordinal) { r ->
      if (r.isCreateDb) +"createdb"
    },
    AttrProducer<T>(RoleAttrOrder.CREATEROLE.ordinal) { r ->
      if (r.isCreateRole) +"createrole"
    },
    AttrProducer<T>(RoleAttrOrder.NOINHERIT.ordinal) { r ->
      if (!r.isInherit) +"noinherit"
    },
    AttrProducer<T>(RoleAttrOrder.CONNECTION_LIMIT.ordinal) { r ->
      if (r.connectionLimit >= 0) +"connection limit ${r.connectionLimit}"
    },
    AttrProducer<T>(RoleAttrOrder.VALID_UNTIL.ordinal) { r ->
      r.validUntil?.let { +"valid until" + getSqlString(it) }
    }
  ).sortedArray()

  /**
   * Each producer takes its ordinal from here, so reordering these constants changes the clause
   * order in the output.
   */
  enum class RoleAttrOrder {
    SUPERUSER, CREATEDB, CREATEROLE, NOINHERIT, REPLICATION, BYPASS_RLS, CONNECTION_LIMIT, VALID_UNTIL
  }
}
