/*
 * Edits one local data source in a tabbed settings panel and writes the panels' values back into
 * data-source objects. A working copy, myTempDataSource, is re-saved from the panels whenever the
 * controller's modification count moves, and isModified compares it against the stored
 * myDataSource. A connection test saves the panels into a fresh copy, connects in the background,
 * optionally times a keep-alive query, and reports the result on the event thread. apply() also
 * saves into a fresh copy and compares it with the stored source to decide whether to move
 * storage, close connections or resynchronize. Only then does it write into myDataSource and
 * notify the manager; the panels are built in createCenterPanel, which must run before saving,
 * resetting or testing.
 */
package com.intellij.database.dataSource;

import com.intellij.CommonBundle;
import com.intellij.credentialStore.Credentials;
import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.DatabaseMessages;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.KeepAliveActionDescriptor;
import com.intellij.database.dataSource.connection.statements.BarrenStatement;
import com.intellij.database.dataSource.connection.statements.Configuration;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.dataSource.validation.DatabaseDriverValidator;
import com.intellij.database.dataSource.validation.NamedProgressive;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.view.ui.AdvancedPropertiesPanel;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringHash;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.util.Function;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.CompletionStage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceConfigurable extends AbstractDataSourceConfigurable<LocalDataSourceManager, LocalDataSource> {

  /**
   * Stored in the controller's user data once the user answers Yes for All in apply(). While it is
   * set, later applies through the same controller close active connections without asking. It is
   * cleared when a scheduled release runs.
   */
  private static final Key<Boolean> RESET_CONNECTION_YES_FOR_ALL_KEY = Key.create("RESET_CONNECTION_YES_FOR_ALL_KEY");
  public static final Key<Function<LocalDataSource, Collection<DatabaseDriver>>> DRIVER_VARIANTS_PROVIDER = Key.create("DRIVER_VARIANTS_PROVIDER");

  private final JPanel myPanel = new JPanel(new BorderLayout(0, 5));
  private JBTabbedPane myTabbedPane;
  /**
   * Working copy made in the constructor with copy(true); getTempDataSource refreshes it lazily
   * and onUserActivity refreshes its general settings.
   */
  private final LocalDataSource myTempDataSource;
  /**
   * Controller modification count at the last refresh of the working copy; it starts at 0, so the
   * first call refreshes only if the count is no longer 0.
   */
  private long myLastSaveStamp;
  private DatabaseNameComponent myNameComponent;
  private DataSourceGeneralPanel myGeneralPanel;
  private DataSourceSchemasPanel mySchemasPanel;
  private DataSourceOptionsPanel myOptionsPanel;

  private DataSourceSshSslPanel mySshSslPanel;
  private AdvancedPropertiesPanel myAdvancedPanel;
  /**
   * Written into every data source on save; set from the source by reset and by setGlobal.
   */
  private boolean myGlobal;
  private final MyTestAction myTestAction = createTestAction();

  public DataSourceConfigurable(LocalDataSourceManager manager, LocalDataSource dataSource, Project project) {
    super(manager, dataSource, project);
    myTempDataSource = dataSource.copy(true);
  }

  // Key describing the connection settings; the password enters it only as a hash
  Object createKey(@NotNull LocalDataSource dataSource) {
    // Classpath roots are joined with ';' so a change to any driver file changes the key.
    StringBuilder cpString = new StringBuilder();
    for (SimpleClasspathElement cpe : dataSource.getClasspathElements()) {
      cpString.append(cpe.getClassesRootUrls()).append(";");
    }
    Credentials credentials;
    // For the working copy the credentials are read from the General panel as currently typed; any
    // other source reads them from the secret service.
    if (dataSource == myTempDataSource) {
      credentials = new Credentials(myGeneralPanel.getUserName(), myGeneralPanel.getPassword());
    }
    else {
      credentials = getSecretService().getCredentials(dataSource);
    }
    // A null credentials object or null parts become empty strings, so a missing login and an
    // empty one give the same key text.
    String cre = StringUtil.notNullize(credentials == null ? null : credentials.getUserName()) + "@" +
                 StringHash.calc(StringUtil.notNullize(credentials == null ? null : credentials.getPasswordAsString()));
    // A difference in any of user, password hash, driver class, URL, classpath or VM options gives
    // a different key string.
    return "auth:" + cre + ";driver:" + dataSource.getDriverClass() + "; url:" + dataSource.getUrl() + "; cp:" + cpString + "; vm-options: " + dataSource.getVmOptions();
  }

  @Nullable
  String getUserName() {
    return myGeneralPanel.getUserName();
  }


  /**
   * Copies database info into the edited source only when both sources have the same connection
   * key, so info gathered under another URL, user or driver is not attached to it.
   */
  void updateDatabaseInfo(@NotNull LocalDataSource source) {
    if (Comparing.equal(createKey(source), createKey(myDataSource))) {
      myDataSource.copyDatabaseInfo(source);
    }
  }

  /**
   * Re-saves the panels into the working copy only when the controller's modification count has
   * changed since the last save, so repeated calls without edits do no work; credentials are not
   * copied.
   */
  @NotNull
  @Override
  public LocalDataSource getTempDataSource() {
    long curStamp = myController.getModificationTracker().getModificationCount();
    if (curStamp != myLastSaveStamp) {
      myLastSaveStamp = curStamp;
      saveData(myTempDataSource, false, true);
    }
    return myTempDataSource;
  }

  /**
   * Overlays every panel's values, credentials included, on a fresh copy of the stored source, so
   * a test uses what is on screen without touching myDataSource or the working copy.
   */
  @NotNull
  public LocalDataSource getTempDataSourceForConnection() {
    LocalDataSource ds = myDataSource.copy(true);
    saveData(ds, true, true);

    return ds;
  }

  /**
   * Returns null when no test is started (incomplete configuration or empty URL). Otherwise the
   * stage completes after the result has been shown on the event thread.
   */
  @Nullable
  public CompletionStage<?> testConnection(boolean checkConfiguration) {
    setConnectionStatus(null);

    LocalDataSource tempDataSource = getTempDataSourceForConnection();

    // handleIncompleteConfiguration returns false on every path, so an unconnectable source always
    // stops the test here; after a successful driver download it queues a new checked test itself.
    if (checkConfiguration && !DbImplUtil.canConnectTo(tempDataSource)) {
      if (!handleIncompleteConfiguration(tempDataSource)) {
        return null;
      }
    }

    // Checked again because the configuration check above is skipped when checkConfiguration is
    // false.
    if (StringUtil.isEmptyOrSpaces(tempDataSource.getUrl())) {
      Messages.showErrorDialog(DatabaseMessages.message("message.text.specify.database.url"), "Connect to Database...");
      myGeneralPanel.requestUrlFocus();
      return null;
    }

    hidePasswords();

    // Snapshot from before connecting. If the attempt changes the copy's configuration, user or
    // password storage, the panels are reset from the copy afterwards, keeping the typed
    // credentials.
    LocalDataSource prevDs = tempDataSource.copy(true);
    ErrorHandler handler = new ErrorHandler();
    // The connection is built and opened on the pool executor under a background progress
    // indicator, with errors collected in handler. The stage yields the ping time in milliseconds,
    // or -1.
    CompletionStage<Long> testResult = AsyncUtil.runTask(() -> AsyncUtil.supplyAsync(() ->
      DatabaseConnectionManager.getInstance().build(getProject(), tempDataSource)
        .setCredintialsStore(getSecretService())
        .async(connection -> pingDatabase(handler, connection), handler)
      , AsyncUtil.POOL_EXECUTOR
    ), AsyncUtil.createBackgroundIndicator(getProject(), "Test Connection"));
    // Disables the test action until the completion handler below runs, so tests cannot overlap.
    myTestAction.setBusy(true);
    // Runs on the EDT executor because it updates Swing panels.
    return testResult.whenCompleteAsync((r, e) -> {
      myTestAction.setBusy(false);
      AsyncUtil.addUnhandledError(handler, e, tempDataSource.getName(), tempDataSource.getDbms());

      if (!prevDs.equalConfiguration(tempDataSource) ||
          !Comparing.equal(prevDs.getUsername(), tempDataSource.getUsername()) ||
          !Comparing.equal(prevDs.getPasswordStorage(), tempDataSource.getPasswordStorage())) {
        reset(tempDataSource, false);
      }

      // A cancelled test with no collected errors leaves the status empty, as it was cleared at
      // the start.
      if (AsyncUtil.isCancellation(e) && !handler.hasErrors()) {
        return;
      }

      boolean failed = handler.hasErrors();
      String summary = handler.getSummary();

      // Database info learned while connecting is copied into myDataSource only if the connection
      // key still matches.
      updateDatabaseInfo(tempDataSource);
      if (!failed) {
        summary = DataSourceUiUtil.formatDataSourceInfoString(tempDataSource);

        // r is -1 when there is no keep-alive query or it failed; for example, r = 1500 appends a
        // Ping line with the formatted duration.
        if (r != -1) {
          summary += "\nPing: " + StringUtil.formatDuration(r);
        }
      }

      setConnectionStatus(new DataSourceTestConnectionPanel.Status(failed, summary));
    }, AsyncUtil.EDT_EXECUTOR);
  }

  /**
   * Times one execution of the keep-alive query in wall-clock milliseconds. Returns -1 when there
   * is no query or it throws SQLException; in that case the error is recorded in handler, so the
   * test counts as failed.
   */
  private long pingDatabase(ErrorHandler handler, @NotNull DatabaseConnection connection) {
    String query = KeepAliveActionDescriptor.getKeepAliveQuery(getProject(), connection.getConnectionPoint().getDataSource());
    if (query == null) return -1;
    BarrenStatement<String> stmt = SmartStatements.poweredBy(connection).simple(Configuration.sourced(SmartStatements.Source.SYSTEM)).barren();
    long start = System.currentTimeMillis();
    try {
      stmt.execute(query);
    } catch (SQLException e) {
      handler.addError("Keep alive query failed", e);
      return -1;
    }
    return System.currentTimeMillis() - start;
  }

  private void hidePasswords() {
    myGeneralPanel.hidePassword();
    mySshSslPanel.getSshPanel().hidePasswords();
  }

  /**
   * Explains why the source cannot connect and offers a remedy. An empty URL only shows an error.
   * Missing driver files with no artifact offer to open the driver settings. Otherwise it offers
   * to download the files or switch to the latest driver.
   */
  private boolean handleIncompleteConfiguration(LocalDataSource source) {
    if (StringUtil.isEmptyOrSpaces(source.getUrl())) {
      Messages.showDialog(
        getProject(),
        "No database URL provided",
        "Incomplete Configuration",
        new String[]{Messages.OK_BUTTON},
        0,
        Messages.getErrorIcon()
      );
      return false;
    }
    if (!DbImplUtil.hasDriverFiles(source)) {
      DatabaseDriver driver = source.getDatabaseDriver();
      DatabaseDriver.ArtifactRef artifact = driver == null ? null : driver.getArtifact();
      if (artifact == null) {
        int res = Messages.showYesNoDialog(
          getProject(),
          "No driver files provided",
          "Incomplete Configuration",
          "Configure Driver",
          "Cancel",
          Messages.getErrorIcon()
        );
        // driver can be null here; in that case Yes does nothing.
        if (driver != null && res == Messages.YES) {
          myController.navigateTo(driver, true);
        }
        return false;
      }

      // True when the artifact is rolling and its latest files already match the driver's
      // classpath, so only the configuration is missing; it picks both the message and the Yes
      // label.
      boolean downloaded = artifact.isRolling() && DatabaseDriverValidator.isDriverFilesUpToDate(artifact.getName(), "latest", artifact.isRolling(), driver.getClasspathElements());
      int res = Messages.showYesNoDialog(
        getProject(),
        "Driver files are not " + (downloaded ? "configured" : "downloaded"),
        "Incomplete Configuration",
        downloaded ? "Switch to Latest Driver" : "Download Driver Files",
        "Cancel",
        Messages.getErrorIcon()
      );
      if (res == Messages.YES) {
        NamedProgressive task = DatabaseDriverValidator.createDownloaderTask(source, myController);
        new Task.Modal(getProject(), task.getName(), true) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            task.run(indicator);
          }

          @Override
          public void onSuccess() {
            // The re-test is deferred with invokeLater after the modal task succeeds; passing true
            // checks the configuration again.
            ApplicationManager.getApplication().invokeLater(() -> testConnection(true));
          }
        }.queue();
      }
      return false;
    }
    return false;
  }

  /**
   * Sets, or with null clears, the status in both places it is shown: the General tab's URL editor
   * and the SSH/SSL tab.
   */
  private void setConnectionStatus(@Nullable DataSourceTestConnectionPanel.Status status) {
    myGeneralPanel.getUrlEditor().getTestConnectionPanel().setState(status);
    mySshSslPanel.getTestConnectionPanel().setState(status);
  }

  /**
   * Builds the name component and all tab panels as fields. The tab titles matter because
   * getDefaultTabIndex matches a saved selection by title as well as by index.
   */
  protected JComponent createCenterPanel() {
    myNameComponent = new DatabaseNameComponent(this, myController, true);
    myPanel.add(myNameComponent.getComponent(), BorderLayout.NORTH);

    myTabbedPane = new JBTabbedPane(SwingConstants.TOP);
    myTabbedPane.setTabComponentInsets(null);
    myPanel.add(myTabbedPane, BorderLayout.CENTER);

    myGeneralPanel = new DataSourceGeneralPanel(this);
    mySchemasPanel = new DataSourceSchemasPanel(this);
    myOptionsPanel = new DataSourceOptionsPanel(this);

    // The Advanced and SSH/SSL panels receive the stored myDataSource at construction; the others
    // get only this configurable.
    myAdvancedPanel = new AdvancedPropertiesPanel(myProject, myDataSource.getDriverProperties(), this, myController);
    mySshSslPanel = new DataSourceSshSslPanel(myProject, myDataSource, this);

    myTabbedPane.addTab("General", myGeneralPanel.getComponent());
    myTabbedPane.addTab("Options", myOptionsPanel.getComponent());
    myTabbedPane.addTab("SSH/SSL", mySshSslPanel.getComponent());
    myTabbedPane.addTab("Schemas", mySchemasPanel.getComponent());
    myTabbedPane.addTab("Advanced", myAdvancedPanel.getComponent());
    // Selects the remembered tab and starts recording selection changes in the controller.
    initTabbedPane(myTabbedPane, myController);

    return myPanel;
  }

  @Override
  public void beforeShowNotify() {
    super.beforeShowNotify();
    // Selected again on each show, because the tab remembered in the controller may have changed
    // since the panel was built.
    myTabbedPane.setSelectedIndex(getDefaultTabIndex(myTabbedPane, myController));
  }

  /**
   * Called on edits. Pushes the global flag, name, General and Schemas values into the working
   * copy without credentials, clears any stale test result and refreshes dependent labels.
   */
  @Override
  public void onUserActivity() {
    saveGeneralSettings(myTempDataSource, false, true);
    setConnectionStatus(null);
    mySshSslPanel.getSshPanel().updateInfoLabel();
    myGeneralPanel.updateDriverLink();
    myGeneralPanel.onActivity();
  }

  /**
   * Removes scroll borders from the tab children and selects the remembered tab. On each selection
   * change it stores the title and index under SELECTED_TAB_KEY, with a null title when the index
   * is -1.
   */
  public static void initTabbedPane(@NotNull final JBTabbedPane tabbedPane, @NotNull final DatabaseConfigEditor controller) {
    UIUtil.uiChildren(tabbedPane).consumeEach(UIUtil::removeScrollBorder);
    tabbedPane.setSelectedIndex(getDefaultTabIndex(tabbedPane, controller));
    tabbedPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(@NotNull final ChangeEvent e) {
        final int index = tabbedPane.getSelectedIndex();
        controller.putUserData(DatabaseConfigEditor.SELECTED_TAB_KEY, Pair.create(index < 0 ? null : tabbedPane.getTitleAt(index), index));
      }
    });
  }

  /**
   * Uses the stored index when it is in range and still has the stored title. Otherwise it
   * searches for the title from the last tab down to tab 1, then falls back to 0. For example, a
   * stored ('Schemas', 4) on a pane where Schemas is at index 3 returns 3.
   */
  public static int getDefaultTabIndex(@NotNull final JBTabbedPane tabbedPane, @NotNull final DatabaseConfigEditor controller) {
    final Pair<String, Integer> p = controller.getUserData(DatabaseConfigEditor.SELECTED_TAB_KEY);
    if (p == null) return 0;

    if (p.second < tabbedPane.getTabCount() && p.second >= 0 && Comparing.equal(p.first, tabbedPane.getTitleAt(p.second))) {
      return p.second;
    }

    for (int i = tabbedPane.getTabCount() - 1; i > 0; i--) {
      if (Comparing.equal(p.first, tabbedPane.getTitleAt(i))) return i;
    }
    return 0;
  }

  public String getNameValue() {
    return myNameComponent.getNameValue();
  }

  public void setGeneratedName(@NotNull String name) {
    myNameComponent.setGeneratedName(name);
  }

  /**
   * Writes every panel's values into dataSource, passing copyCredentials on to the General and
   * SSH/SSL panels. Options, Advanced and SSH/SSL are skipped while still null, but the general
   * settings need their panels already built.
   */
  public void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual) {
    saveGeneralSettings(dataSource, copyCredentials, actual);
    if (myOptionsPanel != null) {
      myOptionsPanel.saveData(dataSource);
    }
    if (myAdvancedPanel != null) {
      myAdvancedPanel.saveProperties(dataSource.getDriverProperties());
      // An empty VM options field is stored as null.
      dataSource.setVmOptions(StringUtil.nullize(myAdvancedPanel.getVmOptions()));
      dataSource.setVmEnv(myAdvancedPanel.getVmEnv());
    }
    if (mySshSslPanel != null) {
      mySshSslPanel.saveData(dataSource, copyCredentials);
    }
  }

  /**
   * Writes only the global flag, the name, the general connection fields and the schema settings.
   */
  public void saveGeneralSettings(@NotNull LocalDataSource dataSource, boolean copyCredentials, boolean actual) {
    dataSource.setGlobal(myGlobal);
    myNameComponent.save(dataSource);
    myGeneralPanel.saveSettings(dataSource, copyCredentials, actual);
    mySchemasPanel.saveSettings(dataSource);
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameComponent.getPreferredFocusedComponent();
  }


  /**
   * Fixed key under which the dialog's size is remembered.
   */
  protected String getDimensionServiceKey() {
    return "com.intellij.database.dataSource.DataSourceConfigurable";
  }

  @Override
  @Nls
  public String getDisplayName() {
    return getNameValue();
  }

  @Override
  @Nullable
  public String getHelpTopic() {
    return "reference.tools.datasource.properties";
  }

  @Override
  @Nullable
  public JComponent createComponent() {
    return createCenterPanel();
  }

  /**
   * Saves into a fresh copy first, so the stored myDataSource still holds the old values. Every
   * change flag below must be computed before saveData(myDataSource, ...) overwrites it.
   */
  @Override
  public void apply() throws ConfigurationException {
    LocalDataSource tempDataSource = myDataSource.copy(true);
    saveData(tempDataSource, true, true);

    String error;
    // A missing driver class is the only error checked. The user may still save; any answer other
    // than Yes returns without applying anything.
    if (StringUtil.isEmpty(tempDataSource.getDriverClass())) {
      error = DatabaseMessages.message("error.text.database.driver.not.configured");
    }
    else {
      error = null;
    }
    if (error != null) {
      int ret = Messages.showYesNoDialog(
        DatabaseMessages.message("confirmation.text.error.occurred.save.datasource", error),
        DatabaseMessages.message("message.title.invalid.datasource"),
        Messages.getErrorIcon()
      );
      if (ret != Messages.YES) {
        return;
      }
    }

    boolean newDataSource = isNewDataSource();
    // A new source has no storage to move, so a global-flag change counts only for existing
    // sources.
    boolean isGlobalChanged = !newDataSource && tempDataSource.isGlobal() != myDataSource.isGlobal();
    boolean isUrlChanged = !Comparing.strEqual(tempDataSource.getUrl(), myDataSource.getUrl());
    DataSourceSshTunnelConfiguration prevSshConfiguration = myDataSource.getSshConfiguration();
    // Changes to credentials, the SSH tunnel or SSL both reset connections and force a resync.
    boolean isAuthChanged = !equalCredentials(tempDataSource) ||
                            !DataSourceSshTunnelConfiguration.equal(tempDataSource.getSshConfiguration(), prevSshConfiguration) ||
                            !DataSourceSslConfiguration.equal(tempDataSource.getSslCfg(), myDataSource.getSslCfg());
    // Any change to how a JDBC connection is opened marks connections for reset; a URL change
    // alone does not.
    boolean resetConnections = isAuthChanged ||
                               tempDataSource.isSingleConnection() != myDataSource.isSingleConnection() ||
                               !Comparing.equal(tempDataSource.getDriverClass(), myDataSource.getDriverClass()) ||
                               !tempDataSource.getClasspathElements().equals(myDataSource.getClasspathElements()) ||
                               !tempDataSource.getConnectionProperties().equals(myDataSource.getConnectionProperties()) ||
                               !tempDataSource.getAdditionalJdbcProperties().equals(myDataSource.getAdditionalJdbcProperties());

    // Decides whether to resync. For example, turning auto-sync on counts as a change, but turning
    // it off does not.
    boolean isSchemaChanged = newDataSource ||
                              isAuthChanged ||
                              isUrlChanged ||
                              tempDataSource.isAutoSynchronize() && !myDataSource.isAutoSynchronize() ||
                              !equalCredentials(tempDataSource) ||
                              !Comparing.equal(myTempDataSource.getIntrospectionScope(), myDataSource.getIntrospectionScope()) ||
                              !Comparing.strEqual(tempDataSource.getObjectPattern(), myDataSource.getObjectPattern());
    // Writes into the stored source with actual=false. Secrets are then copied separately from the
    // controller's secret service into the global credential store.
    saveData(myDataSource, true, false);
    applyCredentials(tempDataSource);
    myGeneralPanel.onApply();
    mySshSslPanel.onApply();
    myNameComponent.apply(myDataSource);
    updateDatabaseInfo(tempDataSource);

    // Storage moves after the changes are applied. The project and null arguments swap places
    // depending on the new global flag; an IOException becomes an error notification.
    if (isGlobalChanged) {
      myController.onChangesApplied(indicator -> {
        try {
          indicator.setText("Moving storage of " + myDataSource.getName());
          if (myDataSource.isGlobal()) {
            DbSrcUtils.moveStorage(myDataSource, getProject(), null);
          }
          else {
            DbSrcUtils.moveStorage(myDataSource, null, getProject());
          }
        }
        catch (IOException e) {
          DbUIUtil.createNotification(myDataSource, "Failed to move storage: " + e.getMessage(), NotificationType.ERROR)
            .notify(myProject);
        }
      });
    }

    JdbcDriverManager manager = JdbcDriverManager.getDriverManager(myProject);
    // Asks only when the source has active configurations, and skips the dialog while the
    // controller holds the Yes for All flag.
    if (resetConnections && !manager.getActiveConfigurations(myDataSource).isEmpty()) {
      int answer = Boolean.TRUE.equals(myController.getUserData(RESET_CONNECTION_YES_FOR_ALL_KEY)) ?
                   Messages.YES :
                   Messages.showYesNoCancelDialog(
                     myPanel,
                     "Confirm closing all existing connections to '" + myDataSource.getName() + "'",
                     "Apply Changes",
                     CommonBundle.getYesButtonText(),
                     CommonBundle.getNoButtonText(),
                     CommonBundle.getYesForAllButtonText(),
                     Messages.getQuestionIcon()
                   );
      // the third button is "Yes for All"
      boolean yesForAll = answer == 2;
      // Remembering the answer lets later applies through the same controller skip the prompt.
      if (yesForAll) {
        myController.putUserData(RESET_CONNECTION_YES_FOR_ALL_KEY, true);
      }
      // No or Cancel keeps existing connections open, but the settings are still applied.
      if (answer == Messages.YES || yesForAll) {
        myController.onChangesApplied(indicator -> {
          myController.putUserData(RESET_CONNECTION_YES_FOR_ALL_KEY, null);
          manager.releaseDriver(myDataSource, null);
        });
      }
    }

    if (isUrlChanged) {
      // Clears the detected DBMS, since it was detected under the old URL.
      myDataSource.getInfo().dbms = null;
    }

    // The resync is queued after the changes are applied, and only when the source can be
    // connected to.
    if (isSchemaChanged && DbImplUtil.canConnectTo(myDataSource)) {
      myController
        .onChangesApplied(indicator -> DataSourceUiUtil.performAutoSyncTask(LoaderContext.loadAll(myProject, myDataSource), true));
    }

    // New sources are registered with the manager; existing ones fire an update event.
    if (newDataSource) {
      myManager.addDataSource(myDataSource);
    }
    else {
      myManager.fireDataSourceUpdated(myDataSource);
    }
  }

  /**
   * Copies the password, SSH password and SSH passphrase of the fresh copy from the controller's
   * secret service into the global DatabaseCredentials, stored under myDataSource.
   */
  private void applyCredentials(LocalDataSource tempDataSource) {
    DatabaseCredentials dc = DatabaseCredentials.getInstance();
    DatabaseCredentials local = myController.getSecretService();
    dc.setPassword(myDataSource, local.getPassword(tempDataSource));
    dc.setSshPassword(myDataSource, local.getSshPassword(tempDataSource));
    dc.setSshPassphrase(myDataSource, local.getSshPassphrase(tempDataSource));
  }

  /**
   * Reloads only the General panel (keeping typed credentials) and the Schemas panel from the
   * working copy, inside one bulk update.
   */
  public void resetFromTemp() {
    ((SettingsEditor)myController).bulkUpdate(() -> {
      myGeneralPanel.reset(myTempDataSource, false);
      mySchemasPanel.reset(myTempDataSource);
    });
  }

  /**
   * Resets from the target without overwriting the credential fields, inside one bulk update.
   */
  @Override
  public void init() {
    ((SettingsEditor)myController).bulkUpdate(() -> reset((LocalDataSource)getTarget(), false));
  }

  @Override
  protected void reset(@NotNull LocalDataSource o) {
    reset(o, true);
  }

  /**
   * With resetCredentials false, the password fields keep what the user typed. The name component
   * gets a callback that generates a name from the General panel's parameters.
   */
  private void reset(@NotNull LocalDataSource o, boolean resetCredentials) {
    setGlobal(o.isGlobal());
    myGeneralPanel.reset(o, resetCredentials);

    myAdvancedPanel.setVmOptions(o.getVmOptions());
    myAdvancedPanel.setVmEnv(o.getVmEnv());

    myNameComponent.reset(o, () -> myGeneralPanel.generateNameFromParameters());
    mySshSslPanel.reset(o, resetCredentials);
    myOptionsPanel.reset(o);
    mySchemasPanel.reset(o);
  }

  /**
   * A new source always counts as modified. Otherwise the refreshed working copy is compared with
   * the stored source, and password fields are checked through the panels' changed flags.
   */
  @Override
  public boolean isModified() {
    if (isNewDataSource()) {
      return true;
    }

    LocalDataSource tempDataSource = getTempDataSource();
    if (!StringUtil.equals(tempDataSource.getName(), myDataSource.getName())) {
      return true;
    }

    if (tempDataSource.getPasswordStorage() != myDataSource.getPasswordStorage()) {
      return true;
    }

    if (myGeneralPanel.isPasswordChanged() || !Comparing.equal(tempDataSource.getUsername(), myDataSource.getUsername())) {
      return true;
    }

    if (mySshSslPanel.getSshPanel().isPasswordChanged() || mySshSslPanel.getSshPanel().isPassphraseChanged()) {
      return true;
    }

    if (!tempDataSource.equalConfiguration(myDataSource)) {
      return true;
    }
    if (myNameComponent.isModified()) {
      return true;
    }
    return false;
  }

  /**
   * When both sources require auth, storage mode and user must match. Each secret is compared only
   * if its field was edited: d1's comes from the controller's secret service, the stored one's
   * from the global store. When either source needs no auth, they are equal only if neither does.
   */
  private boolean equalCredentials(LocalDataSource d1) {
    LocalDataSource d2 = myDataSource;
    if (d1.isAuthRequired() && d2.isAuthRequired()) {
      if (d1.getPasswordStorage() != d2.getPasswordStorage()) {
        return false;
      }
      if (!Comparing.equal(d1.getUsername(), d2.getUsername())) {
        return false;
      }
      DatabaseCredentials cre1 = getSecretService();
      DatabaseCredentials cre2 = DatabaseCredentials.getInstance();
      if (myGeneralPanel.isPasswordChanged()) {

        Credentials c1 = cre1.getCredentials(d1);
        Credentials c2 = cre2.getCredentials(d2);
        if (!Comparing.equal(c1, c2)) {
          return false;
        }
      }
      if (mySshSslPanel.getSshPanel().isPasswordChanged()) {
        OneTimeString ssh1 = cre1.getSshPassword(d1);
        OneTimeString ssh2 = cre2.getSshPassword(d2);
        if (!Comparing.equal(ssh1, ssh2)) {
          return false;
        }
      }

      if (mySshSslPanel.getSshPanel().isPassphraseChanged()) {
        OneTimeString ssh1 = cre1.getSshPassphrase(d1);
        OneTimeString ssh2 = cre2.getSshPassphrase(d2);
        if (!Comparing.equal(ssh1, ssh2)) {
          return false;
        }
      }
    }
    else {
      return !d1.isAuthRequired() && !d2.isAuthRequired();
    }
    return true;
  }

  /**
   * Runs on the EDT; a null message also yields a null title.
   */
  public void showErrorNotification(String message, @NotNull Object id) {
    UIUtil.invokeLaterIfNeeded(
      () -> myController.showErrorNotification(this, id, message == null ? null : "Error", message)
    );
  }

  /**
   * Advanced properties migrate only when the General panel's effective driver changes by
   * reference, which can differ from the driver passed in.
   */
  public void setDriver(@Nullable DatabaseDriver driver) {
    DatabaseDriver prevActualDriver = myGeneralPanel.getActualDriver();

    myGeneralPanel.setDriver(driver);

    DatabaseDriver newActualDriver = myGeneralPanel.getActualDriver();
    if (prevActualDriver != newActualDriver) {
      myAdvancedPanel.migrateDriver(prevActualDriver, newActualDriver);
    }
  }

  public void setGlobal(boolean global) {
    myGlobal = global;
  }

  public boolean isGlobal() {
    return myGlobal;
  }

  /**
   * Test Connection action; it stays disabled while a test runs, in addition to its normal enabled
   * state.
   */
  private class MyTestAction extends AbstractAction {

    private boolean myBusy;

    MyTestAction() {
      super(DatabaseMessages.message("button.test.connection"));
    }

    @Override
    public void actionPerformed(@NotNull final ActionEvent e) {
      testConnection(true);
    }

    /**
     * Fires an enabled change with the before and after values, so bound buttons refresh even
     * though setEnabled is never called.
     */
    public void setBusy(boolean busy) {
      boolean o = isEnabled();
      myBusy = busy;
      boolean n = isEnabled();
      firePropertyChange("enabled", o, n);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && !myBusy;
    }
  }

  @NotNull
  private MyTestAction createTestAction() {
    return new MyTestAction();
  }

  public Action getTestAction() {
    return myTestAction;
  }

  /**
   * Applies the General panel's current driver again through setDriver, which migrates advanced
   * properties if the effective driver has changed.
   */
  public void actualizeDriver() {
    setDriver(getDriver());
  }

  @Nullable
  DatabaseDriver getDriver() {
    return myGeneralPanel.getDriver();
  }

  @Nullable
  public StatelessJdbcUrlParser getActiveParser() {
    return myGeneralPanel.getUrlEditorModel().getMeaningfulParser();
  }

  public void setSourceLoading(@NotNull DBIntrospectionOptions.SourceLoading mode) {
    if (myOptionsPanel != null) {
      myOptionsPanel.setSourceLoading(mode);
    }
  }

  @Nullable
  public String getVisiblePassword() {
    // Converts the auth panel's char array to a String, or returns null when the panel returns
    // null.
    char[] chars = myGeneralPanel.getUrlEditor().getAuthPanel().getVisiblePassword();
    return chars == null ? null : new String(chars);
  }

  public void enterPassword(@Nullable String password) {
    myGeneralPanel.getUrlEditor().getAuthPanel().setPassword(password);
  }

  @Nullable
  public String getVisibleSshPassword() {
    return mySshSslPanel.getSshPanel().getVisiblePassword();
  }

  public void enterSshPassword(@Nullable String password) {
    mySshSslPanel.getSshPanel().setPassword(password);
  }

  @Nullable
  public String getVisibleSshPassphrase() {
    return mySshSslPanel.getSshPanel().getVisiblePassphrase();
  }

  public void enterSshPassphrase(@Nullable String password) {
    mySshSslPanel.getSshPanel().setPassphrase(password);
  }

  public void setPasswordStorage(LocalDataSource.Storage storage) {
    myGeneralPanel.getUrlEditor().getAuthPanel().setPasswordStorage(storage);
  }

  public void setSshPasswordStorage(LocalDataSource.Storage storage) {
    mySshSslPanel.getSshPanel().setPasswordStorage(storage);
  }

  public String getUrl() {
    return myGeneralPanel.getUrlEditor().getUrl();
  }

  public void setUrl(String url) {
    myGeneralPanel.getUrlEditor().setUrl(url, false);
  }
}
