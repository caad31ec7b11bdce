package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.dataSource.connection.ConnectionRequestor
import com.intellij.database.run.ConsoleRunConfiguration
import com.intellij.database.util.Version
import java.sql.Connection
import java.sql.DatabaseMetaData
import java.sql.SQLException
import java.sql.Savepoint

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
    // In JDBC this is a hint to the driver; isReadOnly reads back what the driver reports.
    jdbcConnection.isReadOnly = readOnly
  }

  /**
   * Where the connection was made to (the data source and its settings); a connection not made through one has none.
   */
  val connectionPoint: DatabaseConnectionPoint
    get() = throw IllegalStateException("The connection was not made through a data source's connection point")

  /**
   * The run configuration the connection was made under, when it was made through one.
   */
  val configuration: ConsoleRunConfiguration? get() = null

  /**
   * Who asked for the connection: the statements run on it report to its audit service (none for a connection made otherwise).
   */
  val requestor: ConnectionRequestor get() = ConnectionRequestor.Anonymous()

  /**
   * Whether each statement is committed as it runs.
   */
  var autoCommit: Boolean
    get() = jdbcConnection.autoCommit
    set(value) {
      // In JDBC, changing the mode during a transaction commits that transaction.
      jdbcConnection.autoCommit = value
    }

  val isReadOnly: Boolean get() = jdbcConnection.isReadOnly

  @Throws(SQLException::class)
  fun commit() {
    // JDBC throws when auto-commit is on, since there is no transaction to commit.
    jdbcConnection.commit()
  }

  @Throws(SQLException::class)
  fun rollback() {
    // Like commit, this throws when auto-commit is on.
    jdbcConnection.rollback()
  }

  @Throws(SQLException::class)
  fun rollback(savepoint: Savepoint) {
    // The savepoint must come from setSavepoint on this same connection and must not have been
    // released.
    jdbcConnection.rollback(savepoint)
  }

  /**
   * In JDBC this is not allowed while auto-commit is on.
   */
  @Throws(SQLException::class)
  fun setSavepoint(): Savepoint = jdbcConnection.setSavepoint()

  @Throws(SQLException::class)
  fun releaseSavepoint(savepoint: Savepoint) {
    // Once released, the savepoint can no longer be rolled back to.
    jdbcConnection.releaseSavepoint(savepoint)
  }
}
