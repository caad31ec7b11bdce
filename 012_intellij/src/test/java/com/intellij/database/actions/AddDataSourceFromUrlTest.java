package com.intellij.database.actions;

import backend.start.ActionVerb;
import backend.start.ServicesVerb;
import backend.start.Start;
import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered "Data Source from URL" (a PostgreSQL server's URL typed in: its driver is picked from the URL) and "Copy Data
 * Source to Clipboard" on the data source selected in the Database tool window; the project keeps what was added.
 */
class AddDataSourceFromUrlTest {
  private static DbServer ourServer;
  @TempDir Path dir;

  @BeforeAll
  static void startServer() throws Exception {
    ourServer = DbServer.postgres();
  }

  @AfterAll
  static void stopServer() throws Exception {
    ourServer.close();
  }

  /**
   * The user and password are in the URL itself, so the data source can connect without asking for
   * them.
   */
  private String url() {
    return ourServer.url + "?user=" + DbServer.USER + "&password=" + DbServer.PASSWORD;
  }

  private LocalDataSource addFromUrl(Project project, String url) {
    // Only the "URL:" prompt is answered and any other input dialog gets null. The finally block
    // puts the old handler back for later tests.
    Messages.TestInputDialog old = Messages.setTestInputDialog(message -> message.equals("URL:") ? url : null);
    try {
      assertTrue(ActionVerb.run(project, "DatabaseView.AddDataSourceFromUrl", null, -1));
    }
    finally {
      Messages.setTestInputDialog(old);
    }
    List<LocalDataSource> added = DataSourceStorage.getProjectStorage(project).getDataSources();
    // The last data source counts as the one just added; null when the action added none.
    return added.isEmpty() ? null : added.get(added.size() - 1);
  }

  @Test
  void dataSourceFromUrlConnectsAndIsKept() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    LocalDataSource dataSource = addFromUrl(project, url());
    assertNotNull(dataSource);
    assertEquals(List.of("postgresql", url()), List.of(dataSource.getDatabaseDriver().getId(), dataSource.getUrl()));

    // With no authentication required and no password prompt, only the URL's credentials are used
    // and no dialog can block the test.
    dataSource.setAuthRequired(false);
    ErrorHandler errors = new ErrorHandler();
    String user = DatabaseConnectionManager.getInstance().build(project, dataSource).setAskPassword(false)
      .sync(connection -> DbServer.query(connection.getJdbcConnection(), "select current_user").get(0), errors);
    assertEquals(DbServer.USER, user, errors::getSummary);

    // Saving first lets the second boot of the same directory read the data source back from disk.
    ComponentStoreImpl.save();
    LocalDataSource read = DataSourceStorage.getProjectStorage(Start.boot(dir)).getDataSources().get(0);
    assertEquals(List.of(dataSource.getUniqueId(), url()), List.of(read.getUniqueId(), read.getUrl()));
  }

  @Test
  void urlNoDriverMatchesIsRefused() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    // no driver matches: the dialog asks for one, and with none chosen it refuses ("Please select driver")
    Messages.TestDialog old = Messages.setTestDialog(message -> -1);
    try {
      assertNull(addFromUrl(project, "jdbc:nosuchdbms://127.0.0.1/x"));
    }
    finally {
      Messages.setTestDialog(old);
    }
  }

  @Test
  void selectedDataSourceSettingsAreCopied() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    LocalDataSource dataSource = addFromUrl(project, url());
    // The copy action works on the tool window's selection, so the data source is first selected
    // there by name.
    DataContext selection = ServicesVerb.toolWindowSelection(project, "Database", dataSource.getName());
    assertNotNull(selection);
    assertTrue(ActionVerb.runOnSelection(project, "DatabaseView.CopyDataSourceSettings", selection));
    String copied = CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
    assertTrue(copied.startsWith(DataSourceSettingsHelperKt.DATA_SOURCE_SETTINGS_HEADER + "\n"), copied);

    // the copy makes the same data source in another project
    Files.createDirectories(dir.resolve("other/.idea"));
    Project other = Start.boot(dir.resolve("other"));
    assertTrue(ActionVerb.run(other, "DatabaseView.CreateDataSourceFromSettings", null, -1));
    // The other project starts with no data sources, so the created one is its first.
    LocalDataSource pasted = DataSourceStorage.getProjectStorage(other).getDataSources().get(0);
    assertEquals(List.of(dataSource.getName(), url(), "postgresql"),
                 List.of(pasted.getName(), pasted.getUrl(), pasted.getDatabaseDriver().getId()));
  }
}
