/*
 * Declares row classes for PostgreSQL catalog introspection results and the named Scriptum queries
 * that fill them. Each query is looked up by name in the Scriptum passed to the constructor. Each
 * returns a list whose elements structOf lays out from one row class. Row fields start as zero,
 * null or empty, so a field a query leaves unset keeps that default. Classes that implement
 * OwnerHolder report their owner field through ownerName.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries
import org.jetbrains.dekaf.core.Layouts.listOf
import org.jetbrains.dekaf.core.Layouts.structOf
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

class PgIntroQueries(scriptum: Scriptum) : PgGPlumBaseIntroQueries(scriptum) {

  /**
   * One access method row; access_method_type is a single nullable character, and the names are
   * nullable too.
   */
  class OneAccessMethod {
    @JvmField var access_method_id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var access_method_name: String? = null
    @JvmField var handler_id: Long = 0
    @JvmField var handler_name: String? = null
    @JvmField var access_method_type: Char? = null
  }

  /**
   * Collation row; lc_collate and lc_ctype hold locale strings, and owner feeds ownerName.
   */
  class OneCollation : PgBaseIntroQueries.OwnerHolder {
    @JvmField var id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var name: String? = null
    @JvmField var lc_collate: String? = null
    @JvmField var lc_ctype: String? = null
    @JvmField var owner: String? = null

    /**
     * Reads the owner field on each access, so a later assignment to owner shows up here.
     */
    override val ownerName: String?
      get() = owner
  }

  class OneForeignDataWrapper : PgBaseIntroQueries.OwnerHolder {
    @JvmField var id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var name: String? = null
    @JvmField var handler: String? = null
    @JvmField var handler_schema: String? = null
    @JvmField var validator: String? = null
    @JvmField var validator_schema: String? = null

    override val ownerName: String?
      get() = owner

    /**
     * Starts empty rather than null, so code reading options can iterate without a null check.
     */
    @JvmField var options: Array<String> = emptyArray()
    @JvmField var owner: String? = null
  }

  class OneForeignServer : PgBaseIntroQueries.OwnerHolder {
    @JvmField var id: Long = 0
    @JvmField var fdw_id: Long = 0
    @JvmField var state_number: Long = 0
    @JvmField var name: String? = null
    @JvmField var type: String? = null
    @JvmField var version: String? = null

    override val ownerName: String?
      get() = owner

    @JvmField var options: Array<String> = emptyArray()
    @JvmField var owner: String? = null
  }

  /**
   * Unlike the owned objects around it, a user mapping row carries no owner and does not implement
   * OwnerHolder.
   */
  class OneUserMapping {
    @JvmField var id: Long = 0
    @JvmField var user: String? = null
    @JvmField var server: String? = null
    @JvmField var options: Array<String> = emptyArray()
  }

  /**
   * A foreign table row adds a server and options to the table identified by table_id.
   */
  class OneForeignTable : PgBaseIntroQueries.OwnerHolder {
    @JvmField var table_id: Long = 0
    @JvmField var table_server: String? = null

    override val ownerName: String?
      get() = owner

    @JvmField var table_options: Array<String> = emptyArray()
    @JvmField var owner: String? = null
  }

  /**
   * This sequence query reuses the base class's OneSequence row layout.
   */
  val retrieveSequences10: SqlQuery<List<PgGPlumBaseIntroQueries.OneSequence>> = scriptum.query("RetrieveSequences10", listOf(structOf(PgGPlumBaseIntroQueries.OneSequence::class.java)))
  val retrieveAccessMethods: SqlQuery<List<OneAccessMethod>> = scriptum.query("RetrieveAccessMethods", listOf(structOf(OneAccessMethod::class.java)))
  val retrieveCollations: SqlQuery<List<OneCollation>> = scriptum.query("RetrieveCollations", listOf(structOf(OneCollation::class.java)))
  val retrieveForeignDataWrappers: SqlQuery<List<OneForeignDataWrapper>> = scriptum.query("RetrieveForeignDataWrappers", listOf(structOf(OneForeignDataWrapper::class.java)))
  val retrieveForeignServers: SqlQuery<List<OneForeignServer>> = scriptum.query("RetrieveForeignServers", listOf(structOf(OneForeignServer::class.java)))
  val retrieveUserMappings: SqlQuery<List<OneUserMapping>> = scriptum.query("RetrieveUserMappings", listOf(structOf(OneUserMapping::class.java)))
  /**
   * Same row layout as retrieveUserMappings; only the named query differs.
   */
  val retrieveUserMappingsSuperUser: SqlQuery<List<OneUserMapping>> = scriptum.query("RetrieveUserMappingsSuperUser", listOf(structOf(OneUserMapping::class.java)))
  val retrieveForeignTables: SqlQuery<List<OneForeignTable>> = scriptum.query("RetrieveForeignTables", listOf(structOf(OneForeignTable::class.java)))
}
