package com.intellij.database.dialects.postgres.introspector;

import com.intellij.database.dialects.DbServer;
import com.intellij.database.dialects.postgres.model.PgDatabase;
import com.intellij.database.dialects.postgres.model.PgImplModel;
import com.intellij.database.dialects.postgres.model.PgLocalTable;
import com.intellij.database.dialects.postgres.model.PgModLocalTableColumn;
import com.intellij.database.dialects.postgres.model.PgSchema;
import com.intellij.database.introspection.DBIntrospectionOptions.SourceLoading;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.introspection.JdbcDatabaseConnection;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * PostgreSQL introspection on a server the test starts (Debian's postgresql), each test in a database of its own.
 */
class PostgresIntrospectorTest {
  static DbServer server;
  @TempDir Path dir;

  private static final String SHOP = """
    create table customers (id serial primary key, name text not null, email varchar(80) unique);
    comment on table customers is 'who buys';
    create table orders (id bigint generated always as identity primary key,
                         customer_id int references customers on delete cascade,
                         total numeric(10,2) check (total >= 0), placed timestamp default now());
    create index orders_by_customer on orders (customer_id, placed desc);
    create view big_orders as select * from orders where total > 100;
    create sequence invoice_numbers start 1000 increment 10;
    create function order_total(o int) returns numeric language sql as 'select total from orders where id = o';
    create function audit() returns trigger language plpgsql as 'begin return new; end';
    create trigger orders_audit before insert or update on orders for each row execute function audit()
    """;

  @BeforeAll
  static void start() throws Exception {
    server = DbServer.postgres();
  }

  @AfterAll
  static void stop() throws Exception {
    if (server != null) server.close();
  }

  private static String database(String name, String script) throws Exception {
    try (Connection c = server.connect()) {
      DbServer.run(c, "create database " + name);
    }
    String url = server.url.replace("/postgres", "/" + name);
    try (Connection c = DriverManager.getConnection(url, DbServer.USER, DbServer.PASSWORD)) {
      DbServer.run(c, script);
    }
    return url;
  }

  private static PgImplModel introspect(String url, PgImplModel model, List<BasicNamespace> namespaces, SourceLoading sources) throws Exception {
    try (Connection c = DriverManager.getConnection(url, DbServer.USER, DbServer.PASSWORD)) {
      PostgresIntrospector introspector = new PostgresIntrospector(ProjectManager.getInstance().getDefaultProject(), IntrospectionModels.FACTORY);
      List<String> errors = new ArrayList<>();
      introspector.setErrorSink((m, e) -> errors.add(m));
      BasicModModel result = introspector.introspect(new JdbcDatabaseConnection(c), model, namespaces, new DBIntrospectionOptions(sources));
      assertEquals(List.of(), errors);
      return (PgImplModel)result;
    }
  }

  private static PgSchema schema(PgImplModel model, String name) {
    return ((PgDatabase)model.getRoot().getCurrentDatabase()).getSchemas().get(name);
  }

  @Test
  void refreshReadsTheDatabaseOfTheDataSource() throws Exception {
    RefreshFixture project = new RefreshFixture(dir, database("job", SHOP), DbServer.USER, DbServer.PASSWORD, "user_sources");
    String shown = project.refresh();
    assertTrue(shown.contains("Refreshed shop (PostgreSQL 15."), shown);
    assertTrue(shown.contains("introspecting schema public: completely"), shown);
    String model = Files.readString(project.modelFile());
    assertTrue(shown.contains(model.trim()), shown);
    for (String expected : List.of(
      "<table Name=\"customers\" Comment=\"who buys\"",
      "<column Name=\"email\" DataType=\"character varying(80)\" Position=\"3\"",
      "<key Name=\"customers_pkey\" ColNames=\"id\"",
      "<index Name=\"orders_by_customer\" ColNames=\"customer_id&#10;placed\"",
      "RefTableName=\"customers\"",
      "OnDelete=\"cascade\"",
      "<check Name=\"orders_total_check\" ColNames=\"total\"",
      "<trigger Name=\"orders_audit\"",
      "<view Name=\"big_orders\"",
      "<routine ",
      "Name=\"order_total\"",
      "Source=\"select total from orders where id = o\"",
      "<sequence Name=\"invoice_numbers\"")) {
      assertTrue(model.contains(expected), expected + " in\n" + model);
    }
  }

  @Test
  void aSecondRefreshReadsOnlyWhatChanged() throws Exception {
    String url = database("inc", SHOP + ";\ncreate table notes (body text)");
    RefreshFixture project = new RefreshFixture(dir, url, DbServer.USER, DbServer.PASSWORD, "no_sources");
    project.refresh();
    try (Connection c = DriverManager.getConnection(url, DbServer.USER, DbServer.PASSWORD)) {
      DbServer.run(c, """
        alter table customers add column phone text;
        alter table orders drop constraint orders_customer_id_fkey;
        drop view big_orders;
        create table invoices (number int primary key)
        """);
    }
    String shown = project.refresh();
    assertTrue(shown.contains("introspecting schema public: incrementally"), shown);
    // customers (a column more), orders (a constraint less) and invoices are read; notes is not
    assertTrue(shown.contains("3 of 4 relations changed"), shown);
    String model = Files.readString(project.modelFile());
    assertTrue(model.contains("<column Name=\"phone\""), model);
    assertTrue(model.contains("<table Name=\"invoices\""), model);
    assertFalse(model.contains("orders_customer_id_fkey"), model);
    assertFalse(model.contains("big_orders"), model);
    assertTrue(model.contains("<table Name=\"notes\""), model);
  }

  // A routine's argument without a name has no Name (it failed the Refresh).
  @Test
  void anArgumentWithoutANameHasNone() throws Exception {
    String url = database("yard", """
      create table crates (id int primary key, kg int);
      create function heavier(int, lim int) returns bigint language sql as 'select count(*) from crates where kg > $1 and kg < lim'
      """);
    String shown = new RefreshFixture(dir, url, DbServer.USER, DbServer.PASSWORD, "no_sources").refresh();
    assertTrue(shown.contains("<argument DataType=\"integer\" Position=\"1\"/>\n        <argument Name=\"lim\""), shown);
  }

  @Test
  void anIncrementalPassLeavesUnchangedRelationsAsTheModelHasThem() throws Exception {
    String url = database("stale", "create table a (x int); create table b (y int)");
    PgImplModel model = introspect(url, null, null, SourceLoading.NO_SOURCES);
    PgLocalTable a = schema(model, "public").getTables().get("a");
    PgLocalTable b = schema(model, "public").getTables().get("b");
    ((PgModLocalTableColumn)a.getColumns().get("x")).setDataType(DataTypeFactory.of("kept"));
    ((PgModLocalTableColumn)b.getColumns().get("y")).setDataType(DataTypeFactory.of("read again"));
    try (Connection c = DriverManager.getConnection(url, DbServer.USER, DbServer.PASSWORD)) {
      DbServer.run(c, "alter table b add column z int");
    }
    introspect(url, model, null, SourceLoading.NO_SOURCES);
    assertEquals("kept", a.getColumns().get("x").getDataType().getSpecification());
    assertEquals("integer", b.getColumns().get("y").getDataType().getSpecification());
    assertNotNull(b.getColumns().get("z"));
    assertNotEquals(0, schema(model, "public").getIntrospectionStateNumber());
  }

  @Test
  void aDatabaseDroppedOnTheServerLeavesTheModel() throws Exception {
    String url = database("kept", "create table a (x int)");
    database("dropped", "");
    PgImplModel model = introspect(url, null, null, SourceLoading.NO_SOURCES);
    assertNotNull(model.getRoot().getDatabases().get("dropped"));
    try (Connection c = server.connect()) {
      DbServer.run(c, "drop database dropped");
    }
    introspect(url, model, null, SourceLoading.NO_SOURCES);
    assertNull(model.getRoot().getDatabases().get("dropped"));
    assertEquals("kept", model.getRoot().getCurrentDatabase().getName());
  }

  @Test
  void sourcesAreReadAsTheOptionsAsk() throws Exception {
    String url = database("src", "create view v as select 1 as one");
    PgImplModel none = introspect(url, null, null, SourceLoading.NO_SOURCES);
    assertNull(schema(none, "public").getViews().get("v").getSourceText());

    PgImplModel user = introspect(url, null, null, SourceLoading.USER_SOURCES);
    assertEquals("SELECT 1 AS one", schema(user, "public").getViews().get("v").getSourceText().getText());
    // a system schema's views keep no source unless system sources are asked for too
    PgSchema infoSchema = schema(user, "information_schema");
    introspect(url, user, List.of(infoSchema), SourceLoading.USER_SOURCES);
    assertNull(infoSchema.getViews().get("tables").getSourceText());
    PgImplModel all = introspect(url, null, null, SourceLoading.USER_AND_SYSTEM_SOURCES);
    PgSchema allInfoSchema = schema(all, "information_schema");
    introspect(url, all, List.of(allInfoSchema), SourceLoading.USER_AND_SYSTEM_SOURCES);
    assertNotNull(allInfoSchema.getViews().get("tables").getSourceText());
  }

  /**
   * Runs the DDL that Generate DDL shows for the refreshed project in a new empty database and gives the query's rows there.
   */
  private static List<String> generateAndRun(RefreshFixture project, String copy, String query) throws Exception {
    try (Connection c = DriverManager.getConnection(database(copy, ""), DbServer.USER, DbServer.PASSWORD)) {
      DbServer.run(c, project.generateDdl());
      return DbServer.query(c, query);
    }
  }

  @Test
  void generatedDdlCreatesTheTriggers() throws Exception {
    String url = database("trig", """
      create table books (id int, touched timestamp);
      create function touch() returns trigger language plpgsql as 'begin new.touched = now(); return new; end';
      create trigger books_touch before update on books for each row execute function touch()
      """);
    RefreshFixture project = new RefreshFixture(dir, url, DbServer.USER, DbServer.PASSWORD, "user_sources");
    project.refresh();
    assertEquals(List.of("CREATE TRIGGER books_touch BEFORE UPDATE ON public.books FOR EACH ROW EXECUTE FUNCTION touch()"),
                 generateAndRun(project, "trig_copy", "select pg_get_triggerdef(oid) from pg_trigger where not tgisinternal"));
  }

  @Test
  void anInsteadOfTriggerOfAViewIsReadAsSuch() throws Exception {
    String url = database("shelf", """
      create table books (id int);
      create view shelf as select id from books;
      create function put() returns trigger language plpgsql as 'begin insert into books values (new.id); return new; end';
      create trigger shelf_put instead of insert on shelf for each row execute function put()
      """);
    PgImplModel model = introspect(url, null, null, SourceLoading.NO_SOURCES);
    assertEquals(TrigTurn.INSTEAD_OF, schema(model, "public").getViews().get("shelf").getTriggers().get("shelf_put").getTurn());
  }

  // Each overload of a function is made with its own body (the overload index is part of its path).
  @Test
  void generatedDdlCreatesEachOverloadWithItsOwnBody() throws Exception {
    String url = database("ovl", """
      create table crates (id int primary key, kg int);
      create function twice(a int) returns int language sql as 'select a * 2';
      create function twice(a text) returns text language sql as 'select a || a';
      create function heavier(lim int) returns bigint language sql as 'select count(*) from crates where kg > lim';
      create function heavier(lim int, top int) returns bigint language sql as 'select count(*) from crates where kg > lim and kg < top'
      """);
    RefreshFixture project = new RefreshFixture(dir, url, DbServer.USER, DbServer.PASSWORD, "user_sources");
    project.refresh();
    assertEquals(List.of("8 abab 0 0"), generateAndRun(project, "ovl_copy", "select twice(4) || ' ' || twice('ab') || ' ' || heavier(1) || ' ' || heavier(1, 9)"));
    // a dropped overload's text is forgotten under its own path: the first keeps its body
    try (Connection c = DriverManager.getConnection(url, DbServer.USER, DbServer.PASSWORD)) {
      DbServer.run(c, "drop function twice(text)");
    }
    project.refresh();
    assertEquals(List.of("8"), generateAndRun(project, "ovl_drop", "select twice(4)"));
  }

  @Test
  void aSequenceKeepsItsStartWhenItsModelIsReadAgain() throws Exception {
    RefreshFixture project = new RefreshFixture(dir, database("seq", "create sequence tickets start 500 increment 5"),
                                                DbServer.USER, DbServer.PASSWORD, "no_sources");
    project.refresh();
    project.refresh(); // from the model the first one wrote
    assertEquals(List.of("500 5"), generateAndRun(project, "seq_copy", "select start_value || ' ' || increment_by from pg_sequences"));
  }

  @Test
  void refreshReadsTheSchemasOfTheDataSourcesScope() throws Exception {
    String url = database("scoped", "create schema sales;\ncreate table sales.orders (id int)");
    RefreshFixture project = new RefreshFixture(dir, url, DbServer.USER, DbServer.PASSWORD, "no_sources");
    project.setScope("scoped:public,sales");
    String shown = project.refresh();
    assertTrue(shown.contains("introspecting schema sales: completely"), shown);
    assertTrue(Files.readString(project.modelFile()).contains("<table Name=\"orders\""), shown);
  }

  // A schema the scope names is visible in the database that holds it, not made in the others.
  @Test
  void aScopesSchemaIsOnlyInTheDatabaseThatHoldsIt() throws Exception {
    String url = database("shipyard", "create schema dock;\ncreate table dock.berths (id int)");
    RefreshFixture project = new RefreshFixture(dir, url, DbServer.USER, DbServer.PASSWORD, "no_sources");
    project.setScope("*:dock");
    project.refresh();
    project.refresh(); // from a model that holds the server's other databases
    String model = Files.readString(project.modelFile());
    assertEquals(1, model.split("<schema Name=\"dock\"").length - 1, model);
  }

  @Test
  void serversBefore92AreNotSupported() {
    PostgresIntrospector.Factory factory = new PostgresIntrospector.Factory();
    assertFalse(factory.isSupported(Version.of(9, 1, 24)));
    assertTrue(factory.isSupported(Version.of(9, 2)));
    assertTrue(factory.isSupported(Version.of(15, 4)));
  }
}
