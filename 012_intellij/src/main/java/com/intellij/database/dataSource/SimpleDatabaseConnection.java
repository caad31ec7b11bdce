package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.connection.ConnectionRequestor;
import com.intellij.database.introspection.JdbcDatabaseConnection;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.util.Version;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * A connection that the connection manager opened to a connection point under a run configuration, for a requestor.
 */
public class SimpleDatabaseConnection implements DatabaseConnection {
  private static final Logger LOG = Logger.getInstance(SimpleDatabaseConnection.class);

  private final DatabaseConnectionPoint myConnectionPoint;
  private final Connection myJdbcConnection;
  private final ConsoleRunConfiguration myConfiguration;
  private final ConnectionRequestor myRequestor;
  private final Project myProject;
  private final Dbms myDbms;
  private final Version myVersion;

  public SimpleDatabaseConnection(@NotNull DatabaseConnectionPoint connectionPoint,
                                  @NotNull Connection jdbcConnection,
                                  @NotNull ConsoleRunConfiguration configuration,
                                  @NotNull ConnectionRequestor requestor,
                                  @NotNull Project project) throws SQLException {
    myConnectionPoint = connectionPoint;
    myJdbcConnection = jdbcConnection;
    myConfiguration = configuration;
    myRequestor = requestor;
    myProject = project;
    // A failure here propagates, and no connection object is made.
    DatabaseMetaData metaData = jdbcConnection.getMetaData();
    Dbms dbms = connectionPoint.getDataSource().getDbms();
    // a data source of no known DBMS takes what the server tells of itself
    myDbms = dbms == Dbms.UNKNOWN ? JdbcDatabaseConnection.dbmsOf(metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion()) : dbms;
    Version version = Version.parse(metaData.getDatabaseProductVersion());
    // An unparsable version becomes ZERO, so getVersion never returns null.
    myVersion = version == null ? Version.ZERO : version;
  }

  @Override
  public @NotNull Connection getJdbcConnection() {
    return myJdbcConnection;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  @Override
  public @NotNull Version getVersion() {
    return myVersion;
  }

  @Override
  public @NotNull DatabaseConnectionPoint getConnectionPoint() {
    return myConnectionPoint;
  }

  @Override
  public @NotNull ConsoleRunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull ConnectionRequestor getRequestor() {
    return myRequestor;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /**
   * Stops what runs on the connection: the JDBC connection is aborted, so its running statements end with an error.
   */
  public void cancelAll() {
    try {
      // Runnable::run makes the abort work run on the calling thread.
      myJdbcConnection.abort(Runnable::run);
    }
    catch (SQLException | RuntimeException e) {
      // Only logged, so cancelAll never throws.
      LOG.warn(e);
    }
  }

  /**
   * The JDBC connection, for its holder to close.
   */
  public @NotNull Connection release() {
    // Not closed here: whoever releases the connection must close it.
    return myJdbcConnection;
  }
}
