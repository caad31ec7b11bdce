package com.intellij.database.debugger;

import backend.start.Start;
import com.intellij.database.actions.RunQueryActionTest;
import com.intellij.database.dialects.DbServer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered Debug action in a .sql file whose console runs on a PostgreSQL data source (the registry's
 * database.debug.enable on): it starts a debug session of the SQL debug process, with its SQL line breakpoint handler, and
 * runs the statement in the console.
 */
class DebugQueryActionTest {
  @TempDir Path dir;

  @Test
  void debugStartsASessionFromTheConsole() throws Exception {
    // The registry takes the string "true". The finally block resets it so later tests see the
    // default.
    Registry.get("database.debug.enable").setValue(true + "");
    try (DbServer server = DbServer.postgres()) {
      Path idea = Files.createDirectories(dir.resolve(".idea"));
      // User and password are given as driver properties, and auth-required is false.
      Files.writeString(idea.resolve("dataSources.xml"), """
        <project version="4">
          <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
            <data-source source="LOCAL" name="calc" uuid="6e2d8b3f-4c5a-4d7e-9fa0-1b2c3d4e5f60">
              <jdbc-url>%s</jdbc-url><auth-required>false</auth-required>
              <driver-properties><property name="user" value="%s"/><property name="password" value="%s"/></driver-properties>
            </data-source>
          </component>
        </project>
        """.formatted(server.url, DbServer.USER, DbServer.PASSWORD));
      // A single statement, run from offset 0 by both actions below.
      Path file = Files.writeString(dir.resolve("calc.sql"), "select 6 * 7 as answer;\n");
      Project project = Start.boot(dir);
      // the script runs first: the file's console is the one the debugger starts from
      RunQueryActionTest.perform(project, "Database.RunScript", file, 0);
      String shown = RunQueryActionTest.perform(project, "Database.DebugQuery", file, 0);
      XDebugSession session = XDebuggerManager.getInstance(project).getCurrentSession();
      assertEquals("calc.sql", session.getSessionName());
      assertInstanceOf(SqlDebugProcess.class, session.getDebugProcess());
      XBreakpointHandler<?>[] handlers = session.getDebugProcess().getBreakpointHandlers();
      // The first handler must be the SQL line breakpoint's.
      assertEquals(SqlLineBreakpointType.class, handlers[0].getBreakpointTypeClass());
      // The expected result layout: column name, dashes, value, row count.
      assertTrue(shown.contains("answer\n------\n42\n(1 row)"), shown);
    }
    finally {
      Registry.get("database.debug.enable").resetToDefault();
    }
  }
}
