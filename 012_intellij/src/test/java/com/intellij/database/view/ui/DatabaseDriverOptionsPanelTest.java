package com.intellij.database.view.ui;

import backend.start.Start;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The driver's page of the registered "Data Sources" settings: its options tab shows the driver's options, and the
 * changed ones are applied to the driver.
 */
class DatabaseDriverOptionsPanelTest {
  @TempDir Path dir;

  @Test
  void optionsChangedOnThePageAreAppliedToTheDriver() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    DatabaseDriverImpl driver = (DatabaseDriverImpl)DatabaseDriverManager.getInstance().getDriver("postgresql");
    // The driver comes from the application-wide manager, so this copy is what the finally block
    // restores the changed options from; otherwise the changes would stay for later tests.
    DatabaseDriverImpl saved = driver.copy(driver.getName(), true);
    try {
      // The page's Swing components are created and used on the event dispatch thread. A failed
      // assertion inside reaches the test wrapped by invokeAndWait.
      SwingUtilities.invokeAndWait(() -> {
        Configurable page = findPage(project, "driver.postgresql");
        Component component = page.createComponent();
        // reset loads the driver's current options into the page, so it is unmodified until the
        // edits below.
        page.reset();
        assertEquals(DBIntrospectionOptions.SourceLoading.USER_SOURCES, ((JComboBox<?>)field(component, "Load sources for:")).getSelectedItem());
        assertFalse(page.isModified());

        ((JComboBox<?>)field(component, "Load sources for:")).setSelectedItem(DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES);
        ((EditorTextField)field(component, "Startup script:")).setText("set search_path to app");
        // The assertions after apply expect auto-commit off once this button is clicked.
        button(component, "Transaction control: Auto").doClick();
        assertTrue(page.isModified());
        try {
          page.apply();
        }
        catch (Exception e) {
          // The lambda is a Runnable and cannot throw apply's checked exception, so it is rethrown
          // unchecked.
          throw new AssertionError(e);
        }
      });
      assertEquals(DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES, driver.getOption(DatabaseDriver.OPTION_SOURCE_LOADING));
      assertEquals("set search_path to app", driver.getInitScript());
      assertFalse(driver.getOption(DatabaseDriver.OPTION_AUTO_COMMIT));
    }
    finally {
      // Only the three options this page changed are put back.
      driver.setOption(DatabaseDriver.OPTION_SOURCE_LOADING, saved.getOption(DatabaseDriver.OPTION_SOURCE_LOADING));
      driver.setOption(DatabaseDriver.OPTION_AUTO_COMMIT, saved.getOption(DatabaseDriver.OPTION_AUTO_COMMIT));
      driver.setInitScript(saved.getInitScript());
    }
  }

  /** The child page of the registered "Data Sources" settings, as the settings dialog finds it. */
  private static Configurable findPage(Project project, String id) {
    // Walks the project configurables the way the settings dialog does and takes children only
    // from the "database.dataSources" composite.
    ExtensionPointName<ConfigurableEP> name = ExtensionPointName.create("com.intellij.projectConfigurable");
    for (ConfigurableEP ep : name.getExtensionList()) {
      if (!"database.dataSources".equals(ep.id)) continue;
      for (Configurable child : ((Configurable.Composite)ep.createConfigurable(project)).getConfigurables()) {
        if (child instanceof SearchableConfigurable && id.equals(((SearchableConfigurable)child).getId())) return child;
      }
    }
    // fail always throws; its generic return type only lets this line compile.
    return fail("no page " + id);
  }

  private static Component field(Component c, String label) {
    // A field is reached through its label's labelFor; a null there lets the search go on in other
    // branches.
    if (c instanceof JLabel && label.equals(((JLabel)c).getText())) return ((JLabel)c).getLabelFor();
    // Non-containers get an empty array, so leaves end the recursion.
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
}
