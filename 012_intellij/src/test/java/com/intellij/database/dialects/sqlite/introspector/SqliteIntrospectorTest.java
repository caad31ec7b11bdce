package com.intellij.database.dialects.sqlite.introspector;

import backend.start.Start;
import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.database.actions.RunQueryActionTest;
import com.intellij.database.introspection.RefreshFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An SQLite database file the test fills, refreshed through the registered Refresh action: the catalog's pragmas give
 * tables, columns, indices and foreign keys, the stored sources the rest.
 */
class SqliteIntrospectorTest {
  @TempDir Path dir;

  /**
   * Runs the statements on shop.db in the temp folder and returns its JDBC URL. The connection is
   * closed before any refresh reads the file.
   */
  private String fill(String... statements) throws Exception {
    String url = "jdbc:sqlite:" + dir.resolve("shop.db");
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      for (String sql : statements) s.execute(sql);
    }
    return url;
  }

  @Test
  void refreshReadsTheDatabaseFile() throws Exception {
    String url = fill(
      "create table customers (id integer primary key, name text not null, email text unique)",
      "create table orders (id integer primary key, customer_id int references customers (id) on delete cascade, total real check (total >= 0))",
      "create index orders_by_customer on orders (customer_id desc)",
      "create view big_orders as select * from orders where total > 100",
      "create trigger orders_audit after insert on orders begin update orders set total = 0 where total is null; end");
    RefreshFixture project = new RefreshFixture(dir, url, null, null, "user_sources");
    String shown = project.refresh();
    assertTrue(shown.contains("Refreshed shop (SQLite "), shown);
    String model = Files.readString(project.modelFile());
    // The unique email column is expected as a key with a surrogate name, backed by SQLite's
    // sqlite_autoindex_customers_1. The desc index column shows up in ReverseColNames, and ">" is
    // escaped as &gt; in the XML.
    for (String expected : List.of(
      "<column Name=\"name\" DataType=\"TEXT\" NotNull=\"1\" Position=\"2\"", "<index Name=\"sqlite_autoindex_customers_1\"",
      "<key NameSurrogate=\"1\" ColNames=\"id\" Primary=\"1\"", "<key NameSurrogate=\"1\" ColNames=\"email\" UnderlyingIndexName=\"sqlite_autoindex_customers_1\"", "<check NameSurrogate=\"1\" Predicate=\"total &gt;= 0\"",
      "<index Name=\"orders_by_customer\" ColNames=\"customer_id\"", "ReverseColNames=\"customer_id\"",
      "RefTableName=\"customers\"", "OnDelete=\"cascade\"", "<view Name=\"big_orders\"", "<trigger Name=\"orders_audit\"")) {
      assertTrue(model.contains(expected), expected + " in\n" + model);
    }
  }

  @Test
  void expressionColumnsGetPlaceholdersAndABrokenViewIsInvalid() throws Exception {
    // gone is dropped after the view is created, so v refers to a missing table and must be read
    // as Invalid.
    String url = fill("create table t (\"#a\" text, b text)", "create index by_expr on t (lower(b), \"#a\")",
                      "create table gone (x int)", "create view v as select x from gone", "drop table gone");
    RefreshFixture project = new RefreshFixture(dir, url, null, null, "no_sources");
    project.refresh();
    String model = Files.readString(project.modelFile());
    // a placeholder longer than the run of '#' any column name starts with
    assertTrue(model.contains("<index Name=\"by_expr\" ColNames=\"##1&#10;#a\""), model);
    assertTrue(model.contains("<view Name=\"v\" Invalid=\"1\""), model);
  }

  @Test
  void refreshReadsTheFileAsAConsoleLeftIt() throws Exception {
    RefreshFixture project = new RefreshFixture(dir, fill("create table animals (id integer primary key)"), null, null, "user_sources");
    Path script = Files.writeString(dir.resolve("zoo.sql"), "select count(*) from animals;\n");
    // The statement in zoo.sql is run through the Run Statement action of a booted program, as a
    // console would run it.
    RunQueryActionTest.perform(Start.boot(dir), "Database.RunStatement", script, 0);
    // the program's end writes the settings: the file anew, $PROJECT_DIR$ for the project's folder, what belongs to this
    // machine only in dataSources.local.xml; the next run of the program refreshes from there
    ComponentStoreImpl.save();
    assertTrue(Files.readString(project.dataSources).contains("$PROJECT_DIR$/shop.db"));
    // A second boot refreshes through the data sources file that the first run saved.
    String shown = RunQueryActionTest.perform(Start.boot(dir), "DatabaseView.Refresh", project.dataSources, 0);
    assertTrue(shown.contains("<table Name=\"animals\""), shown);
  }

  /** The file a run wrote back (empty driver properties without a value; the tags and attributes it does not read as read) refreshes again. */
  @Test
  void refreshReadsTheFileARunWroteBack() throws Exception {
    RefreshFixture project = new RefreshFixture(dir, fill("create table animals (id integer primary key)"), null, null, "user_sources");
    // Adds an empty-valued user property and a working-dir ahead of load-sources, in the form a
    // run writes back.
    Files.writeString(project.dataSources, Files.readString(project.dataSources).replace("<load-sources>",
      "<driver-properties><property name=\"user\" value=\"\"/></driver-properties><working-dir>$ProjectFileDir$</working-dir><load-sources>"));
    Start.boot(dir);
    ComponentStoreImpl.save();
    String written = Files.readString(project.dataSources);
    // After saving, the file keeps the xml multi-file format and the working-dir it was given.
    assertTrue(written.contains("format=\"xml\" multifile-model=\"true\"") && written.contains("<working-dir>$ProjectFileDir$</working-dir>"), written);
    String shown = RunQueryActionTest.perform(Start.boot(dir), "DatabaseView.Refresh", project.dataSources, 0);
    assertTrue(shown.contains("<table Name=\"animals\""), shown);
  }
}
