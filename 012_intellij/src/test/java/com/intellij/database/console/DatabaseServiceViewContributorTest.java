package com.intellij.database.console;

import backend.start.ActionVerb;
import backend.start.ServicesVerb;
import backend.start.Start;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * With the Services view on (the module's tests run with the registry key ide.service.view set), a console opened on a data source (by running a statement, as the start's action verb does) shows its
 * session in the Services view under the data source.
 */
class DatabaseServiceViewContributorTest {
  @TempDir Path dir;

  @Test
  void consoleSessionIsListedUnderItsDataSource() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Files.writeString(dir.resolve(".idea/dataSources.xml"), """
      <project version="4">
        <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
          <data-source source="LOCAL" name="shop" uuid="5d1e2f3a-4b5c-4d6e-8f70-8192a3b4c5d6">
            <jdbc-url>jdbc:sqlite:%s</jdbc-url><auth-required>false</auth-required>
          </data-source>
        </component>
      </project>
      """.formatted(dir.resolve("shop.db")));
    Path file = Files.writeString(dir.resolve("shop.sql"), "select 1 as one;\n");
    Project project = Start.boot(dir);
    // Running a statement opens the console whose session is then listed.
    assertTrue(ActionVerb.run(project, "Database.RunScript", file, 0));

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // ServicesVerb prints its tree to System.out, so output is captured here with autoflush on.
    System.setOut(new PrintStream(printed, true));
    try {
      assertTrue(ServicesVerb.run(project, null, java.util.Map.of(), null));
    }
    finally {
      // Restored in finally, so a failure never leaves stdout redirected for later tests.
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Services:\n  shop\n    shop.sql [false]\n"), printed.toString());
  }
}
