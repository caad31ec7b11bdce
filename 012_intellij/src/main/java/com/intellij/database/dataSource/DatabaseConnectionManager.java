/*
 * Opens, tracks and closes database connections for a project, and turns connection failures into
 * user-facing error messages. A Builder gathers the project, connection point, password-prompt
 * flag, run configuration, requestor and credentials. Each async, sync or create call copies that
 * state into a fresh Executor. The Executor gets a connection from the installed interceptor or
 * from DatabaseConnectionEstablisher, refreshes data source info, runs the init script, then
 * records the connection in a shared identity set and announces it on TOPIC. Releasing removes it
 * from the set, closes it, frees drivers of temporary data sources and announces the change;
 * failures are reported to an ErrorHandler and then surface as ProcessCanceledException.
 */
package com.intellij.database.dataSource;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.JdbcEngine;
import com.intellij.database.dataSource.connection.ConnectionRequestor;
import com.intellij.database.dataSource.connection.statements.BarrenStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.ui.LocalDbParamEditor;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.GuardedRef;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ThrowableConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.ui.UIUtil;

import java.rmi.RemoteException;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseConnectionManager {
  private static final Logger LOG = Logger.getInstance(DatabaseConnectionManager.class);
  /**
   * Static, so it is shared by every manager instance; when non-null, Executor.establishConnection
   * asks it for connections instead of DatabaseConnectionEstablisher.
   */
  private static DatabaseConnectionManager.ConnectInterceptor ourInterceptor = null;

  /**
   * Host written into the URL by getEffectiveUrl when the driver manager reports a local port for
   * the data source.
   */
  public static final String SSH_HOST = "localhost";

  public final static Topic<Listener> TOPIC = Topic.create("DatabaseConnectionManager.Listener", Listener.class);

  /**
   * Synchronous publisher, but every call in this class is posted with invokeLater and
   * ModalityState.any, so listeners run later on the event thread even while a modal dialog is
   * open.
   */
  private final Listener myPublisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC);
  /**
   * Identity-based so two distinct connections that compare equal are both tracked; concurrent
   * because supplyAsync adds from future-completion threads while releaseConnection removes from
   * others.
   */
  private final Set<DatabaseConnection> myConnections = ConcurrentCollectionFactory.createConcurrentSet(ContainerUtil.identityStrategy());

  @NotNull
  public static DatabaseConnectionManager getInstance() {
    return ServiceManager.getService(DatabaseConnectionManager.class);
  }

  /**
   * Only collects settings; nothing connects until async, sync or create is called on the returned
   * Builder.
   */
  @NotNull
  public DatabaseConnectionManager.Builder build(@NotNull Project project, @NotNull DatabaseConnectionPoint connectionPoint) {
    return new Builder(project, connectionPoint);
  }

  public class Builder {
    private final Project myProject;
    private DatabaseConnectionPoint myConnectionPoint;
    private boolean myAskPassword;
    private ConsoleRunConfiguration myRunConfiguration;
    private ConnectionRequestor myRequestor;
    private DatabaseCredentials myCredentialsStore;

    public Builder(@NotNull Project project, @NotNull DatabaseConnectionPoint connectionPoint) {
      // Prompting for a password is on unless setAskPassword(false) is called.
      myAskPassword = true;
      myProject = project;
      myConnectionPoint = connectionPoint;
    }

    @NotNull
    public Project getProject() {
      return myProject;
    }

    @NotNull
    public DatabaseConnectionPoint getConnectionPoint() {
      return myConnectionPoint;
    }

    /**
     * A null destination leaves the connection point unchanged; otherwise the point is replaced by
     * one aimed at the destination, so this must be called before async, sync or create to take
     * effect.
     */
    public DatabaseConnectionManager.Builder setDestination(@Nullable ObjectPath destination) {
      if (destination != null) {
        myConnectionPoint = JdbcUrlParserUtil.connectedTo(myConnectionPoint, destination);
      }
      return this;
    }

    public boolean getAskPassword() {
      return myAskPassword;
    }

    public DatabaseConnectionManager.Builder setAskPassword(boolean askPassword) {
      myAskPassword = askPassword;
      return this;
    }

    public DatabaseConnectionManager.Builder setRunConfiguration(ConsoleRunConfiguration runConfiguration) {
      myRunConfiguration = runConfiguration;
      return this;
    }

    /**
     * Without an explicit configuration, a default is asked from the driver manager on each call,
     * using the credentials store, which stays null unless setCredintialsStore was called;
     * Executor calls this once when it is built.
     */
    @NotNull
    public ConsoleRunConfiguration getRunConfiguration() {
      ConsoleRunConfiguration runConfig = myRunConfiguration == null
                                          ? JdbcDriverManager.getDriverManager(myProject).getDefaultRunConfiguration(myConnectionPoint.getDataSource(), myCredentialsStore)
                                          : myRunConfiguration;
      return runConfig;
    }

    public DatabaseConnectionManager.Builder setCredintialsStore(DatabaseCredentials credentialsStore) {
      myCredentialsStore = credentialsStore;
      return this;
    }

    @NotNull
    public DatabaseConnectionManager.Builder setRequestor(@NotNull ConnectionRequestor requestor) {
      myRequestor = requestor;
      return this;
    }

    /**
     * May be null; Executor.establishConnection then uses an anonymous requestor.
     */
    public ConnectionRequestor getRequestor() {
      return myRequestor;
    }

    /**
     * A new Executor snapshots the builder on each call, so changing the builder afterwards does
     * not affect a run already started.
     */
    @NotNull
    public <T> CompletionStage<T> async(@NotNull Operation<T> job, @NotNull ErrorHandler errorHandler) {
      return new Executor(this).async(job, errorHandler);
    }

    public <T> T sync(@NotNull Operation<T> job, @NotNull ErrorHandler errorHandler) {
      return new Executor(this).sync(job, errorHandler);
    }

    /**
     * The caller owns the returned ref and must close it to release the connection; null means
     * establishment completed without a connection.
     */
    @Nullable
    public GuardedRef<DatabaseConnection> create() throws SQLException {
      return new Executor(this).create();
    }
  }


  /**
   * Immutable snapshot of one Builder's settings, used for a single connect-and-run cycle.
   */
  private class Executor {
    private final Project myProject;
    private final ConsoleRunConfiguration myRunConfiguration;
    private final DatabaseConnectionPoint myConnectionPoint;
    private final ConnectionRequestor myRequestor;
    private final boolean myAskPassword;

    /**
     * Reading getRunConfiguration here fixes the default configuration for this executor's whole
     * run.
     */
    private Executor(@NotNull DatabaseConnectionManager.Builder b) {
      myProject = b.getProject();
      myConnectionPoint = b.getConnectionPoint();
      myRunConfiguration = b.getRunConfiguration();
      myAskPassword = b.getAskPassword();
      myRequestor = b.getRequestor();
    }

    /**
     * The failure branch of handle reports establishment errors (not cancellations) and then
     * throws, so later stages see only a cancellation; the operation runs with the captured
     * progress indicator and the connection is released in finally whether the operation returns
     * or throws.
     */
    @SuppressWarnings("Convert2MethodRef")
    @NotNull
    public <T> CompletionStage<T> async(@NotNull Operation<T> operation, @NotNull ErrorHandler errorHandler) {
      // Fetched before the stage runs so the release in the finally block uses the same driver
      // manager as this project.
      final JdbcDriverManager driverManager = JdbcDriverManager.getDriverManager(myProject);
      return supplyAsync()
        .handle((r, e) -> {
          if (e == null) return r;
          if (!AsyncUtil.isCancellation(e)) {
            handleConnectionError(e, errorHandler, myConnectionPoint.getName(), myConnectionPoint.getDataSource().getDbms());
          }
          // Thrown both after reporting an error and on cancellation, so the returned stage never
          // carries the original exception.
          throw new ProcessCanceledException();
        })
        .thenApply(AsyncUtil.captureIndicator(connection -> {
          try {
            return perform(connection, errorHandler, operation);
          }
          finally {
            // Establishment may complete with null; perform then reports a wrong driver and
            // release is skipped.
            if (connection != null) {
              release(driverManager, connection);
            }
          }
        }));
    }

    /**
     * Blocks the calling thread on createInner; try-with-resources closes the GuardedRef,
     * releasing the connection after the operation finishes or fails.
     */
    public <T> T sync(@NotNull Operation<T> operation, @NotNull ErrorHandler errorHandler) {
      return AsyncUtil.withAsyncFriendly(ProgressIndicatorProvider.getGlobalProgressIndicator(), () -> {
        try (GuardedRef<DatabaseConnection> connectionRef = createInner()) {
          return perform((connectionRef == null ? null : connectionRef.get()), errorHandler, operation);
        }
        catch (Throwable e) {
          if (!AsyncUtil.isCancellation(e)) {
            // Errors perform already reported arrive here as ProcessCanceledException, which
            // handleConnectionError rethrows before reporting anything, so they are not reported
            // twice.
            handleConnectionError(e, errorHandler, myConnectionPoint.getName(), myConnectionPoint.getDataSource().getDbms());
          }
          throw new ProcessCanceledException();
        }
      });
    }

    /**
     * Unlike sync, failures are not reported to an ErrorHandler; the original throwable reaches
     * the caller, including a checked SQLException.
     */
    @Nullable
    private GuardedRef<DatabaseConnection> create() throws SQLException {
      return AsyncUtil.withAsyncFriendly(ProgressIndicatorProvider.getGlobalProgressIndicator(), () -> {
        try {
          return createInner();
        }
        catch (Throwable t) {
          // rethrow's inferred throw type lets a checked exception leave the lambda unwrapped; the
          // call never returns normally.
          throw rethrow(t);
        }
      });
    }

    @Nullable
    private GuardedRef<DatabaseConnection> createInner() throws SQLException {
      // Starts establishment first; the get below then waits for it on this thread.
      CompletionStage<DatabaseConnection> future = supplyAsync();
      JdbcDriverManager driverManager = JdbcDriverManager.getDriverManager(myProject);
      try {
        DatabaseConnection connection = future.toCompletableFuture().get();
        // Closing the ref goes through release, so the connection is also dropped from the tracked
        // set and listeners are told.
        return connection == null ? null : new GuardedRef<DatabaseConnection>(connection) {
          @Override
          protected void close(@NotNull DatabaseConnection connection) {
            Executor.this.release(driverManager, connection);
          }
        };
      }
      catch (InterruptedException e) {
        // The future may still deliver a connection after the interrupt; this callback releases it
        // when it arrives so it is not left open, and logs any failure to release.
        future.whenComplete((c, ex) -> {
          try {
            if (c != null) release(driverManager, c);
          }
          catch (Throwable t) {
            LOG.warn(t);
          }
        });
        // Restores the interrupt flag that get cleared before cancelling.
        Thread.currentThread().interrupt();
        throw new ProcessCanceledException();
      }
      catch (Exception e) {
        // get wraps failures (for example in ExecutionException); the cause is unwrapped so an
        // SQLException is rethrown as checked and anything else unchecked.
        Throwable t = AsyncUtil.unwrap(e);
        if (t instanceof SQLException) {
          throw ((SQLException)t);
        }
        ExceptionUtil.rethrowAllAsUnchecked(t);
        return null;
      }
    }

    private void release(@NotNull JdbcDriverManager driverManager, @NotNull DatabaseConnection connection) {
      DatabaseConnectionManager.this.releaseConnection(driverManager, connection);
    }

    /**
     * A null connection is reported as a wrong driver; an exception from the operation is reported
     * with getSpecialMessage's text, which may be null, unless it is a cancellation; both cases
     * end in ProcessCanceledException.
     */
    @Nullable
    private <T> T perform(DatabaseConnection connection, ErrorHandler errorHandler, Operation<T> operation) {
      if (connection == null) {
        errorHandler.addError(DatabaseMessages.message("wrong.driver.specified"), null);
        throw new ProcessCanceledException();
      }
      else {
        try {
          return operation.perform(connection);
        }
        catch (Exception e) {
          if (!AsyncUtil.isCancellation(e)) {
            String message = getSpecialMessage(e, myConnectionPoint.getName());
            errorHandler.addError(message, e);
          }
          throw new ProcessCanceledException();
        }
      }
    }

    /**
     * Checks for cancellation before connecting, switches the indicator to determinate while
     * connecting and restores its previous mode when the stage completes; a successful connection
     * is tracked and announced with state true.
     */
    @NotNull
    private CompletionStage<DatabaseConnection> supplyAsync() {
      ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
      boolean wasIndeterminate = indicator != null && indicator.isIndeterminate();
      if (indicator != null) {
        indicator.checkCanceled();
        indicator.setText("Connecting to database...");
        indicator.setIndeterminate(false);
      }
      try {
        CompletionStage<DatabaseConnection> stage = establishConnectionAndPrepare().whenComplete((r, e) -> {
          if (r != null) {
            myConnections.add(r);
            ApplicationManager.getApplication().invokeLater(() -> myPublisher.connectionChanged(r, true), ModalityState.any());
          }
          if (indicator != null) {
            indicator.setIndeterminate(wasIndeterminate);
          }
        });
        return stage;
      }
      catch (RuntimeException | Error e) {
        if (indicator != null) {
          indicator.setIndeterminate(wasIndeterminate);
        }
        throw e;
      }
    }

    /**
     * Preparation failure closes the connection with releaseConnectionInner rather than
     * releaseConnection because it was never added to myConnections or announced; the wrapping
     * exception makes the stage fail.
     */
    private CompletionStage<DatabaseConnection> establishConnectionAndPrepare() {
      return establishConnection().thenApply(connection -> {
        if (connection != null) {
          try {
            prepareDatabaseConnection(connection);
          }
          catch (Throwable th) {
            releaseConnectionInner(JdbcDriverManager.getDriverManager(myProject), connection);
            throw new RuntimeException("Failed to prepare connection", th);
          }
        }
        return connection;
      });
    }

    private void prepareDatabaseConnection(DatabaseConnection connection) throws SQLException {
      // Database info is refreshed before the init script runs, so the script runs against a data
      // source whose info is already current.
      DataSourceInfo.refreshDatabaseInfo(myConnectionPoint.getDataSource(), connection);

      runInitializationScript(connection);
    }

    /**
     * The script is split with the data source's SQL dialect and run query by query on one
     * statement in order; an empty or null script does nothing, and the first failing query throws
     * and skips the rest.
     */
    private void runInitializationScript(DatabaseConnection connection) throws SQLException {
      String script = myConnectionPoint.getDataSource().getInitScript();
      if (StringUtil.isNotEmpty(script)) {
        List<String> queries = DbSqlUtil.getQueries(script, myProject, DbSqlUtil.getSqlDialect(myConnectionPoint.getDataSource()));
        BarrenStatement<String> statement = SmartStatements.poweredBy(connection).simple().barren();
        for (String query : queries) {
          statement.execute(query);
        }
      }
    }

    private CompletionStage<DatabaseConnection> establishConnection() {
      // The interceptor is read at call time, so installing or clearing it affects only
      // connections started afterwards.
      ConnectionRequestor requestor = myRequestor == null ? new ConnectionRequestor.Anonymous() : myRequestor;
      if (ourInterceptor != null) {
        return ourInterceptor.establishConnection(myConnectionPoint, myRunConfiguration, requestor, myProject, myAskPassword);
      }
      else {
        return DatabaseConnectionEstablisher.establishConnection(myConnectionPoint, myRunConfiguration, requestor, myProject, myAskPassword);
      }
    }

    // Rethrows any throwable unchecked, so checked exceptions can leave the lambda unchanged
    @SuppressWarnings("unchecked")
    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
    }
  }

  /**
   * Returns a copy, so later additions or removals do not change the returned list.
   */
  @NotNull
  public List<DatabaseConnection> getActiveConnections() {
    return ContainerUtil.newArrayList(myConnections);
  }

  public void terminateConnections(@NotNull LocalDataSource dataSource, @Nullable ConsoleRunConfiguration configuration) {
    // Data source and configuration are compared by identity; a null configuration matches
    // connections of any configuration.
    List<DatabaseConnection> connections = ContainerUtil.filter(
      myConnections, c -> c.getConnectionPoint().getDataSource() == dataSource && (configuration == null || c.getConfiguration() == configuration)
    );
    // Every tracked connection is cast to SimpleDatabaseConnection here; cancelAll does not remove
    // it from myConnections, which only releaseConnection does.
    for (DatabaseConnection connection : connections) {
      ((SimpleDatabaseConnection)connection).cancelAll();
    }
  }

  /**
   * Resolves the driver through the default run configuration for the given credentials; it is
   * released in finally even if the action throws, though releaseDriver acts only for temporary
   * data sources.
   */
  public void useDriver(@NotNull Project project,
                        @NotNull LocalDataSource dataSource,
                        @NotNull DatabaseCredentials credentialsStore,
                        @NotNull ThrowableConsumer<Driver, Exception> action) throws Exception {
    JdbcDriverManager driverManager = JdbcDriverManager.getDriverManager(project);
    Driver driver = driverManager.getDriver(dataSource, driverManager.getDefaultRunConfiguration(dataSource, credentialsStore));
    try {
      action.consume(driver);
    }
    finally {
      releaseDriver(driverManager, dataSource);
    }
  }

  public static void setInterceptor(DatabaseConnectionManager.ConnectInterceptor interceptor) {
    // With assertions enabled, only installing into an empty slot or clearing with null passes;
    // without them, any value replaces the current one.
    assert ourInterceptor == null || interceptor == null : "Already have interceptor";
    ourInterceptor = interceptor;
  }

  /**
   * Looks at the root cause's message: null if there is none; an Oracle NLS message for an
   * SQLException containing "ORA-12705:"; a remote out-of-memory message when the root cause is an
   * OutOfMemoryError and a RemoteException is somewhere in the chain; otherwise null, leaving
   * callers to pick a fallback.
   */
  @Nullable
  public static String getSpecialMessage(@NotNull Throwable e, @NotNull String name) {
    Throwable rootCause = ExceptionUtil.getRootCause(e);
    boolean remote = ExceptionUtil.causedBy(e, RemoteException.class);
    String exceptionText = rootCause.getMessage();
    if (exceptionText == null) return null;
    if (rootCause instanceof SQLException && StringUtil.contains(exceptionText, "ORA-12705:")) {
      return DatabaseMessages.message("error.message.ora.nls", name);
    }
    else if (rootCause instanceof OutOfMemoryError && remote) {
      return DatabaseMessages.message("error.message.remote.oomerror", name);
    }
    else {
      return null;
    }
  }

  /**
   * Applies at most one of two URL rewrites: a refreshed LocalDB pipe, or a host and port
   * redirected to a local port; otherwise the URL is returned as is.
   */
  @Nullable
  public static String getEffectiveUrl(@NotNull DatabaseConnectionPoint connectionPoint,
                                       @NotNull JdbcDriverManager driverManager) {
    String localDbInst = connectionPoint.getAdditionalJdbcProperties().get("LOCAL_DB_INSTANCE");
    String localDbExec = connectionPoint.getAdditionalJdbcProperties().get("LOCAL_DB_EXECUTABLE");
    DatabaseDriver driver = connectionPoint.getDatabaseDriver();
    String url = connectionPoint.getUrl();
    // Without a driver or URL nothing can be parsed, so the URL is returned unchanged, possibly
    // null.
    if (driver == null || url == null) return url;
    // The LocalDB rewrite needs both properties plus a parser that knows the localdb_pipe
    // parameter and accepts the URL.
    if (localDbExec != null && localDbInst != null) {
      JdbcUrlParser urlParser = JdbcUrlParserUtil.stateful(JdbcUrlParserUtil.select(driver.getJDBCUrlParsers(), url));
      if (urlParser != null && urlParser.getParameters().contains("localdb_pipe")) {
        urlParser.setUrlText(url);
        if (urlParser.isValid()) {
          Ref<String> pipe = Ref.create();
          // Looks up the pipe in a cancellable modal task queued on the event thread; the result
          // is read from pipe afterwards.
          UIUtil.invokeAndWaitIfNeeded((Runnable)new Task.Modal(null, "Actualizing LocalDB Instance Info", true) {
            @Override
            public void run(@NotNull ProgressIndicator i) {
              pipe.set(LocalDbParamEditor.getPipeForInstance(localDbInst, localDbExec, i));
            }
          }::queue);
          // An empty or unset pipe falls through to the local-port rewrite below instead of
          // returning.
          if (!StringUtil.isEmpty(pipe.get())) {
            urlParser.setParameter("localdb_pipe", pipe.get());
            return urlParser.getUrlText();
          }
        }
      }
    }
    // A null port means no local forwarding for this data source, so the URL is kept.
    Integer localPort = driverManager.getLocalPort(connectionPoint.getDataSource());
    if (localPort == null) return url;
    Ref<JdbcUrlParser> urlParser = Ref.create();
    // extractHostPort stores the parser that matched in urlParser; a null result means no host and
    // port were found, and the URL is returned unchanged.
    if (JdbcUrlParserUtil.extractHostPort(driver.getJDBCUrlParsers(), StringUtil.notNullize(url), urlParser) != null) {
      urlParser.get().setParameter("host", SSH_HOST);
      // For example, local port 50123 gives host "localhost" and port "50123" in the rebuilt URL.
      urlParser.get().setParameter("port", String.valueOf(localPort));
      return urlParser.get().getUrlText();
    }
    else {
      return url;
    }
  }

  /**
   * Removes the connection from tracking first, then closes it; the finally block makes sure
   * listeners hear state false even if closing throws.
   */
  private void releaseConnection(JdbcDriverManager driverManager, @NotNull DatabaseConnection connection) {
    myConnections.remove(connection);
    try {
      releaseConnectionInner(driverManager, connection);
    }
    finally {
      ApplicationManager.getApplication().invokeLater(() -> myPublisher.connectionChanged(connection, false), ModalityState.any());
    }
  }

  private static void releaseConnectionInner(JdbcDriverManager driverManager, @NotNull DatabaseConnection connection) {
    // Closes the result of release() through closeSafe, then releases the driver.
    JdbcUtil.closeSafe(((SimpleDatabaseConnection)connection).release());
    releaseDriver(driverManager, connection.getConnectionPoint().getDataSource());
  }

  private static void releaseDriver(JdbcDriverManager driverManager, LocalDataSource dataSource) {
    // Only temporary data sources have their driver released; for other data sources the driver is
    // left with the driver manager.
    if (dataSource.isTemporary()) {
      driverManager.releaseDriver(dataSource, null);
    }
  }

  /**
   * Cancellation is rethrown without reporting; a CompletionException is unwrapped one level, then
   * each branch picks a message by the cause's type.
   */
  public static void handleConnectionError(@NotNull final Throwable e,
                                           @NotNull final ErrorHandler eh,
                                           @NotNull final String dsName,
                                           @NotNull final Dbms dbms) {
    if (e instanceof ProcessCanceledException) //noinspection ProhibitedExceptionThrown
      throw ((ProcessCanceledException)e);

    Throwable unwrapped = e instanceof CompletionException ? e.getCause() : e;
    if (unwrapped instanceof SQLException) {
      eh.addError(StringUtil.notNullize(getSpecialMessage(unwrapped, dsName), DatabaseMessages.message("message.text.cant.establish.connection.to", dsName)), unwrapped);
    }
    else if (unwrapped instanceof ClassNotFoundException) {
      eh.addError(DatabaseMessages.message("message.driver.class.not.found.text", unwrapped.getMessage()), null);
    }
    else if (unwrapped instanceof ExecutionException) {
      // Finds a java.lang ClassNotFoundException or InstantiationException followed by a class
      // name in the message; "java.lang.InstantiationException: org.Foo" gives the
      // not-instantiable message with "org.Foo".
      Matcher matcher = Pattern.compile("java\\.lang\\.(ClassNotFoundException|InstantiationException):\\s+((?:\\w+\\.)*\\w+)").matcher(unwrapped.getMessage());
      if (matcher.find()) {
        if ("InstantiationException".equals(matcher.group(1))) {
          eh.addError(DatabaseMessages.message("message.driver.class.not.instantiable", matcher.group(2)), null);
        }
        else {
          eh.addError(DatabaseMessages.message("message.driver.class.not.found.text", matcher.group(2)), null);
        }
      }
      else {
        matcher = Pattern.compile(Pattern.quote("Missing native authentication library: ") + "(.*)").matcher(unwrapped.getMessage());
        if (matcher.find()) {
          eh.addError("Missing native authentication library: " + matcher.group(1) +
                      "\nEnsure that supplied driver is up to date" +
                      " or jar with native library is added", null);
        }
        else {
          eh.addError(DatabaseMessages.message("message.text.cant.establish.connection.because.of.error", dsName, unwrapped.getMessage()), unwrapped);
        }
      }
    }
    else if (unwrapped instanceof UnsatisfiedLinkError) {
      eh.addError(DatabaseMessages.message("message.text.native.library.cannot.be.loaded", unwrapped.getMessage()), unwrapped);
    }
    else if (unwrapped.getClass().getName().equals("com.jcraft.jsch.JSchException")) {
      eh.addError("SSH tunnel creation failed:", unwrapped);
    }
    else {
      String specialMessage = getSpecialMessage(unwrapped, dsName);
      // Falls back to JdbcEngine's message when getSpecialMessage has no special text.
      if (specialMessage == null) specialMessage = JdbcEngine.getErrorMessage(unwrapped, dsName, dbms);
      eh.addError(specialMessage, unwrapped);
    }
  }

  /**
   * Calls DatabaseConnectionEstablisher directly, bypassing the interceptor, and does not prepare,
   * track or announce the connection.
   */
  public static CompletionStage<DatabaseConnection> establishConnection(@NotNull final DatabaseConnectionPoint point,
                                                                        @NotNull final ConsoleRunConfiguration config,
                                                                        @NotNull final ConnectionRequestor requestor,
                                                                        @NotNull final Project project,
                                                                        final boolean askPassword) {
    return DatabaseConnectionEstablisher.establishConnection(point, config, requestor, project, askPassword);
  }

  /**
   * Exceptions thrown by perform are reported by Executor.perform and then turned into
   * ProcessCanceledException.
   */
  public interface Operation<T> {
    T perform(@NotNull DatabaseConnection connection) throws Exception;
  }

  /**
   * When installed, replaces DatabaseConnectionEstablisher inside Executor; the connections it
   * returns are still prepared, tracked and released like any other.
   */
  public interface ConnectInterceptor {
    CompletionStage<DatabaseConnection> establishConnection(@NotNull DatabaseConnectionPoint point,
                                                            @NotNull ConsoleRunConfiguration runConfig,
                                                            @NotNull ConnectionRequestor requestor,
                                                            @NotNull Project project,
                                                            boolean askPassword);
  }

  /**
   * state is true after a connection is established and tracked, false after it is released;
   * delivery is posted with invokeLater.
   */
  public interface Listener {
    void connectionChanged(@NotNull DatabaseConnection connection, boolean state);
  }
}
