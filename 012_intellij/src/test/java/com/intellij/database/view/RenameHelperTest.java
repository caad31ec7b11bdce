package com.intellij.database.view;

import com.intellij.database.actions.RefreshDataSourcesAction;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModLikeTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Renaming a table of a refreshed HSQLDB model: the foreign keys that reference it follow, and the DDL Generate DDL then shows
 * builds the renamed table with its references on an empty database.
 */
class RenameHelperTest {
  @TempDir Path dir;

  @Test
  void renameTableFixesReferencesAndDdl() throws Exception {
    // The refresh below reads the same named in-memory database.
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rename"); Statement s = c.createStatement()) {
      s.execute("create table customers (id int primary key)");
      s.execute("create table orders (id int primary key, customer_id int references customers (id))");
    }
    RefreshFixture project = new RefreshFixture(dir.resolve("project"), "jdbc:hsqldb:mem:rename", null, null, "user_sources");
    project.refresh();
    BasicModModel model = (BasicModModel)RefreshDataSourcesAction.Companion.introspectedModel(project.project(),
                                                                                             "5f1c2a6e-0d3b-4c55-9a7e-3b8f1f0c2d11");
    BasicModLikeTable customers = model.traverser(false).filter(BasicModLikeTable.class)
      .find(t -> t.getName().equals("CUSTOMERS"));
    new RenameHelper(project.project(), model).rename((BasicModNamedElement)customers, "CLIENTS");

    // The only foreign key is the one from ORDERS, so first() is the one that must follow the
    // rename.
    BasicForeignKey fk = model.traverser(false).filter(BasicForeignKey.class).first();
    assertEquals("CLIENTS", fk.getRefTableName());
    String shown = project.perform("DatabaseView.GenerateDDL");
    // Keeps only the script after the "DDL of shop" heading and an optional ": ", e.g. "DDL of
    // shop: create table …" becomes "create table …".
    String ddl = shown.substring(shown.indexOf("DDL of shop") + "DDL of shop".length()).replaceFirst("^: ", "");
    // A second, empty database, so the script alone has to build both tables and the reference.
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:renamed")) {
      DbServer.run(c, ddl);
      // HSQLDB keeps unquoted names in upper case, hence "ORDERS".
      try (ResultSet rs = c.getMetaData().getImportedKeys(null, null, "ORDERS")) {
        assertTrue(rs.next(), ddl);
        assertEquals("CLIENTS", rs.getString("PKTABLE_NAME"));
      }
    }
  }
}
