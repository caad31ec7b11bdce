package com.intellij.database.dialects.mysqlbase.introspector;

import com.intellij.database.dialects.DbServer;
import com.intellij.database.dialects.maria.introspector.MariaIntrospector;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.database.util.Version;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * MariaDB introspection on a server the test starts (Debian's mariadb-server), through the registered Refresh action.
 */
class MariaIntrospectorTest {
  @TempDir Path dir;

  @Test
  void refreshReadsTheSchemaOfTheDataSource() throws Exception {
    // Each test starts its own server, closed by try-with-resources.
    try (DbServer server = DbServer.mariadb()) {
      try (Connection c = server.connect()) {
        // The script makes one object of each kind the model is checked for below, including a
        // named and an unnamed check.
        DbServer.run(c, """
          create database shop;
          use shop;
          create table customers (id int auto_increment primary key, name varchar(40) not null, email varchar(80) unique) comment 'who buys';
          create table orders (id bigint primary key, customer_id int, total decimal(10,2) default 0,
                               constraint orders_customer foreign key (customer_id) references customers (id) on delete cascade,
                               constraint positive_id check (id > 0), check (total >= 0));
          create index orders_by_total on orders (total desc);
          create view big_orders as select id, total from orders where total > 100;
          create function order_count(c int) returns int reads sql data return (select count(*) from orders where customer_id = c);
          create trigger orders_audit before insert on orders for each row set new.total = coalesce(new.total, 0)
          """);
      }
      RefreshFixture project = new RefreshFixture(dir, server.url + "shop", DbServer.USER, DbServer.PASSWORD, "user_sources");
      String shown = project.refresh();
      assertTrue(shown.contains("Refreshed shop (MariaDB "), shown);
      // "rror" matches both "Error" and "error".
      assertFalse(shown.contains("rror"), shown);
      String model = Files.readString(project.modelFile());
      for (String expected : List.of(
        "<table Name=\"customers\"", "Comment=\"who buys\"",
        "<column Position=\"2\" Name=\"name\" DataType=\"varchar(40)\" NotNull=\"1\"",
        "<column Position=\"3\" Name=\"email\" DataType=\"varchar(80)\" ColumnKind",
        "<key Name=\"PRIMARY\"", "<index Name=\"orders_by_total\"",
        "<foreign-key Name=\"orders_customer\"", "OnDelete=\"cascade\"",
        "<view Name=\"big_orders\"", "<routine Name=\"order_count\"", "<trigger Name=\"orders_audit\"",
        "<check Name=\"positive_id\" Predicate=\"`id` &gt; 0\"", "<check Name=\"CONSTRAINT_1\" NameSurrogate=\"1\"")) {
        assertTrue(model.contains(expected), expected + " in\n" + model);
      }
    }
  }

  @Test
  void generatedDdlMakesTheSameKeys() throws Exception {
    try (DbServer server = DbServer.mariadb(); Connection c = server.connect()) {
      DbServer.run(c, "create database shop;\ncreate database copy;\ncreate table shop.owners (owner_id int primary key, name text)");
      RefreshFixture project = new RefreshFixture(dir, server.url + "shop", DbServer.USER, DbServer.PASSWORD, "no_sources");
      project.refresh();
      // The generated DDL from shop's model runs in copy; the query leaves the schema out of each
      // row so both lists can be equal.
      c.setCatalog("copy");
      DbServer.run(c, project.generateDdl());
      String keys = "select concat(table_name, ' ', index_name, ' ', column_name) from information_schema.statistics where table_schema = '%s' order by 1";
      assertEquals(DbServer.query(c, keys.formatted("shop")), DbServer.query(c, keys.formatted("copy")));
    }
  }

  @Test
  void serversBefore51AreNotSupported() {
    MariaIntrospector.Factory factory = new MariaIntrospector.Factory();
    // 5.0.96 is refused and 10.11 accepted.
    assertFalse(factory.isSupported(Version.of(5, 0, 96)));
    assertTrue(factory.isSupported(Version.of(10, 11)));
  }
}
