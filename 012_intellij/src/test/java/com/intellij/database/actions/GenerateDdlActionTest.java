package com.intellij.database.actions;

import com.intellij.database.dialects.DbServer;
import com.intellij.database.introspection.RefreshFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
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

  /**
   * The DDL of the refreshed database at url (the shop and more); run on the empty database at copy, it gives what the copy's
   * catalog tells.
   */
  private String generateAndRun(String url, String copy, String... more) throws Exception {
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      for (String sql : SHOP) s.execute(sql);
      for (String sql : more) s.execute(sql);
    }
    RefreshFixture project = new RefreshFixture(Files.createTempDirectory(dir, "project"), url, null, null, "user_sources");
    assertFalse(project.perform("DatabaseView.GenerateDDL").contains("DDL of"), "no DDL before Refresh");
    project.refresh();
    String ddl = project.generateDdl();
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

  /** The query tells the same of the database and of the copy that its DDL made. */
  private static void assertMadeAgain(String url, String copy, String query) throws Exception {
    try (Connection original = DriverManager.getConnection(url); Connection made = DriverManager.getConnection(copy)) {
      List<String> expected = DbServer.query(original, query);
      assertFalse(expected.isEmpty(), query);
      assertEquals(expected, DbServer.query(made, query));
    }
  }

  @Test
  void triggersViewsAndKeyIndicesAreMadeAgain() throws Exception {
    // HSQLDB's and Derby's catalogs keep a trigger's action alone, H2's a view's query alone; H2 names a key's index itself
    String hsql = "jdbc:hsqldb:file:" + dir.resolve("hsql") + ";shutdown=true";
    String hsqlCopy = "jdbc:hsqldb:file:" + dir.resolve("hsqlcopy") + ";shutdown=true";
    generateAndRun(hsql, hsqlCopy,
                   "create trigger orders_total before insert on orders referencing new row as n for each row set n.total = coalesce(n.total, 0)");
    assertMadeAgain(hsql, hsqlCopy,
                    "select trigger_name || ' ' || action_timing || ' ' || event_manipulation || ' ' || action_statement from information_schema.triggers");
    String derby = "jdbc:derby:" + dir.resolve("derby"), derbyCopy = "jdbc:derby:" + dir.resolve("derbycopy");
    generateAndRun(derby + ";create=true", derbyCopy + ";create=true", "create table moves (id int)",
                   "create trigger orders_moves after insert on orders referencing new as n for each row insert into moves values (n.id)");
    assertMadeAgain(derby, derbyCopy,
                    "select triggername || ' ' || firingtime || event || type || ' ' || cast(triggerdefinition as varchar(200)) from sys.systriggers");
    String h2 = "jdbc:h2:file:" + dir.resolve("h2"), h2Copy = "jdbc:h2:file:" + dir.resolve("h2copy");
    generateAndRun(h2, h2Copy, "create view big_orders (order_id, amount) as select id, total from orders where total > 100");
    assertMadeAgain(h2, h2Copy, "select c.column_name || ' ' || v.view_definition from information_schema.views v join information_schema.columns c " +
                                "on c.table_schema = v.table_schema and c.table_name = v.table_name where v.table_schema = 'PUBLIC' order by c.ordinal_position");
  }

  @Test
  void derbyUpdateTriggerKeepsItsColumns() throws Exception {
    String derby = "jdbc:derby:memory:depot", derbyCopy = "jdbc:derby:memory:depotcopy";
    generateAndRun(derby + ";create=true", derbyCopy + ";create=true", "create table moves (id int)",
                   "create trigger orders_moved after update of total, customer_id on orders referencing new as n for each row insert into moves values (n.id)");
    assertMadeAgain(derby, derbyCopy, "select triggername || ' ' || cast(referencedcolumns as varchar(20)) from sys.systriggers");
  }

  @Test
  void h2ForeignKeyIndexIsMadeOnce() throws Exception {
    String h2 = "jdbc:h2:file:" + dir.resolve("hotel"), h2Copy = "jdbc:h2:file:" + dir.resolve("hotelcopy");
    generateAndRun(h2, h2Copy, "create table guests (id int primary key, customer_id int, constraint guests_customer_fk foreign key (customer_id) references customers (id))");
    assertMadeAgain(h2, h2Copy, "select table_name || '.' || column_name from information_schema.index_columns where table_schema = 'PUBLIC' order by 1");
  }

  @Test
  void h2UniqueConstraintIsAKey() throws Exception {
    String h2 = "jdbc:h2:file:" + dir.resolve("wings"), h2Copy = "jdbc:h2:file:" + dir.resolve("wingscopy");
    generateAndRun(h2, h2Copy, "create table wings (id int primary key, name varchar(30) not null, constraint wings_name_uq unique (name))",
                   "create table notes (id int primary key, wing_name varchar(30) references wings (name))");
    assertMadeAgain(h2, h2Copy, "select table_name || ' ' || constraint_name || ' ' || constraint_type || ' ' || " +
                                "(select count(*) from information_schema.indexes i where i.table_name = c.table_name) " +
                                "from information_schema.table_constraints c where table_schema = 'PUBLIC' order by 1");
  }

  @Test
  void derbyUniqueConstraintIsAKey() throws Exception {
    String derby = "jdbc:derby:memory:yards", derbyCopy = "jdbc:derby:memory:yardscopy";
    String ddl = generateAndRun(derby + ";create=true", derbyCopy + ";create=true", "create table yards (id int primary key, code char(3) not null unique)",
                                "create table cranes (id int primary key, yard_code char(3) constraint cranes_yard_fk references yards (code))");
    // Derby takes an index like a key's as the key's own (no second one): the indices it made for keys are not written
    assertFalse(ddl.contains("index \"SQL"), ddl);
    assertMadeAgain(derby, derbyCopy, "select t.tablename || ' ' || c.constraintname || ' ' || c.type from sys.sysconstraints c " +
                                      "join sys.systables t on t.tableid = c.tableid order by 1");
  }

  @Test
  void derbyUniqueConstraintOnNullableColumnIsAKey() throws Exception {
    // Derby holds it by an index that allows duplicate nulls, which the driver lists as not unique
    String derby = "jdbc:derby:memory:bays", derbyCopy = "jdbc:derby:memory:bayscopy";
    generateAndRun(derby + ";create=true", derbyCopy + ";create=true", "create table bays (id int primary key, label varchar(12) constraint bays_label_uq unique)",
                   "create table tags (id int primary key, bay_label varchar(12) constraint tags_label_fk references bays (label))");
    assertMadeAgain(derby, derbyCopy, "select t.tablename || ' ' || c.constraintname || ' ' || c.type from sys.sysconstraints c " +
                                      "join sys.systables t on t.tableid = c.tableid order by 1");
  }

  // An identity column is written as one (the driver gives its settings as the column's default,
  // "AUTOINCREMENT: start 1 increment 1"), and the script runs.
  @Test
  void derbyIdentityColumnIsMadeAgain() throws Exception {
    String derby = "jdbc:derby:memory:moves", derbyCopy = "jdbc:derby:memory:movescopy";
    generateAndRun(derby + ";create=true", derbyCopy + ";create=true",
                   "create table moves (move_id int generated always as identity primary key, what varchar(20))");
    assertMadeAgain(derby, derbyCopy, "select columnname || ' ' || coalesce(cast(autoincrementinc as char(3)), '-') from sys.syscolumns " +
                                      "where referenceid = (select tableid from sys.systables where tablename = 'MOVES') order by 1");
  }

  // HSQLDB takes an identity column's "generated by default as identity" right after its type.
  @Test
  void hsqldbIdentityColumnIsMadeAgain() throws Exception {
    String hsql = "jdbc:hsqldb:mem:jobs", hsqlCopy = "jdbc:hsqldb:mem:jobscopy";
    generateAndRun(hsql, hsqlCopy, "create table jobs (jid int generated by default as identity (start with 7) primary key, title varchar(20) default 'todo')");
    assertMadeAgain(hsql, hsqlCopy, "select column_name || ' ' || is_identity || ' ' || is_nullable || ' ' || coalesce(column_default, '-') " +
                                    "from information_schema.columns where table_name = 'JOBS' order by 1");
  }

  // A routine keeps its external name (the Java method, which the driver gives as the routine's remarks).
  @Test
  void derbyRoutinesAreMadeAgain() throws Exception {
    String derby = "jdbc:derby:memory:calls", derbyCopy = "jdbc:derby:memory:callscopy";
    generateAndRun(derby + ";create=true", derbyCopy + ";create=true",
                   "create function absval(x int) returns int language java parameter style java external name 'java.lang.Math.abs'",
                   "create procedure pause(ms bigint) language java parameter style java external name 'java.lang.Thread.sleep'");
    assertMadeAgain(derby, derbyCopy, "select alias || ' ' || javaclassname || '.' || cast(aliasinfo as varchar(200)) from sys.sysaliases " +
                                      "where alias in ('ABSVAL', 'PAUSE') order by alias");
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
