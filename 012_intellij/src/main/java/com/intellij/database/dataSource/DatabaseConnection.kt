package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.util.Version
import java.sql.Connection
import java.sql.DatabaseMetaData

/**
 * An open connection to a database: the JDBC connection with what is known of its server.
 */
interface DatabaseConnection {
  val jdbcConnection: Connection

  val dbms: Dbms

  /**
   * The server's version, as its driver reports it.
   */
  val version: Version

  /**
   * What the driver tells of the database.
   */
  val metaData: DatabaseMetaData get() = jdbcConnection.metaData

  /**
   * The JDBC driver's version, as it reports it.
   */
  val driverVersion: Version get() = Version.parse(jdbcConnection.metaData.driverVersion) ?: Version.ZERO

  /**
   * Makes the connection read-only, or writable again.
   */
  fun setReadOnly(readOnly: Boolean) {
    jdbcConnection.isReadOnly = readOnly
  }
}
