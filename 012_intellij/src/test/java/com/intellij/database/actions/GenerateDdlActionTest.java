package com.intellij.database.actions;

import com.intellij.database.dialects.DbServer;
import com.intellij.database.introspection.RefreshFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered "Generate DDL" action on a data source that the registered Refresh read, as the start's action verb performs
 * them one after the other: the DDL, run on an empty database of the same DBMS, makes the same tables and keys.
 */
class GenerateDdlActionTest {
  static {
    System.setProperty("derby.stream.error.file", Path.of(System.getProperty("java.io.tmpdir"), "derby.log").toString());
  }

  @TempDir Path dir;

  private static final String[] SHOP = {
    "create table customers (id int primary key, name varchar(40) not null)",
    "create table orders (id int primary key, customer_id int references customers (id) on delete cascade, total decimal(10,2))",
    "create index orders_by_customer on orders (customer_id)"};

  /** The DDL of the refreshed database at url; run on the empty database at copy, it gives what the copy's catalog tells. */
  private String generateAndRun(String url, String copy) throws Exception {
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      for (String sql : SHOP) s.execute(sql);
    }
    RefreshFixture project = new RefreshFixture(dir.resolve("project"), url, null, null, "user_sources");
    assertFalse(project.perform("DatabaseView.GenerateDDL").contains("DDL of"), "no DDL before Refresh");
    project.refresh();
    String shown = project.perform("DatabaseView.GenerateDDL");
    String ddl = shown.substring(shown.indexOf("DDL of shop") + "DDL of shop".length()).replaceFirst("^: ", "");
    List<String> catalog = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(copy)) {
      DbServer.run(c, ddl);
      try (ResultSet rs = c.getMetaData().getImportedKeys(null, null, c.getMetaData().storesUpperCaseIdentifiers() ? "ORDERS" : "orders")) {
        while (rs.next()) catalog.add(rs.getString("PKTABLE_NAME").toLowerCase() + "." + rs.getString("PKCOLUMN_NAME").toLowerCase()
                                      + " cascade=" + (rs.getInt("DELETE_RULE") == java.sql.DatabaseMetaData.importedKeyCascade));
      }
    }
    assertEquals(List.of("customers.id cascade=true"), catalog, ddl);
    return ddl;
  }

  @Test
  void hsqldb() throws Exception {
    String ddl = generateAndRun("jdbc:hsqldb:mem:shop", "jdbc:hsqldb:mem:copy");
    assertTrue(ddl.startsWith("create table CUSTOMERS\n(\n  ID INTEGER not null constraint SYS_PK_"), ddl);
  }

  @Test
  void derby() throws Exception {
    generateAndRun("jdbc:derby:memory:shop;create=true", "jdbc:derby:memory:copy;create=true");
  }

  @Test
  void sqliteKeysMakeTheirOwnIndices() throws Exception {
    // SQLite refuses to create indices named sqlite_autoindex_..: a key's index comes with the key; unnamed keys stay unnamed
    String ddl = generateAndRun("jdbc:sqlite:" + dir.resolve("shop.db"), "jdbc:sqlite:" + dir.resolve("copy.db"));
    assertFalse(ddl.contains("sqlite_autoindex") || ddl.contains("constraint \"\""), ddl);
  }
}
