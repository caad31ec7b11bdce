package com.intellij.database;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database management system family: its name (as stored in a model's serialized form) and the name shown to a user.
 * Each one exists once, so they are compared by identity.
 */
public final class Dbms {
  /**
   * This must be declared before the constants: static fields are initialized in order, and create
   * fills this map. Insertion order gives allValues and fromString the declaration order.
   */
  private static final Map<String, Dbms> ourByName = new LinkedHashMap<>();

  public static final Dbms UNKNOWN = create("UNKNOWN", "Unknown");
  public static final Dbms ORACLE = create("ORACLE", "Oracle");
  public static final Dbms MEMSQL = create("MEMSQL", "MemSQL");
  public static final Dbms MYSQL = create("MYSQL", "MySQL");
  public static final Dbms MARIADB = create("MARIADB", "MariaDB");
  public static final Dbms POSTGRES = create("POSTGRES", "PostgreSQL");
  public static final Dbms REDSHIFT = create("REDSHIFT", "Redshift");
  public static final Dbms GREENPLUM = create("GREENPLUM", "Greenplum");
  public static final Dbms MSSQL = create("MSSQL", "SQL Server");
  public static final Dbms SYBASE = create("SYBASE", "Sybase ASE");
  public static final Dbms DB2 = create("DB2", "DB2");
  public static final Dbms DB2_LUW = create("DB2_LUW", "DB2 LUW");
  public static final Dbms SQLITE = create("SQLITE", "SQLite");
  /**
   * The stored name is "HSQLDB", so byName("HSQL") gives null.
   */
  public static final Dbms HSQL = create("HSQLDB", "HSQLDB");
  public static final Dbms H2 = create("H2", "H2");
  public static final Dbms DERBY = create("DERBY", "Apache Derby");
  public static final Dbms EXASOL = create("EXASOL", "Exasol");
  public static final Dbms CLICKHOUSE = create("CLICKHOUSE", "ClickHouse");
  public static final Dbms CASSANDRA = create("CASSANDRA", "Apache Cassandra");
  public static final Dbms HIVE = create("HIVE", "Apache Hive");
  public static final Dbms SPARK = create("SPARK", "Apache Spark");
  public static final Dbms VERTICA = create("VERTICA", "Vertica");
  public static final Dbms SNOWFLAKE = create("SNOWFLAKE", "Snowflake");
  public static final Dbms TIBERO = create("TIBERO", "Tibero");
  public static final Dbms FRONTBASE = create("FRONTBASE", "FrontBase");
  public static final Dbms FILEMAKER = create("FILEMAKER", "FileMaker");
  public static final Dbms TERADATA = create("TERADATA", "Teradata");
  public static final Dbms PRESTO = create("PRESTO", "Presto");
  public static final Dbms PHOENIX = create("PHOENIX", "Apache Phoenix");
  public static final Dbms OPENEDGE = create("OPENEDGE", "OpenEdge");
  public static final Dbms NETEZZA = create("NETEZZA", "Netezza");
  public static final Dbms INGRES = create("INGRES", "Ingres");
  public static final Dbms INFORMIX = create("INFORMIX", "Informix");
  public static final Dbms IMPALA = create("IMPALA", "Impala");

  private final String myName;
  private final String myDisplayName;

  private Dbms(@NotNull String name, @NotNull String displayName) {
    myName = name;
    myDisplayName = displayName;
  }

  private static Dbms create(@NotNull String name, @NotNull String displayName) {
    Dbms dbms = new Dbms(name, displayName);
    ourByName.put(name, dbms);
    return dbms;
  }

  /**
   * The family stored under the given name (any case), or null when no family has that name.
   */
  public static @Nullable Dbms byName(@Nullable String name) {
    // Trimmed and upper-cased with the English locale, so " postgres " gives POSTGRES whatever the
    // default locale.
    return name == null ? null : ourByName.get(name.trim().toUpperCase(Locale.ENGLISH));
  }

  public static @NotNull Collection<Dbms> allValues() {
    return Collections.unmodifiableCollection(ourByName.values());
  }

  /**
   * Whether this is PostgreSQL itself (not another DBMS of its family).
   */
  public boolean isPostgres() {
    return this == POSTGRES;
  }

  public boolean isMysql() {
    // MariaDB and MemSQL count as MySQL too.
    return this == MYSQL || this == MARIADB || this == MEMSQL;
  }

  /**
   * SQL Server and Sybase ASE (the Transact-SQL family).
   */
  public boolean isMicrosoft() {
    return this == MSSQL || this == SYBASE;
  }

  public boolean isH2() {
    return this == H2;
  }

  public boolean isHsqldb() {
    return this == HSQL;
  }

  public boolean isDb2() {
    return this == DB2 || this == DB2_LUW;
  }

  public boolean isOracle() {
    return this == ORACLE;
  }

  /**
   * SQL Server and Sybase ASE, whose SQL is Transact-SQL.
   */
  public boolean isTransactSql() {
    return isMicrosoft();
  }

  public boolean isSybase() {
    return this == SYBASE;
  }

  public boolean isSqlite() {
    return this == SQLITE;
  }

  public boolean isDerby() {
    return this == DERBY;
  }

  public boolean isHive() {
    return this == HIVE;
  }

  public boolean isSpark() {
    return this == SPARK;
  }

  public boolean isCassandra() {
    return this == CASSANDRA;
  }

  public boolean isVertica() {
    return this == VERTICA;
  }

  public boolean isRedshift() {
    return this == REDSHIFT;
  }

  public boolean isClickHouse() {
    return this == CLICKHOUSE;
  }

  /**
   * The family a text names (a product name as a driver reports it, a driver id or class, a JDBC URL): the one whose
   * name or display name (without blanks) the text holds, the longest such name winning; UNKNOWN when none.
   */
  public static @NotNull Dbms fromString(@Nullable String text) {
    if (text == null) return UNKNOWN;
    // Blanks are removed on both sides, so "Microsoft SQL Server" holds "sqlserver" and gives
    // MSSQL.
    String s = text.toLowerCase(Locale.ENGLISH).replace(" ", "");
    Dbms result = UNKNOWN;
    int best = 0;
    for (Dbms dbms : ourByName.values()) {
      if (dbms == UNKNOWN) continue;
      for (String name : new String[]{dbms.myName, dbms.myDisplayName}) {
        String n = name.toLowerCase(Locale.ENGLISH).replace(" ", "");
        // The longer name wins, so "DB2 LUW" gives DB2_LUW (6 characters) rather than DB2 (3). On
        // equal length the first declared family keeps its place.
        if (n.length() > best && s.contains(n)) {
          result = dbms;
          best = n.length();
        }
      }
    }
    return result;
  }

  /**
   * The family of a connection, by its URL.
   */
  public static @NotNull Dbms forConnection(@Nullable com.intellij.database.model.RawConnectionConfig config) {
    return config == null ? UNKNOWN : fromString(config.getUrl());
  }

  public @NotNull javax.swing.Icon getIcon() {
    // The same icon for every family.
    return icons.DatabaseIcons.Sql;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public String toString() {
    // The stored name, the same one byName accepts.
    return myName;
  }
}
