package com.intellij.database.introspection

import com.intellij.database.Dbms
import com.intellij.database.dialects.derby.model.DerbyImplModel
import com.intellij.database.dialects.generic.model.GenericImplModel
import com.intellij.database.dialects.h2.model.H2ImplModel
import com.intellij.database.dialects.hsql.model.HsqlImplModel
import com.intellij.database.dialects.maria.model.MariaImplModel
import com.intellij.database.dialects.mysql.model.MysqlImplModel
import com.intellij.database.dialects.postgres.model.PgImplModel
import com.intellij.database.dialects.sqlite.model.SqliteImplModel
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicModModel

/**
 * The models the introspectors fill: each DBMS's own model, the generic one for a DBMS without one.
 */
object IntrospectionModels {
  /**
   * The factory passes every DBMS straight to createModel, so a model made through it is of the
   * same class as one made directly.
   */
  @JvmField
  val FACTORY = ModelFactory { dbms -> createModel(dbms) }

  @JvmStatic
  fun createModel(dbms: Dbms): BasicModModel = when (dbms) {
    Dbms.POSTGRES -> PgImplModel()
    Dbms.MYSQL -> MysqlImplModel()
    Dbms.MARIADB -> MariaImplModel()
    Dbms.SQLITE -> SqliteImplModel()
    Dbms.H2 -> H2ImplModel()
    Dbms.HSQL -> HsqlImplModel()
    Dbms.DERBY -> DerbyImplModel()
    else -> GenericImplModel()
  }
}
