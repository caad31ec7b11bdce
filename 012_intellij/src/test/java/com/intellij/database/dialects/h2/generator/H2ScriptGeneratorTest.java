package com.intellij.database.dialects.h2.generator;

import com.intellij.database.dialects.DbServer;
import com.intellij.database.dialects.h2.model.*;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * H2's scripts, through the generator registered for H2, run on an embedded H2 database.
 */
class H2ScriptGeneratorTest {
  @Test
  void createAndDropScriptsOfASchemaAreAcceptedByH2() throws Exception {
    H2ImplModel model = new H2ImplModel();
    model.modify(H2ModRoot.class, root -> {
      H2ModSchema shop = root.getDatabases().createOrGet("SHOPDB").getSchemas().createOrGet("SHOP");
      H2ModTable customers = shop.getTables().createOrGet("CUSTOMERS");
      // Each table gets its own positions starting at 1. Only customers.ID is NOT NULL, since it
      // carries the primary key.
      column(customers, "ID", 1, "INTEGER", true);
      H2ModKey pk = customers.getKeys().createOrGet("CUSTOMERS_PK");
      pk.setPrimary(true);
      pk.setColNames("ID");
      H2ModTable orders = shop.getTables().createOrGet("ORDERS");
      column(orders, "CUSTOMER_ID", 1, "INTEGER", false);
      // The foreign key names the referenced schema, table and column explicitly and cascades
      // deletes.
      H2ModForeignKey fk = orders.getForeignKeys().createOrGet("ORDERS_CUSTOMERS");
      fk.setColNames("CUSTOMER_ID");
      fk.setRefSchemaName("SHOP");
      fk.setRefTableName("CUSTOMERS");
      fk.setRefColNames("ID");
      fk.setOnDelete(CascadeRule.cascade);
      orders.getIndices().createOrGet("ORDERS_BY_CUSTOMER").setColNames("CUSTOMER_ID");
    });
    H2Schema shop = model.getRoot().getDatabases().get("SHOPDB").getSchemas().get("SHOP");
    String create = script(model, ScriptCategory.CREATE_COMPLETE, shop);
    // Only the first line is compared. Running the script on H2 below checks the rest.
    assertTrue(create.startsWith("create schema SHOP;\n"), create);
    String drop = script(model, ScriptCategory.DROP, shop);
    assertEquals("drop schema SHOP cascade;\n", drop);
    // The in-memory database lasts only while this connection is open, so each run starts empty.
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:h2gen")) {
      DbServer.run(connection, create);
      // Both tables exist only if the script made customers and its key before the foreign key of
      // orders.
      assertEquals(List.of("CUSTOMERS", "ORDERS"),
                   DbServer.query(connection, "select table_name from information_schema.tables where table_schema = 'SHOP' order by 1"));
      DbServer.run(connection, drop);
      // After the cascading drop, the schema itself is gone as well as its tables.
      assertEquals(List.of(), DbServer.query(connection, "select schema_name from information_schema.schemata where schema_name = 'SHOP'"));
    }
  }

  private static void column(H2ModTable table, String name, int position, String type, boolean notNull) {
    H2ModTableColumn column = table.getColumns().createOrGet(name);
    column.setPosition((short)position);
    column.setDataType(DataTypeFactory.of(type));
    column.setNotNull(notNull);
  }

  private static String script(H2ImplModel model, ScriptCategory category, H2Schema schema) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, category);
    task.getElements().add(schema);
    return ScriptGenerators.INSTANCE.makeScript(ProjectManager.getInstance().openProject("h2", null), task.build()).getScript();
  }
}
