package com.intellij.database.dataSource;

import backend.start.Start;
import com.intellij.database.dialects.DbServer;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The data source's settings page of the registered "Data Sources" settings, its "Test Connection" button pressed with the
 * user and password typed in: it connects to a PostgreSQL server and shows the server, or the server's error.
 */
class DataSourceTestConnectionTest {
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
   * Returns the status pane's text once the pane is visible. Polls 300 times, 100 ms apart (about
   * 30 s), then fails.
   */
  private String testConnection(String password) throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    LocalDataSource dataSource = LocalDataSource.fromDriver(DatabaseDriverManager.getInstance().getDriver("postgresql"), ourServer.url, false);
    dataSource.setName("pg");
    DataSourceStorage.getProjectStorage(project).addDataSource(dataSource);

    AtomicReference<JComponent> page = new AtomicReference<>();
    // Creating, filling and clicking happen on the event thread, as Swing requires.
    SwingUtilities.invokeAndWait(() -> {
      Configurable configurable = findPage(project, "pg");
      JComponent component = configurable.createComponent();
      // reset fills the page from the data source, so the user and password are typed after it and
      // it does not overwrite them.
      configurable.reset();
      ((JTextComponent)field(component, "User:")).setText(DbServer.USER);
      ((JTextComponent)field(component, "Password:")).setText(password);
      button(component, "Test Connection").doClick();
      page.set(component);
    });
    // Each check runs on the event thread; this thread sleeps between checks so the test in the
    // background can finish.
    for (int i = 0; i < 300; i++) {
      AtomicReference<String> status = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> {
        JEditorPane pane = find(page.get(), JEditorPane.class);
        // The pane stays hidden until a result is shown, and a null status means keep waiting.
        if (pane.isVisible()) status.set(pane.getText());
      });
      if (status.get() != null) return status.get();
      Thread.sleep(100);
    }
    // fail always throws; its generic result only satisfies the String return type.
    return fail("no result of the test");
  }

  @Test
  void testConnectionReportsTheServer() throws Exception {
    String status = testConnection(DbServer.PASSWORD);
    assertTrue(status.contains("DBMS: PostgreSQL") && status.contains("Ping:"), status);
  }

  @Test
  void testConnectionReportsTheServersError() throws Exception {
    String status = testConnection("wrong");
    assertTrue(status.contains("password authentication failed"), status);
  }

  /** The child page of the registered "Data Sources" settings, as the settings dialog finds it. */
  private static Configurable findPage(Project project, String id) {
    // The extension point the settings dialog reads; only the entry with id "database.dataSources"
    // is searched.
    ExtensionPointName<ConfigurableEP> name = ExtensionPointName.create("com.intellij.projectConfigurable");
    for (ConfigurableEP ep : name.getExtensionList()) {
      if (!"database.dataSources".equals(ep.id)) continue;
      // Each child is a SearchableConfigurable whose id is matched against the data source's name,
      // here "pg".
      for (Configurable child : ((Configurable.Composite)ep.createConfigurable(project)).getConfigurables()) {
        if (id.equals(((SearchableConfigurable)child).getId())) return child;
      }
    }
    return fail("no page " + id);
  }

  private static Component field(Component c, String label) {
    // The field is the component the label with exactly this text points to. The result is null
    // when no such label exists.
    if (c instanceof JLabel && label.equals(((JLabel)c).getText())) return ((JLabel)c).getLabelFor();
    // Depth-first in component order; the first match wins.
    for (Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0]) {
      Component found = field(child, label);
      if (found != null) return found;
    }
    return null;
  }

  private static AbstractButton button(Component c, String text) {
    if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) return (AbstractButton)c;
    for (Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0]) {
      AbstractButton found = button(child, text);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * The first component of the type, depth-first, including c itself.
   */
  private static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) return type.cast(c);
    for (Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0]) {
      T found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }
}
