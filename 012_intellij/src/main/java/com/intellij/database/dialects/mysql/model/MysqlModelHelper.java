/*
 * Picks a driver for a data source, switching MySQL sources of a recent enough server version to
 * the driver registered under the MySQL 8 id.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.util.Version;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class MysqlModelHelper implements ModelHelper {
  /**
   * Used both to spot a source already on that driver and to look that driver up in the driver
   * manager.
   */
  private static final String MYSQL_8_DRIVER_ID = "mysql.8";

  // MySQL servers 5.2 and newer get the MySQL 8 driver when it is available
  @Override
  public @NotNull DatabaseDriver getBestDriver(@NotNull DasDataSource dataSource, @NotNull DatabaseDriver current) {
    final Version version = dataSource.getVersion();
    // Any of these checks keeps current: another DBMS, an unknown version, a version below 5.2, or
    // a source already on mysql.8. For a 5.7 server on another driver the lookup runs, and a null
    // lookup result falls back to current.
    DatabaseDriver driver = dataSource.getDbms() != Dbms.MYSQL ||
                            version == null ||
                            !version.isOrGreater(5, 2) ||
                            MYSQL_8_DRIVER_ID.equals(current.getId())
                            ? current
                            : ObjectUtils.notNull(DatabaseDriverManager.getInstance().getDriver(MYSQL_8_DRIVER_ID), current);
    return driver;
  }
}
