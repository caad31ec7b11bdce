package com.intellij.database.dialects.mysqlbase.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.dialects.maria.model.*;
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
 * MariaDB's scripts, through the generator registered for MariaDB, run on a MariaDB server.
 */
class MariaScriptGeneratorTest {
  private static DbServer server;
  private final Project project = ProjectManager.getInstance().openProject("maria", null);

  @BeforeAll
  static void start() throws Exception {
    server = DbServer.mariadb();
  }

  @AfterAll
  static void stop() throws Exception {
    server.close();
  }

  /** shop: customers(id pk auto_increment, name), orders(customer_id -> customers, total default 0, index), view. */
  static MariaImplModel shop(boolean changed) {
    MariaImplModel model = new MariaImplModel();
    model.modify(MariaModRoot.class, root -> {
      MariaModSchema shop = root.getSchemas().createNewOne();
      shop.setName("shop");
      MariaModTable customers = shop.getTables().createNewOne();
      customers.setName("customers");
      customers.setEngine("InnoDB");
      MariaModTableColumn id = column(customers, "id", 1, "int", true);
      // The identity on id is what the expected script prints as auto_increment.
      id.setSequenceIdentity(com.intellij.database.model.SequenceIdentity.of(1L, null, 1L, null));
      // The changed model renames name to full_name, puts phone at position 3 and moves email to
      // 4, so positions stay 1 to n with no gap.
      column(customers, changed ? "full_name" : "name", 2, "varchar(100)", true);
      if (changed) column(customers, "phone", 3, "varchar(20)", false);
      column(customers, "email", changed ? 4 : 3, "varchar(200)", false);
      MariaModKey pk = customers.getKeys().createNewOne();
      pk.setName("PRIMARY");
      // A surrogate name lets the script write the key as "primary key (id)" with no constraint
      // name.
      pk.setNameSurrogate(true);
      pk.setPrimary(true);
      pk.setColNames("id");
      MariaModTable orders = shop.getTables().createNewOne();
      orders.setName("orders");
      orders.setComment("one row per order");
      column(orders, "customer_id", 1, "int", true);
      MariaModTableColumn total = column(orders, "total", 2, "decimal(10,2)", false);
      // Default 0 in the source and 1 in the target gives the "set default 1" step of the alter
      // script.
      total.setDefaultExpression(changed ? "1" : "0");
      MariaModForeignKey fk = orders.getForeignKeys().createNewOne();
      fk.setName("orders_customers");
      fk.setColNames("customer_id");
      fk.setRefSchemaName("shop");
      fk.setRefTableName("customers");
      fk.setRefColNames("id");
      fk.setOnDelete(CascadeRule.cascade);
      MariaModIndex index = orders.getIndices().createNewOne();
      index.setName("orders_customer");
      index.setColNames("customer_id");
      MariaModView view = shop.getViews().createNewOne();
      view.setName("big_orders");
      view.setSourceText(new SimpleCompositeText("select customer_id, total from shop.orders where total > 100", CompositeText.Kind.ORIGINAL_TEXT));
    });
    return model;
  }

  /**
   * Position is narrowed to short; callers pass only small values.
   */
  private static MariaModTableColumn column(MariaModTable table, String name, int position, String type, boolean notNull) {
    MariaModTableColumn column = table.getColumns().createNewOne();
    column.setName(name);
    column.setPosition((short)position);
    column.setDataType(DataTypeFactory.of(type));
    column.setNotNull(notNull);
    return column;
  }

  /**
   * Only schema shop goes into the task, so the script holds that schema and everything under it.
   */
  private String createScript(MariaImplModel model) {
    MariaSchema shop = model.getRoot().getSchemas().get("shop");
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE);
    task.getElements().add(shop);
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  @Test
  void createScriptOfASchemaIsAcceptedByMariaDb() throws Exception {
    String script = createScript(shop(false));
    // Only the start, up to customers, is compared as text; orders, its key, index and view come
    // later and are checked by running the whole script.
    assertTrue(script.startsWith("""
                                   create schema shop;
                                   create table shop.customers
                                   (
                                     id int not null auto_increment,
                                     name varchar(100) not null,
                                     email varchar(200),
                                     primary key (id)
                                   )
                                   engine InnoDB;
                                   """), script);
    try (Connection connection = server.connect()) {
      // The drop keeps a schema left by the other test on the shared server from failing "create
      // schema shop".
      DbServer.run(connection, "drop schema if exists shop;\n" + script);
      // order by 1 gives a fixed order for the list comparison.
      assertEquals(List.of("big_orders VIEW", "customers BASE TABLE", "orders BASE TABLE"),
                   query(connection, "select concat(table_name, ' ', table_type) from information_schema.tables where table_schema = 'shop' order by 1"));
    }
  }

  @Test
  void alterScriptRenamesAddsAndChangesColumnsInPlace() throws Exception {
    MariaImplModel source = shop(false);
    MariaImplModel target = shop(true);
    MariaTable customers = source.getRoot().getSchemas().get("shop").getTables().get("customers");
    MariaTable newCustomers = target.getRoot().getSchemas().get("shop").getTables().get("customers");
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    // Declares name and full_name one column, which the expected script shows as "change name
    // full_name", keeping its data and place.
    task.correspond(customers.getColumns().get("name"), newCustomers.getColumns().get("full_name"));
    String script = ScriptGenerators.INSTANCE.forDbms(Dbms.MARIADB).makeScript(project, task.build()).getScript();
    // phone goes "after full_name" to keep position 3; email is unchanged so it has no step, and
    // only total's default is altered.
    assertEquals("""
                   alter table shop.customers change name full_name varchar(100) not null;
                   alter table shop.customers add phone varchar(20) after full_name;
                   alter table shop.orders alter column total set default 1;
                   """, script);
    try (Connection connection = server.connect()) {
      // The source schema is created first and the alter script applied to it in the same run.
      DbServer.run(connection, "drop schema if exists shop;\n" + createScript(source) + script);
      // Ordinal positions confirm phone lands between full_name and email.
      assertEquals(List.of("id", "full_name", "phone", "email"),
                   query(connection, "select column_name from information_schema.columns where table_schema = 'shop' and table_name = 'customers' order by ordinal_position"));
    }
  }
}
