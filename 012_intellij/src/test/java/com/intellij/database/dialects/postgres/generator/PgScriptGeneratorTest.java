package com.intellij.database.dialects.postgres.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.dialects.postgres.model.*;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.List;

import static com.intellij.database.dialects.DbServer.query;
import static org.junit.jupiter.api.Assertions.*;

/**
 * PostgreSQL's scripts, through the generator registered for PostgreSQL, run on a PostgreSQL server.
 */
class PgScriptGeneratorTest {
  private static DbServer server;
  private final Project project = ProjectManager.getInstance().openProject("postgres", null);

  @BeforeAll
  static void start() throws Exception {
    server = DbServer.postgres();
  }

  @AfterAll
  static void stop() throws Exception {
    server.close();
  }

  /** postgres.shop: customers(id pk, name), orders(customer_id -> customers, total check), index, view, function. */
  static PgImplModel shop(boolean changed) {
    PgImplModel model = new PgImplModel();
    model.modify(PgModRoot.class, root -> {
      PgModDatabase db = root.getDatabases().createOrGet("postgres");
      PgModSchema shop = db.getSchemas().createOrGet("shop");
      PgModLocalTable customers = shop.getTables().createOrGet(changed ? "clients" : "customers");
      column(customers, "id", 1, "integer", true);
      column(customers, changed ? "full_name" : "name", 2, changed ? "varchar(200)" : "varchar(100)", true);
      PgModKey pk = customers.getKeys().createOrGet("customers_pk");
      pk.setPrimary(true);
      pk.setColNames("id");
      PgModLocalTable orders = shop.getTables().createOrGet("orders");
      orders.setComment(changed ? "orders of the clients" : "orders of the customers");
      column(orders, "customer_id", 1, "integer", true);
      PgModLocalTableColumn total = column(orders, "total", 2, "numeric(10,2)", false);
      total.setDefaultExpression("0");
      if (changed) column(orders, "placed", 3, "date", false);
      PgModForeignKey fk = orders.getForeignKeys().createOrGet("orders_customers");
      fk.setColNames("customer_id");
      fk.setRefSchemaName("shop");
      fk.setRefTableName(changed ? "clients" : "customers");
      fk.setRefColNames("id");
      fk.setOnDelete(CascadeRule.cascade);
      orders.getChecks().createOrGet("orders_total").setPredicate("total >= 0");
      orders.getIndices().createOrGet("orders_customer").setColNames("customer_id");
      PgModView view = shop.getViews().createOrGet("big_orders");
      view.getColumns().createOrGet("customer_id").setPosition((short)1);
      view.getColumns().createOrGet("total").setPosition((short)2);
      view.setSourceText(new SimpleCompositeText("select customer_id, total from shop.orders where total > 100", CompositeText.Kind.ORIGINAL_TEXT));
      PgModRoutine f = shop.getRoutines().createOrGet("order_count");
      f.setRoutineKind(DasRoutine.Kind.FUNCTION);
      f.setLanguageName("sql");
      f.setArgumentsDefinition("customer integer");
      f.setResultsDefinition("bigint");
      PgModRoutineArgument arg = f.getArguments().createNewOne();
      arg.setName("customer");
      arg.setPosition((short)1);
      arg.setDataType(DataTypeFactory.of("integer"));
      PgModRoutineArgument result = f.getArguments().createNewOne();
      result.setPosition((short)0);
      result.setArgumentDirection(DasArgument.Direction.RETURN);
      result.setDataType(DataTypeFactory.of("bigint"));
      f.setSourceText(new SimpleCompositeText("select count(*) from shop.orders where customer_id = customer", CompositeText.Kind.ORIGINAL_TEXT));
    });
    return model;
  }

  private static PgModLocalTableColumn column(PgModLocalTable table, String name, int position, String type, boolean notNull) {
    PgModLocalTableColumn column = table.getColumns().createOrGet(name);
    column.setPosition((short)position);
    column.setDataType(DataTypeFactory.of(type));
    column.setNotNull(notNull);
    return column;
  }

  private String createScript(PgImplModel model) {
    PgSchema shop = model.getRoot().getDatabases().get("postgres").getSchemas().get("shop");
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE);
    task.getElements().add(shop);
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  @Test
  void createScriptOfASchemaIsAcceptedByPostgres() throws Exception {
    String script = createScript(shop(false));
    assertTrue(script.contains("""
                                 create table shop.orders
                                 (
                                   customer_id integer not null constraint orders_customers
                                     references shop.customers
                                       on delete cascade,
                                   total numeric(10,2) default 0,
                                   constraint orders_total
                                     check (total >= 0)
                                 );
                                 comment on table shop.orders is 'orders of the customers';
                                 create index orders_customer
                                   on shop.orders (customer_id);
                                 """), script);
    assertTrue(script.endsWith("""
                                 create function shop.order_count(customer integer) returns bigint
                                   language sql
                                 as $$
                                 select count(*) from shop.orders where customer_id = customer
                                 $$;
                                 """), script);
    try (Connection connection = server.connect()) {
      DbServer.run(connection, "drop schema if exists shop cascade;\n" + script);
      assertEquals(List.of("0"), query(connection, "select shop.order_count(7)::text"));
      assertEquals(List.of("big_orders"), query(connection, "select viewname from pg_views where schemaname = 'shop'"));
    }
  }

  @Test
  void aFractionalCostIsKept() throws Exception {
    PgImplModel model = shop(false);
    model.modify(PgModRoot.class, root -> root.getDatabases().createOrGet("postgres").getSchemas().createOrGet("shop")
      .getRoutines().createOrGet("order_count").setCost(2.5f));
    try (Connection connection = server.connect()) {
      DbServer.run(connection, "drop schema if exists shop cascade;\n" + createScript(model));
      assertEquals(List.of("2.5"), query(connection, "select procost::text from pg_proc where proname = 'order_count'"));
    }
  }

  @Test
  void alterScriptRenamesAndChangesInPlace() throws Exception {
    PgImplModel source = shop(false);
    PgImplModel target = shop(true);
    PgSchema shop = source.getRoot().getDatabases().get("postgres").getSchemas().get("shop");
    PgSchema newShop = target.getRoot().getDatabases().get("postgres").getSchemas().get("shop");
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    task.correspond(shop.getTables().get("customers"), newShop.getTables().get("clients"));
    task.correspond(shop.getTables().get("customers").getColumns().get("name"), newShop.getTables().get("clients").getColumns().get("full_name"));
    String script = ScriptGenerators.INSTANCE.forDbms(Dbms.POSTGRES).makeScript(project, task.build()).getScript();
    // the columns change under the old table name, before the table is renamed
    assertTrue(script.startsWith("""
                                   alter table shop.customers rename column name to full_name;
                                   alter table shop.customers alter column full_name type varchar(200) using full_name::varchar(200);
                                   alter table shop.customers rename to clients;
                                   """), script);
    try (Connection connection = server.connect()) {
      DbServer.run(connection, "drop schema if exists shop cascade;\n" + createScript(source) + script);
      assertEquals(List.of("clients.full_name", "clients.id", "orders.customer_id", "orders.placed", "orders.total"),
                   query(connection, "select table_name || '.' || column_name from information_schema.columns where table_schema = 'shop' "
                                     + "and table_name in ('clients', 'orders') order by 1"));
    }
  }

  @Test
  void foreignKeysOfACycleMoveOutOfTheirTablesAndDropsComeBeforeWhatTheyReferTo() throws Exception {
    PgImplModel model = new PgImplModel();
    model.modify(PgModRoot.class, root -> {
      PgModSchema loop = root.getDatabases().createOrGet("postgres").getSchemas().createOrGet("loop");
      for (String[] pair : new String[][]{{"a", "b"}, {"b", "a"}}) {
        PgModLocalTable table = loop.getTables().createOrGet(pair[0]);
        column(table, "id", 1, "integer", true);
        column(table, pair[1] + "_id", 2, "integer", false);
        PgModKey pk = table.getKeys().createOrGet(pair[0] + "_pk");
        pk.setPrimary(true);
        pk.setColNames("id");
        PgModForeignKey fk = table.getForeignKeys().createOrGet(pair[0] + "_" + pair[1]);
        fk.setColNames(pair[1] + "_id");
        fk.setRefSchemaName("loop");
        fk.setRefTableName(pair[1]);
        fk.setRefColNames("id");
      }
    });
    PgSchema loop = model.getRoot().getDatabases().get("postgres").getSchemas().get("loop");
    ScriptingSingleModelTaskBuilder create = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE);
    create.getElements().add(loop);
    String script = ScriptGenerators.INSTANCE.makeScript(project, create.build()).getScript();
    assertEquals(1, script.split("\\balter table\\b", -1).length - 1, script);
    assertTrue(script.matches("(?s).*create table loop\\.b.*alter table loop\\.a\\s+add constraint a_b.*"), script);
    try (Connection connection = server.connect()) {
      DbServer.run(connection, "drop schema if exists loop cascade;\n" + script);
      assertEquals(List.of("a_b", "b_a"), query(connection, "select conname from pg_constraint where contype = 'f' and connamespace = 'loop'::regnamespace order by 1"));
    }
    // a table is dropped after the tables whose foreign keys refer to it
    PgImplModel shopModel = shop(false);
    PgSchema shop = shopModel.getRoot().getDatabases().get("postgres").getSchemas().get("shop");
    ScriptingSingleModelTaskBuilder drop = new ScriptingSingleModelTaskBuilder(shopModel, ScriptCategory.DROP);
    drop.getElements().add(shop.getTables().get("customers"));
    drop.getElements().add(shop.getTables().get("orders"));
    String dropScript = ScriptGenerators.INSTANCE.makeScript(project, drop.build()).getScript();
    assertEquals("drop table shop.orders;\ndrop table shop.customers;\n", dropScript);
    try (Connection connection = server.connect()) {
      DbServer.run(connection, "drop schema if exists shop cascade;\n" + createScript(shopModel) + "drop view shop.big_orders;\n" + dropScript);
      assertEquals(List.of(), query(connection, "select tablename from pg_tables where schemaname = 'shop'"));
    }
  }
}
