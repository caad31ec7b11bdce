package com.intellij.database.view.ui;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.components.JBTabbedPane;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

/**
 * The settings page of one database driver: its options tab edits a temporary copy, applied to the driver.
 */
public class DatabaseDriverConfigurable implements SearchableConfigurable {
  private final DatabaseDriverImpl myDriver;
  private final Project myProject;
  private DatabaseDriverOptionsPanel myOptionsPanel;
  private JBTabbedPane myTabs;

  public DatabaseDriverConfigurable(@NotNull DatabaseDriverImpl driver, @NotNull Project project) {
    myDriver = driver;
    myProject = project;
  }

  @NotNull
  public DatabaseDriverImpl getDriver() {
    return myDriver;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /** The driver as the page's fields have it now. */
  @NotNull
  public DatabaseDriverImpl getTempDriver() {
    // A new copy on each call. Before the component exists it equals the driver, because nothing
    // is saved into it.
    DatabaseDriverImpl temp = myDriver.copy(myDriver.getName(), myDriver.isPredefined());
    if (myOptionsPanel != null) myOptionsPanel.saveData(temp);
    return temp;
  }

  @NotNull
  @Override
  public String getId() {
    // For example, driver id "pg" gives "driver.pg".
    return "driver." + myDriver.getId();
  }

  @Override
  public String getDisplayName() {
    return myDriver.getName();
  }

  @Override
  public JComponent createComponent() {
    // Built once; later calls return the same tabs.
    if (myTabs == null) {
      myOptionsPanel = new DatabaseDriverOptionsPanel(this);
      myTabs = new JBTabbedPane(JTabbedPane.TOP);
      myTabs.addTab("Options", myOptionsPanel.getComponent());
      myOptionsPanel.reset(myDriver);
    }
    return myTabs;
  }

  @Override
  public boolean isModified() {
    // A page never shown has no changes.
    if (myOptionsPanel == null) return false;
    DatabaseDriverImpl temp = getTempDriver();
    // Only these properties count as changes. Anything else saveData writes leaves the page
    // unmodified.
    return !Comparing.equal(temp.getSqlDialect(), myDriver.getSqlDialect()) ||
           !Comparing.equal(temp.getCodeStyleName(), myDriver.getCodeStyleName()) ||
           !Comparing.equal(temp.getInitScript(), myDriver.getInitScript()) ||
           !Comparing.equal(temp.getKeepAliveQuery(), myDriver.getKeepAliveQuery()) ||
           !Comparing.equal(temp.getIcon(0), myDriver.getIcon(0)) ||
           optionModified(temp, DatabaseDriver.OPTION_AUTO_COMMIT) ||
           optionModified(temp, DatabaseDriver.OPTION_AUTO_SYNC) ||
           optionModified(temp, DatabaseDriver.OPTION_FORMAT_SOURCES_ON_SYNC) ||
           optionModified(temp, DatabaseDriver.OPTION_SEND_APP_INFO) ||
           optionModified(temp, DatabaseDriver.OPTION_SOURCE_LOADING) ||
           optionModified(temp, DatabaseDriver.OPTION_SCHEMA_CONTROL);
  }

  private <T> boolean optionModified(@NotNull DatabaseDriverImpl temp, @NotNull DatabaseDriver.Option<T> option) {
    return !Comparing.equal(temp.getOption(option), myDriver.getOption(option));
  }

  @Override
  public void apply() throws ConfigurationException {
    // Writes the fields straight into the driver; there is no copy to swap in.
    if (myOptionsPanel != null) myOptionsPanel.saveData(myDriver);
  }

  @Override
  public void reset() {
    // A page never shown has nothing to reset.
    if (myOptionsPanel != null) myOptionsPanel.reset(myDriver);
  }
}
