/*
 * Opens a JDBC connection for a data source, asking for credentials and retrying when an attempt
 * fails. establishConnection resolves initial credentials asynchronously, then, on
 * NON_EDT_EXECUTOR, gets the driver and the effective URL, builds an establisher and calls
 * tryConnect. tryConnect writes the user and password into the connection properties and calls
 * connect; a null connection goes to processNullConnection and an SQLException goes to
 * processConnectionFailure, which may prompt and loop back through tryReconnect. myStopProcessRef
 * is shared with a cancel hook on the progress indicator, so the driver is released only while an
 * attempt is running. The static ask methods show a credentials dialog, or hand the panel to
 * ourCredentialsInterceptor when one is set.
 */
package com.intellij.database.dataSource;

import com.intellij.credentialStore.Credentials;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.dataSource.connection.ConnectionRequestor;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.JdbcUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.util.Function;
import com.intellij.util.ui.JBUI;

import java.rmi.UnmarshalException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.dataSource.AsyncUtil.NON_EDT_EXECUTOR;
import static com.intellij.database.dataSource.AsyncUtil.cancelled;
import static com.intellij.database.dataSource.AsyncUtil.captureIndicator;
import static com.intellij.database.dataSource.AsyncUtil.exceptional;
import static com.intellij.database.dataSource.AsyncUtil.thenComposeAsync;
import static com.intellij.database.dataSource.AsyncUtil.unwrap;
import static com.intellij.database.util.DbImplUtil.supportsReadOnlyChangeOnTheFly;
import static com.intellij.openapi.util.text.StringUtil.escapeToRegexp;
import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.openapi.util.text.StringUtil.notNullize;
import static java.util.concurrent.CompletableFuture.completedFuture;

public class DatabaseConnectionEstablisher {
  private static final Logger LOG = Logger.getInstance(DatabaseConnectionManager.class);
  private static final String USER_KEY = "user";
  private static final String PASSWORD_KEY = "password";

  /**
   * Global hook shared by every caller; when non-null, askCredentialsWhenFailed passes the auth
   * panel to it instead of showing a dialog, and its Boolean result is taken as the OK or cancel
   * choice.
   */
  public static Function<DatabaseAuthPanel, Boolean> ourCredentialsInterceptor = null;

  public static void setCredentialsInterceptor(Function<DatabaseAuthPanel, Boolean> interceptor) {
    ourCredentialsInterceptor = interceptor;
  }

  @NotNull private final DatabaseConnectionPoint myConnectionPoint;
  @NotNull private final Driver myDriver;
  @NotNull private final Project myProject;
  @NotNull private final Properties myConnectionProperties;
  @NotNull private final ConsoleRunConfiguration myConfiguration;
  @NotNull private final ConnectionRequestor myRequestor;
  /**
   * When false, resolvePasswordIssues never prompts; only the one-time switch to stored
   * credentials can still happen.
   */
  private final boolean myAskPassword;
  /**
   * True while a connect attempt runs, and only then does the cancel hook release the driver;
   * tryConnect clears it in its finally block and tryReconnect sets it again.
   */
  private final AtomicReference<Boolean> myStopProcessRef;

  /**
   * Counts reconnects. Zero marks the first attempt, which alone allows the switch to stored
   * credentials, the trailing-slash retry and the uncertain-message prompt;
   * processConnectionFailure stops prompting from 20 on.
   */
  private int myAttemptNo = 0;
  /**
   * Not final because processNullConnection appends "/" before retrying.
   */
  @NotNull private String myUrl;

  /**
   * Completes with the connection, with null when there is no effective URL or the driver returns
   * none, or exceptionally when connecting fails.
   */
  public static CompletionStage<DatabaseConnection> establishConnection(@NotNull DatabaseConnectionPoint connectionPoint,
                                                                        @NotNull ConsoleRunConfiguration runConfiguration,
                                                                        @NotNull ConnectionRequestor requestor,
                                                                        @NotNull Project project,
                                                                        boolean askPassword) {
    JdbcDriverManager jdbcDriverManager = JdbcDriverManager.getDriverManager(project);
    CompletionStage<Credentials> firstCredentials =
      getInitialCredentials(runConfiguration.getProject(), runConfiguration.CREDENTIALS, connectionPoint.getDataSource(), askPassword);
    return thenComposeAsync(firstCredentials, captureIndicator(credentials -> {
      try {
        Driver driver = jdbcDriverManager.getDriver(connectionPoint.getDataSource(), runConfiguration);
        String url = DatabaseConnectionManager.getEffectiveUrl(connectionPoint, jdbcDriverManager);
        // Returning here skips building the establisher, so no cancel hook is attached for this
        // request.
        if (url == null) return completedFuture(null);
        // Passed to the constructor and run only from the cancel hook, not after a normal connect.
        Runnable releaseDriver = () -> jdbcDriverManager.releaseDriver(connectionPoint.getDataSource(), runConfiguration);
        DatabaseConnectionEstablisher establisher =
          new DatabaseConnectionEstablisher(project, runConfiguration, driver, connectionPoint, url, releaseDriver, requestor,
                                            askPassword);
        return establisher.tryConnect(credentials);
      }
      catch (Exception e) {
        // Failures from driver lookup or URL resolution become a failed stage instead of escaping
        // the lambda.
        return exceptional(e);
      }
    }), NON_EDT_EXECUTOR);
  }

  DatabaseConnectionEstablisher(@NotNull Project project,
                                @NotNull ConsoleRunConfiguration runConfiguration,
                                @NotNull Driver driver,
                                @NotNull DatabaseConnectionPoint connectionPoint,
                                @NotNull String url,
                                @NotNull Runnable releaseDriver,
                                @NotNull ConnectionRequestor requestor,
                                boolean askPassword) {
    myConfiguration = runConfiguration;
    myRequestor = requestor;
    // Starts true because the first attempt follows construction directly.
    myStopProcessRef = new AtomicReference<>(true);
    // The indicator comes from the current thread; if it is not a ProgressIndicatorEx, no cancel
    // hook is added and cancelling never releases the driver.
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    if (indicator instanceof ProgressIndicatorEx) {
      ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase() {
        @Override
        public void cancel() {
          // release the driver on cancel while the connection attempt is still in progress
          if (myStopProcessRef.get()) {
            releaseDriver.run();
          }
        }
      });
    }
    myConnectionPoint = connectionPoint;
    myDriver = driver;
    myProject = project;
    // tryConnect writes user and password into this object on every attempt.
    myConnectionProperties = myConnectionPoint.getConnectionProperties();
    myUrl = url;
    myAskPassword = askPassword;
  }

  @NotNull
  public CompletionStage<DatabaseConnection> tryConnect(@Nullable Credentials credentials) {
    String userName = credentials == null ? null : credentials.getUserName();
    // An empty user name leaves the property as it was, so a value set earlier or taken from the
    // data source stays in effect.
    if (StringUtil.isNotEmpty(userName)) {
      LOG.info("Connecting as: " + userName);
      myConnectionProperties.setProperty(USER_KEY, userName);
    }
    else {
      LOG.info("No user name provided (may be in url)");
    }

    String password = credentials == null ? null : credentials.getPasswordAsString();
    // Likewise an empty password never clears one set by an earlier attempt.
    if (StringUtil.isNotEmpty(password)) {
      myConnectionProperties.setProperty(PASSWORD_KEY, password);
    }
    try {
      DatabaseConnection connection = connect();
      CompletionStage<DatabaseConnection> result = connection == null
                                                   ? processNullConnection(credentials)
                                                   : completedFuture(connection);
      return result;
    }
    catch (@NotNull SQLException e) {
      return processConnectionFailure(credentials, e);
    }
    finally {
      // Runs even when the result is a stage still waiting on a dialog, so cancelling during the
      // prompt does not release the driver; tryReconnect turns the hook back on.
      myStopProcessRef.set(false);
      // If the indicator was cancelled, this throws ProcessCanceledException, which replaces
      // whatever result was built above.
      ProgressManager.checkCanceled();
    }
  }

  @NotNull
  private CompletionStage<DatabaseConnection> processConnectionFailure(@Nullable Credentials credentials, @NotNull SQLException e) {
    Throwable ex = unwrap(e);
    String message = JdbcUtil.getLongMessage(ex);
    String title = "Connecting to: " + myUrl;
    // Falls back to the literal "user", so the regex in mayRequestPassword still looks for that
    // word.
    String user = notNullize(credentials == null ? null : credentials.getUserName(), USER_KEY);
    boolean passIsEmpty = credentials == null || StringUtil.isEmpty(credentials.getPasswordAsString());
    // Prompting on an uncertain message is allowed only on the first attempt with no password.
    // Example: attempt 0, empty password, message "Connection refused" prompts; on attempt 1 the
    // same message matches no keyword and the error is returned. The limit of 20 ends an endless
    // prompt loop.
    if (myAttemptNo < 20 && mayRequestPassword(message, user, passIsEmpty && myAttemptNo == 0)) {
      CompletionStage<DatabaseConnection> passwordResolution = resolvePasswordIssues(title, message, credentials);
      // Null means no recovery path applies, so the original exception is logged and returned.
      if (passwordResolution != null) {
        return passwordResolution;
      }
    }

    LOG.warn(title);
    LOG.warn(message);
    return exceptional(e);
  }

  @Nullable
  private CompletionStage<DatabaseConnection> resolvePasswordIssues(@NotNull String title, @NotNull String message, @Nullable Credentials credentials) {
    // On the first attempt, credentials that differ from the stored ones are replaced by the
    // stored ones for one retry; if nothing is stored, the result is a cancelled stage.
    if (myAttemptNo == 0 && !Comparing.equal(credentials, myConfiguration.CREDENTIALS.getCredentials(myConnectionPoint.getDataSource()))) {
      return tryReconnectIfWithCredentials(myConfiguration.CREDENTIALS.getCredentials(myConnectionPoint.getDataSource()), message, title);
    }

    // Otherwise the user is prompted, and the reconnect uses whatever the dialog returns.
    if (myAskPassword && myConnectionPoint.getDataSource().isAuthRequired()) {
      return thenComposeAsync(
        askPasswordAsync(myConnectionPoint.getDataSource(), myProject, myConfiguration.CREDENTIALS, credentials, message),
        captureIndicator(c -> tryReconnectIfWithCredentials(c, message, title)),
        NON_EDT_EXECUTOR
      );
    }

    return null;
  }

  @NotNull
  private CompletionStage<DatabaseConnection> processNullConnection(@Nullable Credentials credentials) {
    // on the first attempt for postgres, retry once with "/" appended to the url
    if (myAttemptNo == 0 && Dbms.forConnection(myConnectionPoint.getDataSource()).isPostgres()) {
      // Example: a URL ending in "db" is retried as "db/"; the attempt counter rises in
      // tryReconnect, so this happens at most once.
      myUrl = myUrl + "/";
      return tryReconnect(credentials);
    }

    LOG.warn("Null connection returned for: " + myUrl);
    // Completes normally with null rather than failing, so callers must handle a null connection.
    return completedFuture(null);
  }

  @Nullable
  private DatabaseConnection connect() throws SQLException {
    LOG.info("Connecting to: " + myUrl);
    Connection jdbcConnection = null;
    try {
      // Some drivers return null instead of throwing when they cannot handle the URL.
      jdbcConnection = myDriver.connect(myUrl, myConnectionProperties);
    }
    catch (RuntimeException e) {
      // A runtime exception caused by UnmarshalException is logged and treated as a null
      // connection, leading to processNullConnection; any other runtime exception escapes
      // tryConnect, since only SQLException is caught there.
      if (e.getCause() instanceof UnmarshalException) {
        LOG.warn(e.getMessage());
      }
      else {
        throw e;
      }
    }

    if (jdbcConnection != null) {
      prepareConnection(jdbcConnection);
    }
    return jdbcConnection == null ? null
                                  : new SimpleDatabaseConnection(myConnectionPoint, jdbcConnection, myConfiguration, myRequestor, myProject);
  }

  private void prepareConnection(@NotNull Connection jdbcConnection) {
    Dbms dbms = myConnectionPoint.getDataSource().getDbms();
    // Read-only mode is set on the live connection only for a DBMS that supports switching it
    // after connecting.
    if (myConnectionPoint.isReadOnly() && supportsReadOnlyChangeOnTheFly(dbms)) {
      DbImplUtil.tryToSetReadOnly(jdbcConnection, true, dbms);
    }

    // The driver option decides whether the application name is sent at all.
    if (!DatabaseDriver.OPTION_SEND_APP_INFO.get(myConnectionPoint.getDatabaseDriver())) return;
    // An ApplicationName the driver or URL already supplied is kept.
    if (StringUtil.isEmpty(getClientInfo(jdbcConnection))) {
      setClientInfo(jdbcConnection, getApplicationName());
    }
  }

  private static void setClientInfo(@NotNull Connection jdbcConnection, String name) {
    try {
      // Any failure, including drivers without client-info support, is ignored so it cannot break
      // the connection.
      jdbcConnection.setClientInfo("ApplicationName", name);
    }
    catch (Throwable ignore) {
    }
  }

  @NotNull
  private static String getApplicationName() {
    Application app = ApplicationManager.getApplication();
    // With no application or in unit test mode the name is null and the fixed fallback below is
    // used.
    String name = app == null || app.isUnitTestMode() ? null : ApplicationInfoEx.getInstanceEx().getFullApplicationName();
    if (name == null) name = "DG Tests";
    return name;
  }

  @Nullable
  private static String getClientInfo(@NotNull Connection jdbcConnection) {
    String existing = null;
    try {
      existing = jdbcConnection.getClientInfo("ApplicationName");
    }
    catch (Throwable ignore) {
    }
    return existing;
  }
  
  private CompletionStage<DatabaseConnection> tryReconnect(Credentials credentials) {
    myAttemptNo++;
    // Turns the driver release on cancel back on before the nested attempt starts, then lets a
    // pending cancellation stop the chain.
    myStopProcessRef.set(true);
    ProgressManager.checkCanceled();
    return tryConnect(credentials);
  }

  /**
   * Null credentials mean the user supplied none, so the error is logged and the chain ends as
   * cancelled instead of with the SQL error.
   */
  private CompletionStage<DatabaseConnection> tryReconnectIfWithCredentials(Credentials credentials, String message, String title) {
    if (credentials == null) {
      LOG.warn(title);
      LOG.warn(message);
      return cancelled();
    }
    return tryReconnect(credentials);
  }

  private static CompletionStage<Credentials> askPasswordAsync(@NotNull final LocalDataSource dataSource,
                                                               Project project,
                                                               DatabaseCredentials databaseCredentials,
                                                               Credentials credentials,
                                                               String message) {

    String prompt = "The specified database user/password combination is rejected";
    // The driver message follows a line break because the prompt is wrapped in HTML below.
    prompt += message.isEmpty() ? "." : ":<br>" + message;
    // Default user name: the failed credentials' user, else the data source username, else an
    // empty string.
    String userNameDef = notNullize(credentials == null ? null : credentials.getUserName(), notNullize(dataSource.getUsername()));
    return askCredentialsWhenFailed(project, databaseCredentials, dataSource, "<html>" + prompt + "</html>", true,userNameDef);
  }

  private static boolean mayRequestPassword(@NotNull String message, @Nullable String user, boolean askIfUncertain) {
    // Headless environments never prompt, whatever the message.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) return false;

    // Checked before every other rule, so a message containing this code always permits a prompt.
    if (message.contains("ORA-28001:")) {
      return true;
    }

    // A message containing this code never prompts, even on the first attempt.
    if (message.contains("ORA-12705:")) {
      return false;
    }

    if (askIfUncertain) return true;

    // The user name is escaped so its characters match literally. Example: user "a.b" gives
    // (?i)\b(access|denied|password|user|a\.b)\b, which matches "Access denied for a.b".
    String userPart = isNotEmpty(user) ? "|" + escapeToRegexp(user) : "";
    String regex = "(?i)\\b(access|denied|password|user" + userPart + ")\\b";
    return Pattern.compile(regex).matcher(message).find();
  }

  public static CompletionStage<Credentials> getInitialCredentials(@NotNull Project project,
                                                                   @NotNull final DatabaseCredentials dc,
                                                                   @NotNull final LocalDataSource dataSource,
                                                                   boolean askPassword) {
    boolean canAskPassword = askPassword && DbImplUtil.isAuthRequired(dataSource);
    // For a password-less storage configured by URL, a password parameter in a valid parsed URL
    // suppresses prompting.
    if (!dataSource.getPasswordStorage().isPersisted() && dataSource.isConfiguredByUrl()) {
      JdbcUrlParser parsed = JdbcUrlParserUtil.parsed(dataSource);
      boolean hardcoded = parsed != null && parsed.isValid() && parsed.getParameter(PASSWORD_KEY) != null;
      canAskPassword &= !hardcoded;
    }
    // Passes the stored-credentials lookup, the no-credentials prompt and a check that is true
    // when credentials are null or carry no password.
    return dc.getInitialCredentialsImpl(
      dataSource.getPasswordStorage(),
      canAskPassword,
      () -> dc.getCredentialsAsync(dataSource),
      () -> askNoCredentials(project, dc, dataSource),
      v -> {
        Credentials c = v;
        return c == null || c.getPassword() == null;
      });
  }

  public static CompletionStage<Credentials> askNoCredentials(@NotNull Project project,
                                                              @NotNull final DatabaseCredentials dc,
                                                              @NotNull final LocalDataSource dataSource) {
    // Uses a warning icon rather than an error icon, since nothing has been rejected yet.
    return askCredentialsWhenFailed(project, dc, dataSource, "<html>Please provide database credentials.</html>", false,
                                    dataSource.getUsername());
  }

  @NotNull
  public static CompletionStage<Credentials> askCredentialsWhenFailed(@NotNull final Project project,
                                                                      @NotNull final DatabaseCredentials dc,
                                                                      @NotNull final LocalDataSource dataSource,
                                                                      @NotNull final String message,
                                                                      final boolean error,
                                                                      final String userNameDef) {
    // No dialog when the data source needs no authentication: completes with null. The default
    // project gets a cancelled stage.
    if (!dataSource.isAuthRequired()) return completedFuture(null);
    if (project.isDefault()) return cancelled();
    // Snapshot taken before the dialog callback runs, to detect credentials changed in the
    // meantime.
    final Credentials c1 = dc.getCredentials(dataSource);
    return DatabaseCredentials.showCredentialsDialog(() -> {
      Credentials c2 = dc.getCredentials(dataSource);
      // If stored credentials changed since the snapshot, they are returned without showing the
      // panel.
      if (!Comparing.equal(c1, c2)) return c2;
      DatabaseAuthPanel auth = new DatabaseAuthPanel(dataSource, dc, true);

      auth.reset(dataSource, false);
      auth.setUser(notNullize(userNameDef));
      // The password field is cleared when nothing is stored, so no stale value is offered.
      if (c1 == null || c1.getPassword() == null) auth.setPassword("");

      boolean ok;
      if (ourCredentialsInterceptor == null) {
        auth.getComponent().setBorder(JBUI.Borders.emptyTop(12));
        DialogBuilder builder = DatabaseCredentials.prepareDialog(project, (error ? MessageType.ERROR : MessageType.WARNING).getDefaultIcon(),
                                                                  auth.getComponent(), "Connecting to '" + dataSource.getName() + "'...", message);
        builder.setPreferredFocusComponent(auth.getPreferredFocusedComponent());
        ok = builder.show() == DialogWrapper.OK_EXIT_CODE;
      }
      else {
        ok = ourCredentialsInterceptor.fun(auth);
      }

      // Declining the dialog or interceptor cancels the whole connection chain.
      if (!ok) throw new ProcessCanceledException();

      // Entered values are saved to the data source before being returned for the reconnect.
      auth.save(dataSource, true);
      return new Credentials(auth.getUserName(), auth.getPassword());
    });
  }
}
