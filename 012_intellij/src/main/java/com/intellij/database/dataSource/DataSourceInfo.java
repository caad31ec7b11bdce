/*
 * Keeps the metadata the IDE caches for a data source: product and driver name-version pairs, JDBC
 * level, identifier quote string, extra name characters, casing, and the resolved Dbms with exact
 * server and driver versions. The public refreshDatabaseInfo fills the data source's own info
 * object in place, first from the DatabaseConnection and then from JDBC DatabaseMetaData.
 * initDbmsFromJdbc instead derives the Dbms and versions from stored metadata through
 * forDataSource. getDetected asks the remote connection for what it detected, without touching any
 * info object.
 */
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.remote.jdbc.helpers.JdbcHelper;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.Version;
import com.intellij.execution.rmi.RemoteUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceInfo {
  /**
   * Immutable result of getDetected, whose versions fall back to Version.ZERO when they cannot be
   * parsed.
   */
  public static class DetectedDbms {
    public final Dbms dbms;
    public final Version version;
    public final Version driverVersion;

    private DetectedDbms(@NotNull Dbms dbms, @NotNull Version version, @NotNull Version driverVersion) {
      this.dbms = dbms;
      this.version = version;
      this.driverVersion = driverVersion;
    }
  }
  /**
   * These defaults are the reset state: a fresh instance is copied over an existing one by reset
   * and when metadata is missing.
   */
  @NotNull NameVersion databaseVersion = NameVersion.UNKNOWN;
  @NotNull NameVersion driverVersion = NameVersion.UNKNOWN;
  @NotNull String jdbcVersion = DasUtil.NO_NAME;
  @Nullable String identifierQuoteString;
  @Nullable String extraNameCharacters;
  @NotNull Casing casing = DasUtil.CASING_MIXED;
  Dbms dbms;
  Version exactVersion;
  Version exactDriverVersion;

  DataSourceInfo() {
  }

  /**
   * Copies only the six metadata fields, so dbms, exactVersion and exactDriverVersion keep their
   * current values.
   */
  void copyFrom(@NotNull DataSourceInfo info) {
    databaseVersion = info.databaseVersion;
    driverVersion = info.driverVersion;
    jdbcVersion = info.jdbcVersion;
    identifierQuoteString = info.identifierQuoteString;
    extraNameCharacters = info.extraNameCharacters;
    casing = info.casing;
  }

  public static void refreshDatabaseInfo(@NotNull LocalDataSource dataSource, @Nullable DatabaseConnection connection) throws SQLException {
    // A null connection leaves the stored info as it was.
    if (connection == null) return;
    // The Dbms must be set before the metadata pass, because the casing lookup at the end of that
    // pass reads info.dbms.
    dataSource.getInfo().dbms = connection.getDbms();
    dataSource.getInfo().exactVersion = connection.getVersion();
    dataSource.getInfo().exactDriverVersion = connection.getDriverVersion();
    refreshDatabaseInfo(dataSource, connection.getJdbcConnection());
  }

  private static void refreshDatabaseInfo(@NotNull LocalDataSource dataSource, @NotNull Connection connection) throws SQLException {
    DatabaseMetaData metaData = connection.getMetaData();
    DataSourceInfo info = dataSource.getInfo();
    if (metaData == null) {
      // Without metadata the metadata fields return to their defaults, while the Dbms and exact
      // versions just set are kept.
      info.copyFrom(new DataSourceInfo());
      return;
    }

    info.databaseVersion = new NameVersion(metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion());
    info.driverVersion = new NameVersion(metaData.getDriverName(), metaData.getDriverVersion());
    //noinspection HardCodedStringLiteral
    try {
      // For example, major 4 and minor 2 give "4.2"; catching Throwable also covers errors raised
      // by drivers that lack this method.
      info.jdbcVersion = metaData.getJDBCMajorVersion() + "." + metaData.getJDBCMinorVersion();
    }
    catch (Throwable e) {
      // older drivers: guess the JDBC level from which methods are available
      try {
        metaData.getConnection();
        info.jdbcVersion = "2.1";
      }
      catch (Throwable e2) {
        info.jdbcVersion = "1.2";
      }
    }
    // A failed read keeps the previous quote string; this step catches any Exception, while the
    // next one catches only SQLException.
    try {
      info.identifierQuoteString = metaData.getIdentifierQuoteString();
    }
    catch (Exception ignore) {
    }
    try {
      info.extraNameCharacters = metaData.getExtraNameCharacters();
    }
    catch (SQLException ignore) {
    }
    // Blank values are normalized to null, so users of these fields need only a null check.
    if (StringUtil.isEmptyOrSpaces(info.identifierQuoteString)) {
      info.identifierQuoteString = null;
    }
    if (StringUtil.isEmptyOrSpaces(info.extraNameCharacters)) {
      info.extraNameCharacters = null;
    }
    try {
      // If the casing lookup fails, the previous casing is kept.
      info.casing = DbImplUtil.getCasing(info.dbms, metaData);
    }
    catch (Exception ignore) {
    }
  }

  @NotNull
  private static RemoteConnection getRemoteConnection(@NotNull Connection connection) {
    return RemoteUtil.castToRemote(connection, RemoteConnection.class);
  }

  @NotNull
  public static DetectedDbms getDetected(@NotNull Connection connection) {
    RemoteConnection c = getRemoteConnection(connection);
    String dbms = JdbcNativeUtil.computeSafe(c::getDetectedDbmsName);
    String ver = JdbcNativeUtil.computeSafe(c::getDetectedDbmsVersion);
    String driverVersion = JdbcNativeUtil.computeSafe(c::getDriverVersion);
    return new DetectedDbms(Dbms.fromString(dbms),
                            ObjectUtils.notNull(Version.parse(ver), Version.ZERO),
                            ObjectUtils.notNull(Version.parse(driverVersion), Version.ZERO));
  }

  static void initDbmsFromJdbc(@NotNull LocalDataSource dataSource, @NotNull DataSourceInfo info) {
    info.dbms = forDataSource(dataSource);
    JdbcHelper helper = DbImplUtil.getJdbcHelper(info.dbms);
    // The Dbms-specific helper extracts the version from the stored version string; unparsable
    // text gives Version.ZERO, and the driver version is always ZERO on this path.
    Version v = Version.parse(helper.parseVersion(info.databaseVersion.version));
    info.exactVersion = v == null ? Version.ZERO : v;
    info.exactDriverVersion = Version.ZERO;
  }

  public static void reset(@NotNull LocalDataSource dataSource) {
    // Only the metadata fields return to defaults; the Dbms and exact versions are untouched.
    dataSource.getInfo().copyFrom(new DataSourceInfo());
  }

  @NotNull
  public static Dbms forDataSource(@NotNull DasDataSource o) {
    NameVersion databaseVersion = o.getDatabaseVersion();
    // Lookup order is the version string, then the product name, then the raw connection config.
    Dbms result = Dbms.fromString(databaseVersion.version);
    if (result == Dbms.UNKNOWN) {
      result = Dbms.fromString(databaseVersion.name);
    }
    if (result == Dbms.UNKNOWN && o instanceof RawConnectionConfig) {
      result = Dbms.forConnection((RawConnectionConfig)o);
    }
    if (result == Dbms.POSTGRES) {
      DatabaseDriver driver = o instanceof DatabaseConnectionPoint ? ((DatabaseConnectionPoint)o).getDatabaseDriver() : null;
      String driverId = driver == null ? null : driver.getId();
      // A driver id containing Greenplum's name, in any case, turns a Postgres match into
      // Greenplum.
      if (driverId != null && StringUtil.containsIgnoreCase(driverId, Dbms.GREENPLUM.getName())) {
        result = Dbms.GREENPLUM;
      }
      else {
        // a PostgreSQL server reporting version 8.x.2 is treated as Redshift
        com.intellij.openapi.util.Version version = databaseVersion.version != null && databaseVersion.version.contains("8")
                          ? com.intellij.openapi.util.Version.parseVersion(databaseVersion.version)
                          : null;
        // The version is parsed only if its text contains "8": "8.0.2" gives major 8 and bugfix 2,
        // so the result is Redshift, while "8.4.1" and "10.8" stay Postgres.
        if (version != null && version.major == 8 && version.bugfix == 2) {
          result = Dbms.REDSHIFT;
        }
      }
    }
    return result;
  }
}
