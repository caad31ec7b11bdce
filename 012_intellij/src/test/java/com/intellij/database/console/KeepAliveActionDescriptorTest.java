package com.intellij.database.console;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.database.dialects.DbServer;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A console's connection of a data source with keep-alive on (1 s) gets the keep-alive query while it is idle.
 */
class KeepAliveActionDescriptorTest {
  @TempDir Path dir;

  @Test
  void idleConsoleConnectionGetsKeepAliveQueryOnPostgres() throws Exception {
    // The watcher is a second connection to the same server, used only to see the console's
    // session.
    try (DbServer server = DbServer.postgres(); Connection watcher = server.connect()) {
      Files.writeString(Files.createDirectories(dir.resolve(".idea")).resolve("dataSources.xml"), """
        <project version="4">
          <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
            <data-source source="LOCAL" name="shop" uuid="5d1e0c7a-3b2f-4c8e-9f10-7a6b5c4d3e2f">
              <jdbc-url>%s</jdbc-url><auth-required>false</auth-required>
              <driver-properties><property name="user" value="%s"/><property name="password" value="%s"/></driver-properties>
              <keep-alive enable="true" timeout="1"/>
            </data-source>
          </component>
        </project>
        """.formatted(server.url, DbServer.USER, DbServer.PASSWORD));
      Path file = Files.writeString(dir.resolve("shop.sql"), "select 'x' as v;\n");
      Project project = Start.boot(dir);
      assertTrue(ActionVerb.run(project, "Database.RunStatement", file, 0));
      // Leaves out the watcher's own backend and keeps only sessions of the same user, that is,
      // the console's.
      String others = "select query from pg_stat_activity where pid <> pg_backend_pid() and usename = current_user";
      List<String> queries = DbServer.query(watcher, others);
      // Polls up to 50 × 100 ms = 5 s. With a 1 s timeout, several keep-alive rounds fit, and
      // pg_stat_activity shows an idle session's last query.
      for (int i = 0; i < 50 && !queries.contains("SELECT 'keep alive'"); i++) {
        Thread.sleep(100);
        queries = DbServer.query(watcher, others);
      }
      assertTrue(queries.contains("SELECT 'keep alive'"), queries.toString());
    }
  }
}
