package com.intellij.database.dialects.postgres;

import backend.start.Start;
import com.intellij.database.access.ConnectionProvider;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.introspection.JdbcDatabaseConnection;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DbImplUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered PostgreSQL dialect as the data source's elements reach it: the DDL of a view of a refreshed data source is
 * read with the dialect's definition query and written as its "create view"; run on an empty database it makes the view again.
 */
class PostgresDialectTest {
  @TempDir Path dir;

  @Test
  void viewDefinitionIsReadAsItsDdl() throws Exception {
    try (DbServer server = DbServer.postgres()) {
      try (Connection c = server.connect()) {
        DbServer.run(c, "create database shop;\ncreate database copy");
      }
      // server.url names database postgres; replacing it points the URL at shop, and below at
      // copy.
      String shop = server.url.replace("/postgres", "/shop");
      try (Connection c = DriverManager.getConnection(shop, DbServer.USER, DbServer.PASSWORD)) {
        DbServer.run(c, "create table orders (id int primary key, total numeric(10,2));\n" +
                        "create view \"Big Orders\" as select id, total from orders where total > 100");
      }
      new RefreshFixture(dir, shop, DbServer.USER, DbServer.PASSWORD, "no_sources").refresh();
      // the project of the folder that holds .idea/dataSources.xml and the model the refresh wrote
      DbDataSource dataSource = DbPsiFacade.getInstance(Start.boot(dir)).getDataSources().get(0);
      // The model holds a single view, so the first VIEW is "Big Orders".
      DasObject viewObject = dataSource.getModel().traverser().traverse().filter(o -> o.getKind() == ObjectKind.VIEW).first();
      DbTable view = (DbTable)dataSource.findElement(viewObject);

      StringBuilder ddl = new StringBuilder();
      try (Connection c = DriverManager.getConnection(shop, DbServer.USER, DbServer.PASSWORD)) {
        // acquire always succeeds and release does nothing; the connection is closed by this try
        // block.
        DbImplUtil.tryLoadViewDefinition(provider(new JdbcDatabaseConnection(c)), view, ddl);
      }
      assertTrue(ddl.toString().toLowerCase().startsWith("create or replace view") && ddl.toString().contains("\"Big Orders\""), ddl.toString());
      String copy = server.url.replace("/postgres", "/copy");
      try (Connection c = DriverManager.getConnection(copy, DbServer.USER, DbServer.PASSWORD)) {
        // The view selects from orders, so copy needs the table before the DDL runs.
        DbServer.run(c, "create table orders (id int primary key, total numeric(10,2))");
        DbServer.run(c, ddl.toString());
        // Only the recreated view lists in public, under its exact quoted name.
        assertEquals(List.of("Big Orders"), DbServer.query(c, "select table_name from information_schema.views where table_schema = 'public'"));
      }
    }
  }

  private static ConnectionProvider provider(DatabaseConnection connection) {
    return new ConnectionProvider() {
      @Override public boolean acquire() { return true; }
      @Override public DatabaseConnection getConnection() { return connection; }
      @Override public void release() { }
    };
  }
}
