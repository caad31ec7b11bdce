package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.util.Version
import java.sql.Connection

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
}
