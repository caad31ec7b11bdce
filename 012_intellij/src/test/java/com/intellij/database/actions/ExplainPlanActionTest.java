package com.intellij.database.actions;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered Explain Plan action on a .sql file whose console runs on a SQLite data source of the project's dataSources.xml,
 * as the start's action verb performs it: the plan of the statement at the caret is shown as its tree.
 */
class ExplainPlanActionTest {
  @TempDir Path dir;

  @Test
  void planOfTheStatementAtCaretOnSqlite() throws Exception {
    // The data source has to be on disk before Start.boot below, so the booted project has it.
    Path idea = Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(idea.resolve("dataSources.xml"), """
      <project version="4">
        <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
          <data-source source="LOCAL" name="shop" uuid="0b6c1f0e-8d2a-4f7e-9a51-2c3d4e5f6a7b">
            <jdbc-url>jdbc:sqlite:%s</jdbc-url><auth-required>false</auth-required>
          </data-source>
        </component>
      </project>
      """.formatted(dir.resolve("shop.db")));
    // customers.id is an integer primary key, so SQLite can search customers by rowid; orders has
    // no index and is scanned.
    String script = "create table customers (id integer primary key, name text);\n" +
                    "create table orders (id integer primary key, customer_id int, total real);\n" +
                    "select name, total from customers join orders on orders.customer_id = customers.id where customer_id = 7;\n";
    Path file = Files.writeString(dir.resolve("shop.sql"), script);
    Project project = Start.boot(dir);
    // the script runs first: the file's console is the one the plan is asked in
    RunQueryActionTest.perform(project, "Database.RunScript", file, 0);
    // The first "join" lies inside the third statement, so the caret picks the select and not a
    // create.
    String plan = RunQueryActionTest.perform(project, "Database.ExplainPlan", file, script.indexOf("join"));
    // Checked with contains because the joined notifications can hold more than the plan.
    assertTrue(plan.contains("shop (shop.sql): plan: ROOT\n" +
                             "  SELECT\n" +
                             "    INDEX_SCAN SEARCH customers USING INTEGER PRIMARY KEY (rowid=?) on customers\n" +
                             "    ACCESS SCAN orders on orders\n"), plan);
    // a statement the database cannot plan: its error is shown, not thrown
    Files.writeString(file, script + "select * from missing;\n");
    // The script's length puts the caret at the start of the appended line; plus 3 is inside
    // "select * from missing".
    String error = RunQueryActionTest.perform(project, "Database.ExplainPlan", file, script.length() + 3);
    assertTrue(error.startsWith("ERROR") && error.contains("no such table: missing"), error);
  }

  @Test
  void rawPlanOnDerbyIsShownOnceItsRequestsAreDone() throws Exception {
    Path idea = Files.createDirectories(dir.resolve(".idea"));
    // With ;create=true, Derby makes the database directory "fleet" on the first connect.
    Files.writeString(idea.resolve("dataSources.xml"), """
      <project version="4">
        <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
          <data-source source="LOCAL" name="fleet" uuid="0b6c1f0e-8d2a-4f7e-9a51-2c3d4e5f6a7c">
            <jdbc-url>jdbc:derby:%s;create=true</jdbc-url><auth-required>false</auth-required>
          </data-source>
        </component>
      </project>
      """.formatted(dir.resolve("fleet")));
    String script = "create table depots (depot_id int primary key, city varchar(40));\n" +
                    "create table trucks (vin varchar(20) primary key, depot_id int, load_kg int);\n" +
                    "select t.vin, d.city from trucks t join depots d on d.depot_id = t.depot_id where t.load_kg > 100;\n";
    Path file = Files.writeString(dir.resolve("q.sql"), script);
    Project project = Start.boot(dir);
    RunQueryActionTest.perform(project, "Database.RunScript", file, 0);
    // the verb ends once the plan's statements, its last result and the clean-up after it are done
    for (int run = 0; run < 3; run++) {
      String plan = RunQueryActionTest.perform(project, "Database.ExplainPlan.Raw", file, script.indexOf("join"));
      assertTrue(plan.contains("Statement Text: \n\tselect t.vin, d.city from trucks t join depots d") && plan.contains("Nested Loop"), plan);
    }
  }
}
