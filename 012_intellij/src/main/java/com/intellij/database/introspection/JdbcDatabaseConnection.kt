package com.intellij.database.introspection

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.util.Version
import java.sql.Connection

/**
 * A connection opened through a JDBC driver; its DBMS and version are what the server tells of itself.
 */
class JdbcDatabaseConnection(override val jdbcConnection: Connection) : DatabaseConnection {
  /**
   * The metadata is read when the object is built, so the connection must already be usable here.
   */
  override val dbms: Dbms = dbmsOf(jdbcConnection.metaData.databaseProductName, jdbcConnection.metaData.databaseProductVersion)

  /**
   * A version text Version.parse cannot read gives Version.ZERO instead of failing.
   */
  override val version: Version = Version.parse(jdbcConnection.metaData.databaseProductVersion) ?: Version.ZERO

  companion object {
    /**
     * The DBMS by the server's product name (a MariaDB server may call itself MySQL: its version tells it).
     */
    @JvmStatic
    fun dbmsOf(productName: String?, productVersion: String?): Dbms {
      val name = productName.orEmpty().lowercase()
      return when {
        name.contains("postgres") -> Dbms.POSTGRES
        // && binds tighter than ||: "mariadb" in the name always wins, and a "mysql" name counts
        // only when its version text mentions MariaDB, e.g. "10.6.12-MariaDB".
        name.contains("mariadb") || name.contains("mysql") && productVersion.orEmpty().contains("MariaDB", ignoreCase = true) -> Dbms.MARIADB
        name.contains("mysql") -> Dbms.MYSQL
        name.contains("sqlite") -> Dbms.SQLITE
        // Only the exact name "h2" matches, unlike the substring checks around it.
        name == "h2" -> Dbms.H2
        name.contains("hsql") -> Dbms.HSQL
        name.contains("derby") -> Dbms.DERBY
        else -> Dbms.UNKNOWN
      }
    }
  }
}
