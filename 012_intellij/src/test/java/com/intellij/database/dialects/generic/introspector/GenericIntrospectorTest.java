package com.intellij.database.dialects.generic.introspector;

import com.intellij.database.introspection.RefreshFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Embedded H2, HSQLDB and Derby databases the test fills, refreshed through the registered Refresh action: their DBMSs have no
 * introspector of their own, so the driver's metadata and their catalogs are read.
 */
class GenericIntrospectorTest {
  static {
    // Derby writes its log into the working folder unless told otherwise
    System.setProperty("derby.stream.error.file", Path.of(System.getProperty("java.io.tmpdir"), "derby.log").toString());
  }

  @TempDir Path dir;

  private static void fill(String url, String... statements) throws Exception {
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      for (String sql : statements) s.execute(sql);
    }
  }

  private static final String[] SHOP = {
    "create table customers (id int primary key, name varchar(40) not null)",
    "create table orders (id int primary key, customer_id int references customers (id) on delete cascade, total decimal(10,2))",
    "create index orders_by_customer on orders (customer_id desc)",
    "create view big_orders as select id, total from orders where total > 100",
    "create sequence invoice_numbers start with 1000 increment by 10"};

  private String refresh(String url, String loadSources) throws Exception {
    RefreshFixture project = new RefreshFixture(dir.resolve(url.split(":")[1]), url, null, null, loadSources);
    String shown = project.refresh();
    assertFalse(shown.contains("error:"), shown);
    return Files.readString(project.modelFile());
  }

  private static void assertShop(String model) {
    for (String expected : List.of("<table Name=\"CUSTOMERS\"", "<column Name=\"NAME\"", "NotNull=\"1\"", "<key Name=\"", "Primary=\"1\"",
                                   "RefTableName=\"CUSTOMERS\"", "OnDelete=\"cascade\"", "<index Name=\"ORDERS_BY_CUSTOMER\"", "<view Name=\"BIG_ORDERS\"", "<sequence Name=\"INVOICE_NUMBERS\"")) {
      assertTrue(model.contains(expected), expected + " in\n" + model);
    }
  }

  @Test
  void refreshReadsH2HsqldbAndDerby() throws Exception {
    String h2 = "jdbc:h2:file:" + dir.resolve("h2shop");
    fill(h2, SHOP);
    String h2Model = refresh(h2, "user_sources");
    assertTrue(h2Model.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<model class=\"com.intellij.database.dialects.h2.model.H2ImplModel\""), h2Model);
    assertShop(h2Model);
    assertTrue(h2Model.contains("ReverseColNames=\"CUSTOMER_ID\""), h2Model);

    String hsql = "jdbc:hsqldb:file:" + dir.resolve("hsqlshop") + ";shutdown=true";
    fill(hsql, SHOP);
    fill(hsql, "create trigger orders_total before insert on orders referencing new row as n for each row set n.total = coalesce(n.total, 0)");
    String hsqlModel = refresh(hsql, "user_sources");
    assertShop(hsqlModel);
    assertTrue(hsqlModel.contains("<trigger Name=\"ORDERS_TOTAL\" Events=\"I\" SourceTextLength=\"125\" Turn=\"before-row\""), hsqlModel);

    String derby = "jdbc:derby:" + dir.resolve("derbyshop");
    fill(derby + ";create=true", SHOP);
    fill(derby, "create function absval(x int) returns int language java parameter style java no sql external name 'java.lang.Math.abs'");
    String derbyModel = refresh(derby, "user_sources");
    assertTrue(derbyModel.contains("model class=\"com.intellij.database.dialects.derby.model.DerbyImplModel\""), derbyModel);
    assertShop(derbyModel);
    // a function's result has no name
    assertTrue(derbyModel.contains("<argument ArgumentDirection=\"R\" DataType=\"INTEGER\"/>"), derbyModel);
  }

  @Test
  void viewSourcesAreReadOnlyWhenAskedFor() throws Exception {
    String h2 = "jdbc:h2:file:" + dir.resolve("sources");
    fill(h2, "create table t (x int)", "create view v as select x from t");
    assertFalse(refresh(h2, "no_sources").contains("Source="));
    assertTrue(refresh(h2, "user_sources").contains("Source=\"create view &quot;V&quot;(&quot;X&quot;) as SELECT"));
  }

  @Test
  void firstRefreshReadsTheSchemasOfAnyDatabase() throws Exception {
    String h2 = "jdbc:h2:file:" + dir.resolve("depot");
    fill(h2, "create schema stock", "create table stock.bins (bin_id int primary key)");
    RefreshFixture project = new RefreshFixture(dir.resolve("project"), h2, null, null, "no_sources");
    project.setScope("*:PUBLIC,STOCK");
    String shown = project.refresh();
    assertTrue(shown.contains("<table Name=\"BINS\""), shown);
  }

  // "*" as the scope's schema part takes every schema on the first Refresh.
  @Test
  void firstRefreshReadsEverySchemaOfTheScope() throws Exception {
    String h2 = "jdbc:h2:file:" + dir.resolve("ware");
    fill(h2, "create schema ware", "create table ware.items (item_id int)");
    RefreshFixture project = new RefreshFixture(dir.resolve("project"), h2, null, null, "no_sources");
    project.setScope("*:*");
    String shown = project.refresh();
    assertTrue(shown.contains("<table Name=\"ITEMS\""), shown);
  }
}
