package com.intellij.database.dialects.maria.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.maria.model.MariaModRoot
import com.intellij.database.dialects.maria.model.MariaRoot
import com.intellij.database.dialects.maria.model.MariaSchema
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import org.jetbrains.dekaf.core.DBTransaction

/**
 * The introspector of MariaDB: MySQL's, filling MariaDB's model.
 */
class MariaIntrospector(project: Project, modelFactory: ModelFactory)
  : MysqlBaseIntrospector<MariaRoot, MariaModRoot, MariaSchema>(Dbms.MARIADB, project, modelFactory) {

  /**
   * MariaDB has the generation expressions from 10.2.5 on, gives them unescaped, and from 10.2.7 on quotes literal defaults
   * (the text NULL when there is none).
   */
  override fun initFlags() {
    // Base flags are set first, so the assignments below override the MySQL values.
    super.initFlags()
    // True only from 10.2.5 on: a 10.2.4 server gets false, 10.2.5 gets true.
    queryParameters["GENEXPR"] = serverVersion.isOrGreater(10, 2, 5)
    // 10.2.6 gives false and 10.2.7 gives true.
    defProperlyQuoted = serverVersion.isOrGreater(10, 2, 7)
    unescapeGenExpr = false
  }

  /**
   * MySQL's schema retriever that also reads the check constraints.
   */
  override fun createSchemaRetriever(transaction: DBTransaction, schema: MariaSchema): MysqlSchemaRetriever<out MariaSchema, out MysqlBaseModSchema> =
    MariaIntrospectorCreateSchemaRetrieverClosure(this, transaction, schema, transaction, schema)

  class Factory : DBIntrospector.Factory {
    // Holds a version number for each object kind of this dialect.
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]

    /**
     * MariaDB servers from 5.1 on, as MySQL's.
     */
    override fun isSupported(version: Version): Boolean = version.isOrGreater(5, 1)

    // The dbms argument is not used; the introspector is always built for MariaDB.
    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      MariaIntrospector(project, modelFactory)

    // The outdated check is turned off for every element of this dialect.
    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = false
  }
}
