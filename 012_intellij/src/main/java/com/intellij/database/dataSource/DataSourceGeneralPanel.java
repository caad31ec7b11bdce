package com.intellij.database.dataSource;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.run.actions.TransactionAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "General" tab of a data source page: the driver, the URL, the user and password, and the test of the connection.
 */
public class DataSourceGeneralPanel {
  private final DataSourceConfigurable myConfigurable;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final JBLabel myDriverLink = new JBLabel();
  private final UrlEditor myUrlEditor;
  private final UrlEditorModel myUrlEditorModel = new UrlEditorModel();
  private DatabaseDriver myDriver;
  /**
   * The password as of the last reset with credentials, or the last apply; starts empty.
   * isPasswordChanged compares against it.
   */
  private String myResetPassword = "";

  public DataSourceGeneralPanel(@NotNull DataSourceConfigurable configurable) {
    myConfigurable = configurable;
    myUrlEditor = new UrlEditor(configurable);
    JPanel content = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    JPanel driverRow = new JPanel(new GridLayout(0, 2));
    JBLabel driverLabel = new JBLabel("Driver:");
    driverLabel.setLabelFor(myDriverLink);
    driverRow.add(driverLabel);
    driverRow.add(myDriverLink);
    content.add(driverRow);
    content.add(myUrlEditor.getComponent());
    myPanel.add(content, BorderLayout.NORTH);
  }

  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  @NotNull
  public UrlEditor getUrlEditor() {
    return myUrlEditor;
  }

  @NotNull
  public UrlEditorModel getUrlEditorModel() {
    return myUrlEditorModel;
  }

  @NotNull
  public String getUserName() {
    return myUrlEditor.getAuthPanel().getUserName();
  }

  @NotNull
  public String getPassword() {
    return myUrlEditor.getAuthPanel().getPassword();
  }

  /** The password is never shown in clear text here: nothing to hide. */
  public void hidePassword() {
  }

  public boolean isPasswordChanged() {
    return !Comparing.equal(myResetPassword, getPassword());
  }

  /** The user changed a field: the name made from the parameters follows them. */
  public void onActivity() {
    generateNameFromParameters();
  }

  public void onApply() {
    // The current password becomes the baseline, so isPasswordChanged is false until it is edited
    // again.
    myResetPassword = getPassword();
  }

  public void requestUrlFocus() {
    // Reaches UrlEditor's private field directly, which Java allows because the class is nested
    // here.
    myUrlEditor.myUrlField.requestFocusInWindow();
  }

  /** The driver chosen for the data source (none: the one the URL says). */
  @Nullable
  public DatabaseDriver getDriver() {
    return myDriver;
  }

  public void setDriver(@Nullable DatabaseDriver driver) {
    myDriver = driver;
    updateDriverLink();
  }

  /** The chosen driver, else the first driver one of whose URL templates takes the URL. */
  @Nullable
  public DatabaseDriver getActualDriver() {
    // A chosen driver wins even when the URL would fit another one.
    if (myDriver != null) return myDriver;
    String url = myUrlEditor.getUrl();
    // No driver is guessed from a blank URL.
    if (StringUtil.isEmptyOrSpaces(url)) return null;
    // Drivers are tried in the manager's order; the first one with a parser that accepts the URL
    // is taken.
    for (DatabaseDriver driver : DatabaseDriverManager.getInstance().getDrivers()) {
      if (JdbcUrlParserUtil.select(driver.getJDBCUrlParsers(), url) != null) return driver;
    }
    return null;
  }

  public void updateDriverLink() {
    DatabaseDriver driver = getActualDriver();
    myDriverLink.setText(driver == null ? "(none)" : driver.getName());
  }

  /** Names the data source after the database's host ("DRIVER - HOST"), else after its URL. */
  public void generateNameFromParameters() {
    String url = myUrlEditor.getUrl();
    // A blank URL leaves the current name unchanged.
    if (StringUtil.isEmptyOrSpaces(url)) return;
    DatabaseDriver driver = getActualDriver();
    Pair<String, String> hostPort = driver == null ? null : JdbcUrlParserUtil.extractHostPort(driver.getJDBCUrlParsers(), url, null);
    // Example: driver "PostgreSQL" and host "db1" give "PostgreSQL - db1"; with no driver or no
    // host, the trimmed URL itself becomes the name.
    String name = driver == null || hostPort == null || StringUtil.isEmpty(hostPort.first) ? url : driver.getName() + " - " + hostPort.first;
    myConfigurable.setGeneratedName(name);
  }

  /** Fills the fields from the data source; without resetCredentials the password typed stays. */
  public void reset(@NotNull LocalDataSource dataSource, boolean resetCredentials) {
    // Set directly rather than through setDriver; the link is updated once at the end.
    myDriver = dataSource.getDatabaseDriver();
    myUrlEditor.setUrl(dataSource.getUrl(), false);
    if (resetCredentials) {
      myUrlEditor.getAuthPanel().reset(dataSource, false);
      // The baseline is taken after the auth panel has filled the field, so the password does not
      // count as changed right after a reset.
      myResetPassword = getPassword();
    }
    else {
      // Only the user is refreshed; the typed password and its baseline stay.
      myUrlEditor.getAuthPanel().setUser(StringUtil.notNullize(dataSource.getUsername()));
    }
    updateDriverLink();
  }

  /** Saves the driver, URL and user to the data source (and the password to the editor's credentials when asked). */
  public void saveSettings(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual) {
    DatabaseDriver driver = getActualDriver();
    // The driver is replaced only when one is found and it is a different instance; otherwise the
    // data source keeps its own.
    if (driver != null && driver != dataSource.getDatabaseDriver()) dataSource.setDatabaseDriver(driver);
    // An empty URL is stored as null.
    dataSource.setUrl(StringUtil.nullize(myUrlEditor.getUrl()));
    dataSource.setUsername(getUserName());
    // The password goes to the editor's credentials, not to the data source, and only with
    // copyCredentials.
    if (copyCredentials) myConfigurable.getSecretService().setPassword(dataSource, new OneTimeString(getPassword()));
  }

  /** The URL field with the user and password and the test of the connection below. */
  public static class UrlEditor {
    private final JPanel myPanel = new JPanel();
    private final JBTextField myUrlField = new JBTextField();
    private final DatabaseAuthPanel myAuthPanel;
    private final DataSourceTestConnectionPanel myTestConnectionPanel;

    UrlEditor(@NotNull DataSourceConfigurable configurable) {
      myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
      JPanel urlRow = new JPanel(new GridLayout(0, 2));
      JBLabel urlLabel = new JBLabel("URL:");
      urlLabel.setLabelFor(myUrlField);
      urlRow.add(urlLabel);
      urlRow.add(myUrlField);
      // Needs the configurable's credentials, so the controller must be set before this editor is
      // made.
      myAuthPanel = new DatabaseAuthPanel(configurable.getDataSource(), configurable.getSecretService(), false);
      myTestConnectionPanel = new DataSourceTestConnectionPanel(configurable);
      myPanel.add(urlRow);
      myPanel.add(myAuthPanel.getComponent());
      myPanel.add(myTestConnectionPanel.getComponent());
    }

    @NotNull
    public JComponent getComponent() {
      return myPanel;
    }

    @NotNull
    public DatabaseAuthPanel getAuthPanel() {
      return myAuthPanel;
    }

    @NotNull
    public DataSourceTestConnectionPanel getTestConnectionPanel() {
      return myTestConnectionPanel;
    }

    @NotNull
    public String getUrl() {
      // Trimmed, so surrounding spaces never reach the driver match or the stored URL.
      return myUrlField.getText().trim();
    }

    public void setUrl(@Nullable String url, boolean notify) {
      myUrlField.setText(StringUtil.notNullize(url));
    }
  }

  /** What the URL field's text says. */
  public class UrlEditorModel {
    /** The actual driver's URL template that takes the URL. */
    @Nullable
    public StatelessJdbcUrlParser getMeaningfulParser() {
      DatabaseDriver driver = getActualDriver();
      // Null when there is no driver, or when a chosen driver has no parser that takes the URL.
      return driver == null ? null : JdbcUrlParserUtil.select(driver.getJDBCUrlParsers(), myUrlEditor.getUrl());
    }
  }

  /** Auto-commit on or off, and the transactions' isolation level. */
  public static class MyTxIsolationSelector {
    /**
     * Starts in auto-commit mode with the default isolation level.
     */
    private boolean myAuto = true;
    private TransactionAction.TxIsolation myIsolation = TransactionAction.TxIsolation.DEFAULT;

    public boolean isAuto() {
      return myAuto;
    }

    @NotNull
    public TransactionAction.TxIsolation getIsolation() {
      return myIsolation;
    }

    public void toggle(@Nullable Object source, boolean auto) {
      myAuto = auto;
    }

    public void select(@NotNull TransactionAction.TxIsolation isolation, @Nullable Object source) {
      myIsolation = isolation;
    }
  }

  /** Shows the selector's transaction mode; performing it switches auto-commit. */
  public static class DataSourceTxModeAction extends AnAction {
    private final MyTxIsolationSelector mySelector;
    private final Dbms myDbms;

    public DataSourceTxModeAction(@NotNull MyTxIsolationSelector selector, @NotNull Dbms dbms) {
      // The first text reflects the selector at creation; update keeps it current afterwards.
      super(text(selector));
      mySelector = selector;
      myDbms = dbms;
    }

    private static String text(MyTxIsolationSelector selector) {
      return "Transaction control: " + (selector.isAuto() ? "Auto" : "Manual");
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setText(text(mySelector));
      // Disabled for a DBMS whose transactions TransactionAction does not support.
      e.getPresentation().setEnabled(TransactionAction.isTransactionsSupported(myDbms));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Flips auto-commit only; the isolation level is kept.
      mySelector.toggle(this, !mySelector.isAuto());
    }
  }
}
