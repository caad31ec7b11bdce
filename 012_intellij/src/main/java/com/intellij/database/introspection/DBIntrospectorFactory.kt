package com.intellij.database.introspection

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.model.ObjectKind

/**
 * The registered introspectors, one per DBMS ({@code com.intellij.database.introspector}).
 */
object DBIntrospectorFactory {
  @JvmField val EP = DbmsExtension<DBIntrospector.Factory>("com.intellij.database.introspector")

  @JvmStatic
  fun getFactory(dbms: Dbms): DBIntrospector.Factory? = EP.forDbms(dbms)

  /**
   * Whether the DBMS has an introspector reading its own catalog (else the one reading JDBC metadata reads it).
   */
  @JvmStatic
  fun hasNativeIntrospector(dbms: Dbms): Boolean = getFactory(dbms) != null

  /**
   * The version of the reading of sources of objects of the kind; 0 when the DBMS has no native introspector.
   */
  @JvmStatic
  fun getCurrentSrcIntrospectionVersion(dbms: Dbms, kind: ObjectKind): Int = getFactory(dbms)?.getVersion(kind) ?: 0
}
