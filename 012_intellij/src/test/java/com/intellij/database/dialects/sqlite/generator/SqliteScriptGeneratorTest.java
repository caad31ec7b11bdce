package com.intellij.database.dialects.sqlite.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.dialects.sqlite.model.*;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQLite's scripts, through the generator registered for SQLite, run on an embedded database.
 */
class SqliteScriptGeneratorTest {
  @TempDir Path dir;
  private final Project project = ProjectManager.getInstance().openProject("sqlite", null);

  /** main: users(id pk, name not null), orders(user_id -> users on delete cascade, amount check > 0, index), view big_orders. */
  static SqliteImplModel shop(boolean renamed) {
    SqliteImplModel model = new SqliteImplModel();
    model.modify(SqliteModRoot.class, root -> {
      SqliteModSchema main = root.getSchemas().createNewOne();
      main.setName("main");
      SqliteModTable users = main.getTables().createNewOne();
      users.setName("users");
      column(users, "id", 1, "integer", false);
      column(users, renamed ? "full_name" : "name", 2, "text", true);
      if (renamed) column(users, "email", 3, "text", false);
      SqliteModKey pk = users.getKeys().createNewOne();
      pk.setName("users_pk");
      pk.setPrimary(true);
      pk.setColNames("id");
      SqliteModTable orders = main.getTables().createNewOne();
      orders.setName("orders");
      column(orders, "user_id", 1, "integer", false);
      column(orders, "amount", 2, "numeric(10,2)", false);
      SqliteModForeignKey fk = orders.getForeignKeys().createNewOne();
      fk.setName("orders_users");
      fk.setColNames("user_id");
      fk.setRefTableName("users");
      fk.setRefColNames("id");
      fk.setOnDelete(CascadeRule.cascade);
      SqliteModCheck check = orders.getChecks().createNewOne();
      check.setName("orders_amount");
      check.setPredicate("amount > 0");
      SqliteModIndex index = orders.getIndices().createNewOne();
      index.setName("orders_user");
      index.setColNames("user_id");
      SqliteModView view = main.getViews().createNewOne();
      view.setName("big_orders");
      view.setSourceText(new SimpleCompositeText("create view big_orders as select * from orders where amount > 100", CompositeText.Kind.ORIGINAL_TEXT));
    });
    return model;
  }

  private static void column(SqliteModTable table, String name, int position, String type, boolean notNull) {
    SqliteModTableColumn column = table.getColumns().createNewOne();
    column.setName(name);
    column.setPosition((short)position);
    column.setDataType(DataTypeFactory.of(type));
    column.setNotNull(notNull);
  }

  private String createScript(SqliteImplModel model) {
    SqliteSchema main = model.getRoot().getSchemas().get("main");
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE);
    task.getElements().add(main.getTables().get("orders"));
    task.getElements().add(main.getTables().get("users"));
    task.getElements().add(main.getViews().get("big_orders"));
    task.setCurrentNamespace(main);
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  private static List<String> run(Connection connection, String script, String query) throws Exception {
    DbServer.run(connection, script);
    return query == null ? List.of() : DbServer.query(connection, query);
  }

  @Test
  void createScriptMakesTablesInDependencyOrderAndSqliteAcceptsIt() throws Exception {
    String script = createScript(shop(false));
    assertEquals("""
                   create table users
                   (
                     id integer constraint users_pk
                       primary key,
                     name text not null
                   );
                   create table orders
                   (
                     user_id integer constraint orders_users
                       references users
                         on delete cascade,
                     amount numeric(10,2),
                     constraint orders_amount
                       check (amount > 0)
                   );
                   create index orders_user
                     on orders (user_id);
                   create view big_orders as select * from orders where amount > 100;
                   """, script);
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("shop.db"))) {
      List<String> objects = run(connection, script, "select type || ' ' || name from sqlite_master where name not like 'sqlite_%' order by name");
      assertEquals(List.of("view big_orders", "table orders", "index orders_user", "table users"), objects);
    }
  }

  @Test
  void anAutoIncrementKeyWritesItsConflictClauseBeforeAutoincrement() throws Exception {
    SqliteImplModel model = shop(false);
    model.modify(SqliteModRoot.class, root -> {
      SqliteModTable users = root.getSchemas().get("main").getTables().get("users");
      users.getColumns().get("id").setSequenceIdentity(com.intellij.database.model.SequenceIdentity.of(1L, null, 1L, null));
      users.getKeys().get("users_pk").setOnConflict(com.intellij.database.model.properties.SqliteOnConflictAlgorithm.REPLACE);
    });
    String script = createScript(model);
    assertTrue(script.startsWith("""
                                   create table users
                                   (
                                     id integer constraint users_pk
                                       primary key on conflict replace autoincrement,
                                   """), script);
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("autoinc.db"))) {
      assertEquals(List.of("7 Bob"), run(connection, script + "insert into users values (7, 'Ann');\ninsert into users values (7, 'Bob');\n",
                                         "select id || ' ' || name from users"));
    }
  }

  @Test
  void alterScriptRecreatesATableSqliteCannotAlterAndKeepsItsRows() throws Exception {
    SqliteImplModel source = shop(false);
    SqliteImplModel target = shop(true);
    SqliteTable users = source.getRoot().getSchemas().get("main").getTables().get("users");
    SqliteTable newUsers = target.getRoot().getSchemas().get("main").getTables().get("users");
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    task.correspond(users.getColumns().get("name"), newUsers.getColumns().get("full_name"));
    task.setCurrentSchema(newUsers.getSchema());
    String script = ScriptGenerators.INSTANCE.forDbms(Dbms.SQLITE).makeScript(project, task.build()).getScript();
    assertEquals("""
                   create table users_dg_tmp
                   (
                     id integer constraint users_pk
                       primary key,
                     full_name text not null,
                     email text
                   );
                   insert into users_dg_tmp(id, full_name) select id, name from users;
                   drop table users;
                   alter table users_dg_tmp rename to users;
                   """, script);
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("alter.db"))) {
      run(connection, createScript(source) + "insert into users values (7, 'Ann');\n", null);
      assertEquals(List.of("7 Ann -"), run(connection, script, "select id || ' ' || full_name || ' ' || coalesce(email, '-') from users"));
    }
  }

  @Test
  void aTableRenamedAndRecreatedIsMadeUnderItsNewName() throws Exception {
    SqliteImplModel source = shop(false);
    SqliteImplModel target = shop(true);
    target.modify(SqliteModRoot.class, root -> root.getSchemas().get("main").getTables().get("users").setName("clients"));
    SqliteTable users = source.getRoot().getSchemas().get("main").getTables().get("users");
    SqliteTable clients = target.getRoot().getSchemas().get("main").getTables().get("clients");
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    task.correspond(users, clients);
    task.correspond(users.getColumns().get("name"), clients.getColumns().get("full_name"));
    task.setCurrentSchema(clients.getSchema());
    String script = ScriptGenerators.INSTANCE.forDbms(Dbms.SQLITE).makeScript(project, task.build()).getScript();
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("rename.db"))) {
      run(connection, createScript(source) + "insert into users values (7, 'Ann');\n", null);
      assertEquals(List.of("7 Ann"), run(connection, script, "select id || ' ' || full_name from clients"));
    }
  }
}
