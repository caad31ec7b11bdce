package com.intellij.database.dialects.mysqlbase.plan;

import backend.start.Start;
import com.intellij.database.actions.RunQueryActionTest;
import com.intellij.database.dialects.DbServer;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered Explain Plan action on a .sql file whose console runs on a MariaDB data source (Debian's mariadb-server,
 * started by the test): MariaDB's registered provider reads EXPLAIN's rows into the plan tree.
 */
class MysqlExplainPlanTest {
  @TempDir Path dir;

  @Test
  void planOfTheStatementAtCaretOnMariadb() throws Exception {
    try (DbServer server = DbServer.mariadb()) {
      try (Connection c = server.connect()) {
        DbServer.run(c, "create database shop");
      }
      // The data source file must exist before Start.boot so the project finds data source shop.
      Path idea = Files.createDirectories(dir.resolve(".idea"));
      Files.writeString(idea.resolve("dataSources.xml"), """
        <project version="4">
          <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
            <data-source source="LOCAL" name="shop" uuid="5d1c2b3a-8d2a-4f7e-9a51-2c3d4e5f6a7b">
              <jdbc-url>%sshop</jdbc-url><auth-required>false</auth-required>
              <driver-properties><property name="user" value="%s"/><property name="password" value="%s"/></driver-properties>
            </data-source>
          </component>
        </project>
        """.formatted(server.url, DbServer.USER, DbServer.PASSWORD));
      // Three customers and four orders give the rows=3 and rows=4 in the expected plans.
      String script = """
        create table customers (id int primary key, name text);
        create table orders (id int primary key, customer_id int, total decimal(10,2));
        create index orders_by_customer on orders (customer_id);
        insert into customers values (1, 'a'), (2, 'b'), (3, 'c');
        insert into orders values (1, 1, 1), (2, 1, 2), (3, 2, 3), (4, 3, 3);
        select c.name, o.total from customers c join orders o on o.customer_id = c.id where c.id in (select customer_id from orders where total > 2) order by c.name;
        select * from (select customer_id, count(*) n from orders group by customer_id) x union select 1, (select max(id) from customers);
        """;
      Path file = Files.writeString(dir.resolve("shop.sql"), script);
      Project project = Start.boot(dir);
      // Runs the whole file first so tables, index and rows exist before the plans are asked for.
      RunQueryActionTest.perform(project, "Database.RunScript", file, 0);

      // The caret offset picks the statement: "join" lies in the first select, "union" in the
      // second.
      String join = RunQueryActionTest.perform(project, "Database.ExplainPlan", file, script.indexOf("join"));
      // The IN subquery shows as a MATERIALIZED select reached by eq_ref on distinct_key; the rows
      // values are the server's estimates, so other data would change them.
      assertTrue(join.contains("shop (shop.sql): plan: ROOT\n" +
                               "  SELECT PRIMARY\n" +
                               "    SORT filesort\n" +
                               "      TRANSFORM temporary table\n" +
                               "        JOIN nested loop\n" +
                               "          ACCESS ALL on c rows=3\n" +
                               "          INDEX_SCAN eq_ref using distinct_key rows=1\n" +
                               "            SELECT MATERIALIZED\n" +
                               "              ACCESS ALL on orders rows=4\n" +
                               "          ACCESS ALL on o rows=4\n"), join);
      // the raw plan: EXPLAIN EXTENDED's table as MariaDB prints it (with the filtered column)
      String raw = RunQueryActionTest.perform(project, "Database.ExplainPlan.Raw", file, script.indexOf("join"));
      // Only the filtered column and the MATERIALIZED select type are checked in the raw table,
      // not its full text.
      assertTrue(raw.contains("| filtered |") && raw.contains("| MATERIALIZED |"), raw);
      // a union of a derived table's select and a select with a scalar subquery: each select in its place
      String union = RunQueryActionTest.perform(project, "Database.ExplainPlan", file, script.indexOf("union"));
      // UNION RESULT is the root, with the derived table's select and the scalar subquery's select
      // each under the select that holds it.
      assertTrue(union.contains("plan: ROOT\n" +
                                "  UNION UNION RESULT\n" +
                                "    SELECT PRIMARY\n" +
                                "      ACCESS ALL rows=4\n" +
                                "        SELECT DERIVED\n" +
                                "          INDEX_SCAN index on orders using orders_by_customer rows=4\n" +
                                "    SELECT UNION\n" +
                                "      UNKNOWN No tables used\n" +
                                "      SELECT SUBQUERY\n" +
                                "        UNKNOWN Select tables optimized away\n"), union);
    }
  }
}
