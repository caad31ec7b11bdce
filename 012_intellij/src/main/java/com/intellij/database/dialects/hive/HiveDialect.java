/*
 * Concrete Hive dialect that sets the DBMS id and display name. It passes the Hive type helper and
 * lower-case casing to the base constructor. It takes the search path from the JDBC connection's
 * current schema.
 */
package com.intellij.database.dialects.hive;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class HiveDialect extends HiveDialectBase {

  public static final HiveDialect INSTANCE = new HiveDialect();

  public HiveDialect() {
    super(new TypeHelper.HiveTypeHelper(), Casing.create(Case.LOWER, Case.LOWER));
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.HIVE;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Apache Hive";
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    String schema = connection.getJdbcConnection().getSchema();
    // A null or empty schema yields null, so no search path is set; otherwise the path holds just
    // that schema, e.g. schema "default" gives a one-entry path of kind SCHEMA.
    return StringUtil.isEmpty(schema) ? null : SearchPath.of(ObjectPath.create(schema, ObjectKind.SCHEMA));
  }
}
