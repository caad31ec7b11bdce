package com.intellij.database.dataSource;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.actions.DataSourceSettingsHelperKt;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.datatransfer.StringSelection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A data source made from a URL with its driver (as "Data Source from URL" makes it), or from settings on the clipboard by the
 * registered action, connects to a PostgreSQL server through the registered connection manager and driver manager, with the
 * credentials of the application's store; the project keeps it across runs.
 */
class DatabaseConnectionManagerTest {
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
   * The password goes to the application's credential store, not into the data source.
   */
  private LocalDataSource dataSource(String password) {
    LocalDataSource dataSource = DatabaseDriverManager.getInstance().getDriver("postgresql").createDataSource(null);
    dataSource.setName("shop");
    dataSource.setUrlSmart(ourServer.url);
    dataSource.setUsername(DbServer.USER);
    DatabaseCredentials.getInstance().setPassword(dataSource, new OneTimeString(password));
    return dataSource;
  }

  @Test
  void dataSourceFromClipboardConnectsAndIsKept() throws Exception {
    // A fresh config folder for this run's application-wide state.
    System.setProperty("host.config.path", Files.createTempDirectory("config").toString());
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    // Header line first, then the exported settings, in the form the action reads from the
    // clipboard.
    StringBuilder settings = new StringBuilder(DataSourceSettingsHelperKt.DATA_SOURCE_SETTINGS_HEADER).append('\n');
    DataSourceSettingsHelperKt.exportSettings(dataSource(DbServer.PASSWORD), settings);
    CopyPasteManager.getInstance().setContents(new StringSelection(settings.toString()));
    assertTrue(ActionVerb.run(project, "DatabaseView.CreateDataSourceFromSettings", null, -1));

    List<LocalDataSource> added = DataSourceStorage.getProjectStorage(project).getDataSources();
    assertEquals(1, added.size());
    LocalDataSource dataSource = added.get(0);
    // The data source the action added gets the password in the store before it connects.
    DatabaseCredentials.getInstance().setPassword(dataSource, new OneTimeString(DbServer.PASSWORD));
    ErrorHandler errors = new ErrorHandler();
    // Inside the callback the active count is read while the connection is open, so 1 is expected.
    List<String> seen = DatabaseConnectionManager.getInstance().build(project, dataSource).setAskPassword(false).sync(
      connection -> List.of(DbServer.query(connection.getJdbcConnection(), "select current_user").get(0),
                            String.valueOf(DbImplUtil.getActiveConnectionCount(dataSource))),
      errors);
    // errors::getSummary is the failure message, so a failed connection shows the handler's
    // errors.
    assertEquals(List.of(DbServer.USER, "1"), seen, errors::getSummary);
    // the connection is released once the work is done
    assertEquals(0, DbImplUtil.getActiveConnectionCount(dataSource));

    // the settings go to dataSources.xml, the user (this machine's) to dataSources.local.xml; the next run reads both
    ComponentStoreImpl.save();
    assertTrue(Files.readString(dir.resolve(".idea/dataSources.xml")).contains(ourServer.url));
    assertTrue(Files.readString(dir.resolve(".idea/dataSources.local.xml")).contains("<user-name>" + DbServer.USER + "</user-name>"));
    // A new boot reads only the saved files; the same unique id shows it is the same data source.
    LocalDataSource read = DataSourceStorage.getProjectStorage(Start.boot(dir)).getDataSources().get(0);
    assertEquals(List.of("shop", ourServer.url, DbServer.USER, dataSource.getUniqueId()),
                 List.of(read.getName(), read.getUrl(), read.getUsername(), read.getUniqueId()));
  }

  @Test
  void wrongPasswordIsReported() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    LocalDataSource dataSource = dataSource("not the password");
    ErrorHandler errors = new ErrorHandler();
    // With asking turned off, a failed connect ends in ProcessCanceledException, and the error
    // goes to the handler.
    assertThrows(ProcessCanceledException.class, () -> DatabaseConnectionManager.getInstance().build(project, dataSource)
      .setAskPassword(false).sync(connection -> "connected", errors));
    // reported once, as the data source's connection error (no password dialog when not to ask), and nothing stays open
    assertTrue(errors.getSummary().startsWith("Cannot connect to 'shop'\n") && errors.getSummary().contains("password authentication failed"),
               errors.getSummary());
    // A failed connect leaves no active connection behind.
    assertEquals(0, DbImplUtil.getActiveConnectionCount(dataSource));
  }
}
