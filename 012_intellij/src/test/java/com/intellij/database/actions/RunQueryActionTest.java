package com.intellij.database.actions;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.database.dialects.DbServer;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered execute actions on a .sql file of a project whose dataSources.xml has one data source, as the start's action
 * verb performs them: the statements run in a console of the data source and their results are shown.
 */
public class RunQueryActionTest {
  @TempDir Path dir;

  /**
   * Writes dataSources.xml with one data source named shop, and writes the script as shop.sql. A
   * null user leaves out the driver properties. The user and password go into XML attributes as
   * they are, so they must not hold quotes or '&'. Call this before Start.boot.
   */
  private Path project(String url, String user, String password, String script) throws Exception {
    Path idea = Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(idea.resolve("dataSources.xml"), """
      <project version="4">
        <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
          <data-source source="LOCAL" name="shop" uuid="0b6c1f0e-8d2a-4f7e-9a51-2c3d4e5f6a7b">
            <jdbc-url>%s</jdbc-url><auth-required>false</auth-required>%s
          </data-source>
        </component>
      </project>
      """.formatted(url, user == null ? "" : "<driver-properties><property name=\"user\" value=\"" + user + "\"/><property name=\"password\" value=\""
                                              + password + "\"/></driver-properties>"));
    return Files.writeString(dir.resolve("shop.sql"), script);
  }

  /** Performs the action on the file with the caret at offset and gives the notifications it showed. */
  public static String perform(Project project, String actionId, Path file, int offset) {
    // The listener may be called off the test thread while the action runs.
    List<Notification> shown = new CopyOnWriteArrayList<>();
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    // Subscribe before the action runs, or its notifications are missed.
    connection.subscribe(Notifications.TOPIC, shown::add);
    try {
      assertTrue(ActionVerb.run(project, actionId, file, offset));
    }
    finally {
      // Disconnect even when the run fails, so this listener never collects the next action's
      // notifications.
      connection.disconnect();
    }
    // Notifications are joined by "\n" in the order they were shown.
    return shown.stream().map(Notification::toString).collect(Collectors.joining("\n"));
  }

  @Test
  void scriptThenStatementAtCaretOnSqlite() throws Exception {
    String script = "create table t (id integer, name text);\ninsert into t values (1, 'a'), (2, null);\ncreate index t_name on t (name);\nselect id, name from t order by id;\n";
    Path file = project("jdbc:sqlite:" + dir.resolve("shop.db"), null, null, script);
    Project project = Start.boot(dir);
    String all = perform(project, "Database.RunScript", file, 0);
    assertTrue(all.contains("4 statements"), all);
    // The insert of two rows gives "2 rows affected".
    assertTrue(all.contains("2 rows affected\n"), all);
    // the caret in the fourth line runs only its statement, in the same console
    String one = perform(project, "Database.RunStatement", file, script.indexOf("from"));
    assertTrue(one.contains("1 statement: > select id, name from t order by id\n" +
                            "id | name\n" +
                            "---+-------\n" +
                            "1  | a\n" +
                            "2  | <null>\n" +
                            "(2 rows)"), one);
  }

  @Test
  void errorIsReportedAndTheNextStatementRunsOnPostgres() throws Exception {
    try (DbServer server = DbServer.postgres()) {
      Path file = project(server.url, DbServer.USER, DbServer.PASSWORD, "select 1 / 0;\nselect 'x' as v;\n");
      String shown = perform(Start.boot(dir), "Database.RunScript", file, 0);
      assertTrue(shown.startsWith("ERROR"), shown);
      assertTrue(shown.contains("[22012] ERROR: division by zero"), shown);
      assertTrue(shown.contains("> select 'x' as v\nv\n-\nx\n(1 row)"), shown);
    }
  }
}
