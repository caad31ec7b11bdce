/*
 * Runs console and data-grid requests against one JDBC data source over a single connection that
 * is opened lazily and shared by all requests. Each visited DataRequest (query, call,
 * insert/update/delete, composite, transaction, schema switch, raw) becomes a task handed to
 * submitRequest. The connection, the transaction marker and the current search path belong to the
 * engine as a whole. createRequestContext decides for each request whether it starts or joins a
 * transaction, onRequestStarted and onRequestFinished switch the search path around the request,
 * and getConnection reopens and prepares a connection that is no longer ready. Statements go
 * through SmartStatements, whose audit callbacks reach EngineAuditService; it tracks running
 * statements so cancelPendingRequests can cancel them. Data-changing work is wrapped in
 * OperationBase subclasses that commit, roll back or roll back to a savepoint, and query rows are
 * streamed in chunks to a DataConsumer.
 */
package com.intellij.database.console;

import com.intellij.database.DataBus;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.ConnectionRequestor;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dataSource.connection.audit.AuditService;
import com.intellij.database.dataSource.connection.statements.CallableStatementData;
import com.intellij.database.dataSource.connection.statements.ClosableResultsProducer;
import com.intellij.database.dataSource.connection.statements.Configuration;
import com.intellij.database.dataSource.connection.statements.ParameterizedStatementData;
import com.intellij.database.dataSource.connection.statements.ResultsProducer;
import com.intellij.database.dataSource.connection.statements.SmartStatementMark;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.SmartStatementsUtil;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.connection.statements.StatementParameters;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.datagrid.AutoValueDescriptor;
import com.intellij.database.datagrid.AutoValueDescriptor.DelegateDescriptor;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataConsumer.Column;
import com.intellij.database.datagrid.DataConsumer.Row;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DataRequest.*;
import com.intellij.database.datagrid.PreparedStatementContext;
import com.intellij.database.datagrid.RawStatementContext;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.datagrid.mutating.QueryData;
import com.intellij.database.datagrid.mutating.RowMutation;
import com.intellij.database.datagrid.mutating.RowQueryData;
import com.intellij.database.datagrid.mutating.RowUpdateData;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.remote.jdbc.helpers.JdbcHelper;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.run.actions.TransactionAction;
import com.intellij.database.run.audit.MeasuringDataAuditor;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.GuardedRef;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.rmi.RemoteUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TObjectHashingStrategy;
import gnu.trove.TObjectIntHashMap;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.datagrid.DataRequest.*;

/**
 * The engine is the ConnectionRequestor passed to the connection manager in createConnection, and
 * the requestor passed to getObjects when rows are fetched.
 */
public class JdbcEngine extends AbstractEngine implements DataProducer, ConnectionRequestor {
  /**
   * createRequestContext copies mySupportsSavepoints into every context under this key, so the
   * value reflects the last prepareConnection call and is false before any connection is prepared.
   */
  public static final Key<Boolean> SUPPORTS_SAVEPOINTS_KEY = Key.create("SUPPORTS_SAVEPOINTS");
  private static final Logger LOG = Logger.getInstance(JdbcEngine.class);
  /**
   * Treats two RowQueryData as equal when their column data lists compare equal; the SQL text and
   * offsets are not compared. mergedQueryData uses this to fold identical per-row statements into
   * one entry with a repeat count.
   */
  private static final TObjectHashingStrategy<RowQueryData> QUERY_DATA_HASHING_STRATEGY = new TObjectHashingStrategy<RowQueryData>() {
    @Override
    public int computeHashCode(RowQueryData object) {
      return Comparing.hashcode(object.getColumnsData());
    }

    @Override
    public boolean equals(RowQueryData o1, RowQueryData o2) {
      return Comparing.equal(o1.getColumnsData(), o2.getColumnsData());
    }
  };

  /**
   * Transitions: addStatement sets RUNNING, delivery of the first results producer moves RUNNING
   * to STREAMING, cancelPendingRequests moves RUNNING or STREAMING to CANCELED, and removing the
   * last tracked statement returns to IDLE. checkCanceled throws only in CANCELED.
   */
  private enum State {
    IDLE, RUNNING, STREAMING, CANCELED
  }

  private final DatabaseAccessController myDatabaseAccessController;

  private final JdbcDriverManager myDriverManager;
  /**
   * Concurrent because cancelPendingRequests copies it on the caller's thread while the audit
   * callbacks add and remove marks during execution.
   */
  private final List<SmartStatementMark> myCurrentStatements = ContainerUtil.createConcurrentList();
  private final LocalDataSource myDataSource;
  private final EngineAuditService myAuditService;
  private final EngineConnectionWatcher myConnectionWatcher;
  /**
   * Called only inside getConnection, which also synchronizes on this object, so the factory
   * doubles as the lock that serializes connection creation.
   */
  private final ThrowableComputable<GuardedRef<DatabaseConnection>, Exception> myConnectionFactory;

  /**
   * Volatile so that clearing it in terminate or releaseConnection is seen by other threads. Null
   * means there is no open connection.
   */
  private volatile GuardedRef<DatabaseConnection> myConnection;
  /**
   * Holds one of the shared markers (AUTO_COMMIT, NONE, START_NEW, IN_PROGRESS) or an owner-bound
   * marker made by newTxMarker in createRequestContext. finishTx resets it after an explicit
   * commit or rollback.
   */
  private DataRequest.TxMarker myTxMarker;
  /**
   * The non-ephemeral owner of the running transaction. It is cleared after every TxRequest and
   * when a request from a different owner creates its context.
   */
  private DataRequest.Owner myTransactionOwner;
  private ConsoleRunConfiguration myConfiguration;
  private final AtomicReference<State> myState = new AtomicReference<>(State.IDLE);
  private boolean mySupportsSavepoints;

  /**
   * True only while loadSearchPath runs. EngineAuditService treats every statement issued in that
   * window as a system query, so those statements are not audited.
   */
  private volatile boolean mySystemQuery;
  /**
   * The last known search path. The access controller reads it lazily, and each MyContext captures
   * it as startPath.
   */
  private volatile SearchPath mySearchPath;
  /**
   * Set in getConnection each time a new connection is created, to the guessed dialect or the
   * generic one; it is null before the first attempt.
   */
  private DatabaseDialectEx myDialect;
  private Dbms myDbms;

  public JdbcEngine(@NotNull Project project,
                    @NotNull DataBus.Producing messageBus,
                    @NotNull LocalDataSource dataSource,
                    @Nullable ConsoleRunConfiguration configuration) {
    // The auto-commit default comes from the data source settings.
    this(project, messageBus, dataSource, configuration, dataSource.isAutoCommit());
  }

  public JdbcEngine(@NotNull Project project,
                    @NotNull DataBus.Producing messageBus,
                    @NotNull LocalDataSource dataSource,
                    @Nullable ConsoleRunConfiguration configuration, boolean autoCommit) {
    super(project, messageBus);
    myDataSource = dataSource;
    myDriverManager = JdbcDriverManager.getDriverManager(project);
    myConfiguration = configuration;
    // Without a run configuration, the factory fetches the default one on each connect and stores
    // it in myConfiguration, so terminate later releases the driver for the configuration actually
    // used.
    myConnectionFactory = configuration == null ?
                          () -> {
                            myConfiguration = myDriverManager.getDefaultRunConfiguration(myDataSource, null);
                            return createConnection();
                          } :
                          this::createConnection;
    // Seeds the transaction marker from the auto-commit flag. prepareConnection treats only
    // AUTO_COMMIT as auto-commit mode.
    myTxMarker = DataRequest.getInitialTxMarker(autoCommit);
    myDatabaseAccessController = createAccessController();
    myAuditService = new EngineAuditService();
    myConnectionWatcher = new EngineConnectionWatcher(project, dataSource, this);
  }

  @NotNull
  private DatabaseAccessController createAccessController() {
    Project project = getProject();
    DbDataSource dataSource = DbImplUtil.getDbDataSource(project, myDataSource);
    if (dataSource == null) return DatabaseAccessController.alwaysSuccess();
    DatabaseAccessController.PsiBasedReadOnly psiBased = new DatabaseAccessController.PsiBasedReadOnly(
      project, DbSqlUtil.getSqlDialect(myDataSource),
      dataSource,
      () -> mySearchPath);
    return new DatabaseAccessController.DataSourceBased(dataSource, psiBased);
  }

  @Nullable
  private GuardedRef<DatabaseConnection> createConnection() {
    // The namespace is read before connecting so the new connection can target the current object
    // of the known search path; it is null when no path is known yet.
    ObjectPath currentNamespace = getCurrentNamespace();
    try {
      GuardedRef<DatabaseConnection> connection =
        DatabaseConnectionManager.getInstance().build(getProject(), myDataSource)
          .setRequestor(this)
          .setRunConfiguration(myConfiguration)
          .setDestination(currentNamespace)
          .create();
      if (connection != null) {
        String dest = "";
        // The destination is named only when the manager connected to a connection point other
        // than the data source itself and the driver's bounds yield a non-empty object name for
        // the namespace; otherwise the message is just "Connected".
        if (connection.get().getConnectionPoint() != myDataSource) {
          DatabaseDriver driver = myDataSource.getDatabaseDriver();
          DatabaseDriver.Bounds bounds = driver == null ? null : driver.getConnectionBounds();
          String bounded = bounds == null ? null : JdbcUrlParserUtil.getObjectItem(currentNamespace, bounds.boundTo);
          if (StringUtil.isNotEmpty(bounded)) dest = " to " + bounded;
        }
        getDataAuditor().print(getRequestContext(), "Connected" + dest);
      }
      // The watcher is notified even when no connection was produced; it then receives null.
      myConnectionWatcher.connected(connection == null ? null : connection.get());
      return connection;
    }
    catch (Exception e) {
      ErrorHandler handler = new ErrorHandler();
      DatabaseConnectionManager.handleConnectionError(e, handler, myDataSource.getName(), myDataSource.getDbms());
      getDataAuditor().error(getRequestContext(), handler.getSummary(), null);
      // Any failure is reported to the auditor as the handler's summary and rethrown as
      // ProcessCanceledException, so callers see a cancellation instead of the original exception.
      throw new ProcessCanceledException(e);
    }
  }

  @Nullable
  public DatabaseConnection getCurrentConnection() {
    // Returns the shared connection wrapped for the current request owner's department, so the
    // same connection can be handed out under different purposes.
    return myConnection == null ? null : purposedConnection(myConnection.get());
  }

  @Nullable
  public DatabaseConnection getConnection() throws Exception {
    return getConnection(true);
  }

  @Nullable
  private SearchPath getSearchPath() {
    return mySearchPath;
  }

  /**
   * Loads the search path from the server and stores it. Failures are only logged, and the
   * previously stored path is kept.
   */
  private void requestSearchPath(@NotNull DatabaseConnection connection) {
    try {
      SearchPath searchPath = loadSearchPath(connection);
      setSearchPath(searchPath);
    }
    catch (Exception e) {
      LOG.warn(getErrorMessage(e, myDataSource.getName(), myDataSource.getDbms()));
    }
  }

  @Nullable
  private SearchPath loadSearchPath(@NotNull DatabaseConnection connection) throws SQLException {
    // The flag is cleared in finally, so statements that run after a failed load are audited
    // again.
    mySystemQuery = true;
    try {
      return myDialect.tryToLoadSearchPath(myDataSource, connection);
    }
    finally {
      mySystemQuery = false;
    }
  }

  /**
   * Runs the load inside PotentiallyAtomicOperation. The transparent body returns true, so perform
   * yields true only when no helper is available. Outside auto-commit the helper therefore always
   * undoes the load's statements, by a full rollback if the transaction just started or by a
   * savepoint otherwise, which leaves the user's transaction as it was.
   */
  private void requestSearchPathTransparent(@NotNull DatabaseConnection connection) throws Exception {
    new PotentiallyAtomicOperation(new PotentiallyTransparentOperation() {
      @Override
      boolean transparent(@NotNull DatabaseConnection connection) {
        requestSearchPath(connection);
        return true;
      }
    }, isTransactionJustStarted()).perform(connection);
  }

  /**
   * The only writer of mySearchPath. Callers use it both for paths confirmed by the server and for
   * requested paths to apply at the next connect.
   */
  private void setSearchPath(@Nullable SearchPath searchPath) {
    mySearchPath = searchPath;
  }

  @Nullable
  private DatabaseConnection getConnection(boolean setCurrentSchema) throws Exception {
    DatabaseConnection connection = getCurrentConnection();
    boolean freshConnection = false;
    // When the current connection is missing, closed or invalid, the old one is released without
    // transaction bookkeeping and a new one is built under the factory lock. Dbms and dialect are
    // refreshed only on this path.
    if (!isConnectionReady(connection)) {
      synchronized (myConnectionFactory) {
        // A non-explicit release rolls back a pending transaction on the old connection but leaves
        // myTxMarker untouched.
        releaseConnection(false);
        GuardedRef<DatabaseConnection> ref = myConnectionFactory.compute();
        myConnection = ref;
        connection = ref == null ? null : purposedConnection(ref.get());
        freshConnection = true;
      }
      myDbms = myDataSource.getDbms();
      myDialect = ObjectUtils.notNull(DbImplUtil.guessDatabaseDialect(myDbms), DatabaseDialects.getGenericDialect());
    }
    // A new connection that still fails the readiness check is released explicitly and dropped, so
    // the next call tries again rather than reusing it.
    if (!isConnectionReady(connection)) {
      releaseConnection(true);
      myConnection = null;
      connection = null;
    }
    if (connection == null) {
      getDataAuditor().error(getRequestContext(), "Connection failed", null);
    } else {
      // The current schema is applied only when the caller asks for it and the connection is new.
      // prepareConnection still resets auto-commit, isolation and read-only on reused connections
      // too.
      prepareConnection(connection, setCurrentSchema && freshConnection);
    }
    return connection;
  }

  @Nullable
  private DatabaseConnection purposedConnection(@Nullable DatabaseConnection connection) {
    if (connection == null) return null;
    DatabaseDepartment department = currentDepartment();
    return department == null ? connection : SmartStatements.purposed(connection, department);
  }

  @Nullable
  private DatabaseDepartment currentDepartment() {
    Context context = getRequestContextIfAny();
    if (context == null) return null;
    DepartmentHolder holder = ObjectUtils.tryCast(context.request.owner, DepartmentHolder.class);
    return holder == null ? null : holder.getDepartment();
  }

  /**
   * While rows are streaming, cancellation is cooperative: the state flips to CANCELED and the
   * next checkCanceled in the fetch loop throws. While statements are running, their marks are
   * copied and cancelled on a pooled thread. Returns false when there is no current request or the
   * state is IDLE or already CANCELED.
   */
  @Override
  public boolean cancelPendingRequests() {
    super.cancelPendingRequests();
    Context context = getRequestContextIfAny();
    if (context == null) return false;
    if (myState.compareAndSet(State.STREAMING, State.CANCELED)) {
      getDataAuditor().print(context, "Cancelling...");
      return true;
    }
    if (myState.compareAndSet(State.RUNNING, State.CANCELED)) {
      List<SmartStatementMark> marks = ContainerUtil.newArrayList(myCurrentStatements);
      // With no tracked statements the state is still CANCELED and true is returned, so the next
      // checkCanceled stops the request.
      if (marks.isEmpty()) return true;
      AppExecutorUtil.getAppExecutorService().submit(() -> {
        // The context is compared by identity before and after a 500 ms pause. If the request
        // finished or another one replaced it in the meantime, nothing is cancelled.
        if (getRequestContextIfAny() != context) return;
        TimeoutUtil.sleep(500);
        if (getRequestContextIfAny() != context) return;
        getDataAuditor().print(context, "Cancelling...");
        for (SmartStatementMark mark : marks) {
          // Failures of one mark are ignored so the remaining marks are still cancelled.
          try {
            mark.cancel();
          }
          catch (Throwable ignore) {
          }
        }
      });
      return true;
    }
    return false;
  }

  @NotNull
  public LocalDataSource getDataSource() {
    return myDataSource;
  }

  @Override
  public void terminate() {
    super.terminate();
    GuardedRef<DatabaseConnection> connection = myConnection;
    ConsoleRunConfiguration configuration = myConfiguration;
    myConnectionWatcher.stop();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      if (connection != null) connection.close();
      myDriverManager.releaseDriver(myDataSource, configuration);
    });
    myConnection = null;
  }

  @Override
  public void visitQuery(@NotNull QueryRequest r) {
    submitRequest(r, () -> {
      Executor executor = createExecutor(r);
      if (executor == null) return false;
      DatabaseConnection connection = getConnection();
      QueryExecutionOperation operation = new QueryExecutionOperation(executor, r);
      return connection != null && new SilentOperation(operation, myDbms.isRedshift() || isTransactionJustStarted()).perform(connection);
    });
  }

  @Override
  public void visitCall(DataRequest.CallRequest r) {
    submitRequest(r, () -> {
      DatabaseConnection connection = getConnection();
      if (connection == null) return false;
      CallOperation call = new CallOperation(r);
      return wrap(call, connection.getDbms()).perform(connection);
    });
  }

  /**
   * When TransactionAction reports transaction support for the dbms, TransactionOperation
   * temporarily disables auto-commit so the work commits or rolls back as a whole. Otherwise
   * PotentiallyAtomicOperation protects the work only on connections that are already in
   * manual-commit mode.
   */
  private OperationBase wrap(@NotNull AtomicOperation operation, @NotNull Dbms dbms) {
    if (TransactionAction.isTransactionsSupported(dbms)) {
      return new TransactionOperation(operation);
    }
    else {
      return new PotentiallyAtomicOperation(operation, isTransactionJustStarted());
    }
  }

  @Override
  public void visitUpdate(@NotNull UpdateRequest r) {
    // A single request is executed as a one-element batch through the same path as composite
    // requests.
    executeUpdateStatement(r, ContainerUtil.list(buildDataForUpdate(r)));
  }

  @Override
  public void visitInsert(@NotNull InsertRequest r) {
    executeUpdateStatement(r, ContainerUtil.list(buildDataForInsert(r)));
  }

  @Override
  public void visitDelete(@NotNull DeleteRequest r) {
    executeUpdateStatement(r, ContainerUtil.list(buildDataForDelete(r)));
  }

  @Override
  public void visitComposite(CompositeRequest r) {
    // Builds query data for the DML parts in their original order and executes them as one
    // operation, so a failed part makes the whole group fail and, when a helper is available, be
    // undone together.
    final List<QueryData> infos = ContainerUtil.newArrayList();
    for (DmlRequest request : r.requests) {
      request.accept(new DataRequest.Visitor() {
        @Override
        public void visitInsert(InsertRequest r) {infos.add(buildDataForInsert(r));}

        @Override
        public void visitUpdate(UpdateRequest r) {infos.add(buildDataForUpdate(r));}

        @Override
        public void visitDelete(DeleteRequest r) {infos.add(buildDataForDelete(r));}
      });
    }
    executeUpdateStatement(r, infos);
  }

  @Override
  public void visitTx(TxRequest r) {
    submitRequest(r, () -> {
      try {
        if (r instanceof DisposalRollbackRequest && myTransactionOwner != r.owner) {
          try {
            getDataAuditor().txCompleted(getRequestContext(), DataAuditor.TxEvent.OWNER_DISPOSAL);
            return false;
          }
          finally {
            myTxMarker = IN_PROGRESS;
          }
        }
        return completeTransaction(r.command == TxCommand.COMMIT);
      }
      finally {
        myTransactionOwner = null;
      }
    });
  }

  /**
   * With no transaction in progress or no open connection, the call succeeds and the audit is
   * silenced. getConnection may replace a stale connection; if the result is still unusable the
   * call returns false.
   */
  protected boolean completeTransaction(boolean commit) throws Exception {
    if (myTxMarker.isTransactionInProgress() && getCurrentConnection() != null) {
      DatabaseConnection connection = getConnection();
      if (connection == null || !isConnectionReady(connection)) {
        suppressAudit();
        return false;
      }
      finishTx(connection, commit, true);
      return true;
    }
    else {
      suppressAudit();
      return true;
    }
  }

  /**
   * Commits or rolls back only when the connection is in manual-commit mode and the marker says a
   * transaction is running. An explicit call reports the event and, in finally, resets the marker
   * from the connection's real auto-commit flag even if commit throws. A non-explicit call, made
   * by releaseConnection(false), leaves the marker as it was.
   */
  private void finishTx(@NotNull DatabaseConnection connection, boolean commit, boolean explicit) throws SQLException {
    boolean autoCommit = connection.getAutoCommit();
    try {
      if (!autoCommit && myTxMarker.isTransactionInProgress()) {
        if (commit) connection.commit();
        else connection.rollback();
        if (explicit) {
          DataAuditor.TxEvent event = commit ? DataAuditor.TxEvent.COMPLETED : DataAuditor.TxEvent.REVERTED;
          getDataAuditor().txCompleted(getRequestContext(), event);
        }
        suppressAudit();
      }
    }
    finally {
      if (explicit) {
        myTxMarker = getInitialTxMarker(autoCommit);
      }
    }
  }

  @Override
  public void visitSchemaSwitch(@NotNull SchemaSwitchRequest r) {
    submitRequest(r, () -> {
      DatabaseConnection connection;
      DatabaseConnection prevConnection = connection = getCurrentConnection();
      boolean reconnect = willReconnect(r.pathToSwitch.getCurrent());

      if (!r.forced && reconnect && connection != null) {
        suppressAudit();
        return Boolean.FALSE;
      }

      if (reconnect && connection != null) {
        // Releasing without explicit bookkeeping rolls back a pending transaction but keeps the
        // marker.
        releaseConnection(false);
      }

      if (connection == null && !r.forced) {
        setSearchPath(r.pathToSwitch);
        suppressAudit();
        return Boolean.TRUE;
      }

      if (reconnect) {
        setSearchPath(r.pathToSwitch);
        connection = getConnection(true);
        return connection != null;
      }
      else {
        connection = getConnection(false);
      }
      // Resetting to the server default is allowed only when getConnection returned the same
      // object that was current before the request.
      return connection != null && performSchemaSwitch(connection, r.pathToSwitch, prevConnection == connection);
    });
  }

  @Override
  public void visitRaw(RawRequest r) {
    submitRequest(r, () -> {
      DatabaseConnection connection = getConnection();
      if (connection == null) return false;
      try {
        r.processRaw(getRequestContext(), connection);
      }
      catch (ProcessCanceledException ignore) {
      }
      catch (Throwable ex) {
        getRequestContext().reportException(ex, null);
      }

      return true;
    });
  }

  @Override
  @NotNull
  protected Context createRequestContext(@NotNull DataRequest request) {
    // Ownership is kept only for consecutive requests from the same owner.
    myTransactionOwner = myTransactionOwner == request.owner ? myTransactionOwner : null;
    boolean startedTransaction = false;
    if (!isConnectionReady(getCurrentConnection()) || myTxMarker == NONE) {
      // For example, NONE becomes getInitialTxMarker(true), and START_NEW on a dead connection
      // becomes getInitialTxMarker(false), so a dead connection drops any transaction in progress.
      myTxMarker = getInitialTxMarker(myTxMarker == AUTO_COMMIT || myTxMarker == NONE);
    }
    // Fails when another owner's marker is active. For example, marker "@A" owned by A versus a
    // request carrying START_NEW makes ownerFailed true.
    boolean ownerFailed = myTxMarker.getOwner() != null && myTxMarker != request.getTxMarker();
    if (!ownerFailed && !(request instanceof TxRequest) &&
        (request.getTxMarker() == START_NEW ||
         myTxMarker == START_NEW || myTxMarker == IN_PROGRESS)) {
      // startedTransaction is true unless the engine marker was IN_PROGRESS. For example,
      // START_NEW followed by a query from owner "Q" yields a new marker "@Q" and
      // startedTransaction true.
      startedTransaction = myTxMarker != IN_PROGRESS;
      TxMarker marker = myTxMarker = newTxMarker("@" + request.owner.getDisplayName(), request.owner);
      Owner owner = marker.getOwner();
      if (owner instanceof OwnerEx) {
        // Non-ephemeral owners always become the transaction owner and get a disposal hook.
        // Ephemeral owners get a hook only when joining a running transaction; a transaction they
        // start is committed in onRequestFinished.
        if (!((OwnerEx)owner).isEphemeral() || !startedTransaction) {
          myTransactionOwner = ((OwnerEx)owner).isEphemeral() ? null : owner;
          // Disposing the owner queues a DisposalRollbackRequest unless the engine is already
          // disposed. visitTx rolls back only if that owner still holds the transaction.
          Disposer.register(request.owner, () -> {
            if (isDisposed()) return;
            processRequest(new DisposalRollbackRequest(owner, marker));
          });
        }
      }
    }
    Context context = new MyContext(this, request, mySearchPath, startedTransaction);
    if (ownerFailed) {
      // reportError throws, so in this case the context is never returned and the request is
      // cancelled.
      reportError(context, "locked by transaction: " + myTxMarker.getOwner().getDisplayName());
    }
    context.putUserData(SUPPORTS_SAVEPOINTS_KEY, mySupportsSavepoints);
    return context;
  }

  @NotNull
  @Override
  public AuditService getAuditService() {
    return myAuditService;
  }

  /**
   * Reports the message through the context, then throws ProcessCanceledException wrapping it, so
   * this method never returns normally.
   */
  private static void reportError(@NotNull Context context, @NotNull String message) {
    ExecutionException th = new ExecutionException(message);
    context.reportException(th, null);
    throw new ProcessCanceledException(th);
  }

  @Nullable
  private Object getQueryType(@NotNull String queryText, @NotNull DataRequest r) {
    try {
      if (r instanceof ConsoleDataRequest) {
        return ((ConsoleDataRequest)r).resultType;
      }
      LocalDataSource dataSource = getDataSource();
      return DbSqlUtil.parseQueryType(getProject(), DbSqlUtil.getSqlDialect(dataSource), DbImplUtil.getDbDataSource(getProject(), dataSource),
                                      getSearchPath(), queryText);
    }
    catch(Exception e) {
      LOG.warn(e);
    }

    return null;
  }

  @Nullable
  public ObjectPath getCurrentNamespace() {
    // Returns the current object of the stored search path, or whatever SearchPath.getCurrent
    // returns for null when no path is known.
    return SearchPath.getCurrent(mySearchPath);
  }

  /**
   * A null connection, a closed one or any exception during the check counts as not ready. When
   * JdbcConsoleRunContext.isJTds is true for the data source, isValid is skipped; otherwise
   * isValid waits up to 20 seconds.
   */
  private boolean isConnectionReady(@Nullable DatabaseConnection connection) {
    if (connection == null) return false;
    try {
      return !connection.getJdbcConnection().isClosed() &&
             (JdbcConsoleRunContext.isJTds(myDataSource) || connection.getJdbcConnection().isValid(20));
    }
    catch (Exception ignore) {
    }
    return false;
  }

  /**
   * Aligns a connection with the engine state. Auto-commit is on only for the AUTO_COMMIT marker,
   * savepoint support is recorded, the owner's isolation is applied, and read-only is set where
   * the dbms allows it. Then, with a known path and setCurrentSchema, the schema is switched if
   * dynamic switching is supported; with no known path, the path is loaded transparently.
   */
  private void prepareConnection(@NotNull DatabaseConnection connection, boolean setCurrentSchema) throws Exception {
    boolean autoCommit = myTxMarker == AUTO_COMMIT;
    DatabaseMetaData metaData = connection.getMetaData();
    mySupportsSavepoints = metaData != null && metaData.supportsSavepoints();
    if (connection.getAutoCommit() != autoCommit) connection.setAutoCommit(autoCommit);
    setTxIsolation(connection);
    // Read-only is changed in auto-commit mode or when the dbms allows changing it inside a
    // transaction, and in both cases only if it can be changed on the fly.
    if (autoCommit || DbImplUtil.supportsReadOnlyChangeDuringTx(myDbms)) {
      if (DbImplUtil.supportsReadOnlyChangeOnTheFly(myDbms)) {
        DbImplUtil.tryToSetReadOnly(connection, myDataSource.isReadOnly());
      }
    }

    SearchPath schema = mySearchPath;
    if (setCurrentSchema && schema != null) {
      if (DbImplUtil.supportsDynamicSchemaSwitching(myDataSource)) performSchemaSwitch(connection, schema, false);
    }
    else if (schema == null) {
      requestSearchPathTransparent(connection);
    }
  }

  /**
   * Only owners implementing TxIsolationOwner influence isolation, and only when the dbms supports
   * isolation levels and a request is running.
   */
  private void setTxIsolation(@NotNull DatabaseConnection dbConnection) throws SQLException {
    Context context = getRequestContextIfAny();
    if (!TransactionAction.TxIsolation.levelsSupported(myDbms) || context == null) return;
    TxIsolationOwner owner = ObjectUtils.tryCast(context.request.owner, TxIsolationOwner.class);
    if (owner == null || !shouldChangeIsolation(dbConnection, owner, context)) return;
    dbConnection.getJdbcConnection().setTransactionIsolation(owner.getTxIsolation());
  }

  /**
   * After a request, reads the connection's actual isolation and stores it in the context when the
   * context is a TxContext. Metadata errors are logged and the context is left unchanged.
   */
  private void storeTxIsolation(@NotNull Context context, @NotNull DatabaseConnection connection) {
    if (!TransactionAction.TxIsolation.levelsSupported(myDbms)) return;
    Connection jdbcConnection = connection.getJdbcConnection();
    try {
      DatabaseMetaData metaData = connection.getMetaData();
      if (metaData == null || !metaData.supportsTransactions()) return;
      int isolation = jdbcConnection.getTransactionIsolation();
      ObjectUtils.consumeIfCast(context, TxContext.class, txContext -> txContext.setIsolation(isolation));
    }
    catch (SQLException e) {
      LOG.warn(e);
    }
  }

  /**
   * Every condition must hold. For example, an owner asking for a non-default level on a request
   * marked IN_PROGRESS gets false, so a running transaction keeps its isolation. With
   * myDbms.isSybase() the per-level support check is skipped. A level already in effect is not set
   * again.
   */
  private boolean shouldChangeIsolation(@NotNull DatabaseConnection connection,
                                        @NotNull TxIsolationOwner owner,
                                        @NotNull Context context) {
    try {
      DatabaseMetaData data = connection.getMetaData();
      Connection jdbcConnection = connection.getJdbcConnection();
      int ownerIsolation = owner.getTxIsolation();
      return data != null &&
             data.supportsTransactions() &&
             (context.request.getTxMarker() == AUTO_COMMIT ||
              context.request.getTxMarker() == START_NEW) &&
             ownerIsolation != TransactionAction.TxIsolation.DEFAULT.getIsolation() &&
             (myDbms.isSybase() || data.supportsTransactionIsolationLevel(ownerIsolation)) &&
             jdbcConnection.getTransactionIsolation() != ownerIsolation;
    }
    catch (SQLException e) {
      LOG.warn(e);
    }
    return false;
  }

  /**
   * First tries a JDBC-level switch; an SQLException there is reported and the switch fails.
   * Otherwise it runs dialect SQL. If the dialect has no SQL for the path, reset is allowed, the
   * target is a database and the connection point is database-bounded, it runs the reset SQL and
   * then reloads the path from the server instead of assuming the requested one.
   */
  private boolean performSchemaSwitch(@NotNull DatabaseConnection connection,
                                      @NotNull SearchPath searchPath,
                                      boolean allowReset) {
    try {
      if (DbImplUtil.switchSchemaThroughJdbc(searchPath, connection, myDataSource)) {
        setSearchPath(searchPath);
        return true;
      }
    }
    catch (SQLException e) {
      getRequestContext().reportException(e, null);
      return false;
    }
    String setSchemaSql = DbImplUtil.getSearchPathSql(searchPath, myDataSource, myDialect);
    String sql;
    if (setSchemaSql == null &&
        allowReset &&
        searchPath.getCurrent().kind == ObjectKind.DATABASE &&
        JdbcUrlParserUtil.isDatabaseBounded(connection.getConnectionPoint())) {
      sql = myDialect.sqlResetSearchPath();
    }
    else {
      sql = setSchemaSql;
    }
    // Without either kind of SQL the switch fails and the stored path is left unchanged.
    if (sql == null) return false;
    // Reference comparison tells which branch produced sql. For example, if setSchemaSql is null
    // and the reset SQL was chosen, requestSearchPath is true.
    boolean requestSearchPath = sql != setSchemaSql;
    // The path is stored only after the statement succeeds; rightOr(false) turns an execution
    // failure into false.
    return SmartStatements.poweredBy(connection).simple().execute(sql, producer -> {
      if (requestSearchPath) requestSearchPath(connection);
      else setSearchPath(searchPath);
      return true;
    }).rightOr(false);
  }

  /**
   * Marks the current context silent for MeasuringDataAuditor; it requires a current request
   * context.
   */
  private void suppressAudit() {
    MeasuringDataAuditor.SILENT_KEY.set(getRequestContext(), true);
  }

  @Nullable
  private RowQueryData buildDataForSelect(@NotNull ConditionQueryRequest r) {
    RowQueryData data = r.rowQueryData;
    String sql = data.getSql();
    String alias = r.table == null ? DbImplUtil.findFreeAlias(getProject(), myDbms, sql, "a") : "t";
    DdlBuilder builder = getConditionRequestQuery(r, alias);
    if (builder == null) return null;
    // The builder starts from a copy of the wrapped SQL, so the recorded placeholder offsets are
    // positions in the final statement.
    final JdbcEngine.OffsetSavingBuilder offsetSavingBuilder = new JdbcEngine.OffsetSavingBuilder(builder);
    offsetSavingBuilder.space().keyword("WHERE").space();

    List<ColumnQueryData> newData = DbImplUtil.composeWhereConditionWithParameters(offsetSavingBuilder, data, alias, myDbms);
    return new RowQueryData(newData, offsetSavingBuilder.getOffsets(), offsetSavingBuilder.getStatement());
  }

  @Nullable
  private DdlBuilder getConditionRequestQuery(@NotNull ConditionQueryRequest r, @NotNull String alias) {
    if (r.table != null) {
      return DbImplUtil.createSelectAllQuery(r.table, myDbms, myDataSource);
    }
    else {
      String sql = r.rowQueryData.getSql();
      return DbImplUtil.wrapSelectQuery(getProject(), myDbms, sql, alias);
    }
  }

  @NotNull
  public QueryData buildDataForDelete(@NotNull DeleteRequest r) {
    return mergedQueryData(r.context.getMutations(), mutation -> {
                             String alias = myDbms.isDb2() ? "t" : null;
                             final OffsetSavingBuilder builder = new OffsetSavingBuilder(DbImplUtil.createBuilderForExec(myDialect));
                             List<ColumnQueryData> filtered = DbImplUtil.getWhereClauseColumns(
                               r.context.getTable(), mutation.getData(), myDbms
                             );
                             if (myDbms.isClickHouse()) {
                               builder.keyword("ALTER").space()
                                 .keyword("TABLE").space()
                                 .qualifiedRef(r.context.getTable()).space()
                                 .keyword("DELETE").space();
                             } else {
                               builder.keyword("DELETE").space().keyword("FROM").space()
                                 .qualifiedRef(r.context.getTable()).space();
                             }

                             if (alias != null) builder.alias(alias).space();
                             builder.keyword("WHERE").space();
                             List<ColumnQueryData> whereData = DbImplUtil.composeWhereConditionWithParameters(builder, filtered, alias, myDbms);
                             String sql = builder.getStatement();
                             return new RowQueryData(whereData, builder.getOffsets(), sql);
                           }
      , QueryData.Operation.DELETE
    );
  }

  @NotNull
  public QueryData buildDataForUpdate(@NotNull UpdateRequest r) {
    Dbms dbms = myDataSource.getDbms();

    final String alias = dbms.isSqlite() || dbms.isPostgres() || dbms.isTransactSql() ||
                         dbms.isVertica() || dbms.isCassandra() || dbms.isHive() || dbms == Dbms.FRONTBASE ?
                         null : "t";

    return mergedQueryData(r.context.getMutations(),
                           mutation -> {
                             final DataConsumer.Row row = mutation.getRow();
                             // Key columns are chosen from the context's columns, not from the
                             // changed data, so the WHERE clause can identify the row even when
                             // only non-key columns change.
                             List<DataConsumer.Column> keyColumns = DbImplUtil.getWhereClauseColumns(r.context.getTable(), ObjectUtils.assertNotNull(
                               r.context.getColumns()), myDbms);

                             final OffsetSavingBuilder builder = new OffsetSavingBuilder(DbImplUtil.createBuilderForExec(myDialect));
                             builder.keyword("UPDATE").space().qualifiedRef(r.context.getTable()).space();
                             if (alias != null) builder.alias(alias).space();
                             builder.keyword("SET").space();
                             boolean first = true;
                             List<ColumnQueryData> columnsData = ContainerUtil.newArrayList();
                             for (ColumnQueryData data : mutation.getData()) {
                               DataConsumer.Column targetColumn = data.getColumn();
                               if (!first) builder.symbol(",").space(); else first = false;
                               if (alias != null) builder.alias(alias).symbol(".");
                               builder.identifier(targetColumn.name).space().symbol("=").space();
                               Object value = data.getObject();
                               if (value == ReservedCellValue.DEFAULT) {
                                 builder.keyword("DEFAULT");
                                 continue;
                               }
                               builder.placeholder();
                               columnsData.add(data);
                             }
                             // Counts the SET parameters, which marks where the WHERE parameters
                             // start. For example, SET a=?, b=DEFAULT, c=? WHERE id=? gives
                             // parameters [a, c, id] and an escaping index of 2.
                             int escapingIndex = columnsData.size();

                             builder.space().keyword("WHERE").space();

                             List<ColumnQueryData> keyData = ContainerUtil.map(keyColumns, (column) -> new ColumnQueryData(column, column.getValue(row)));
                             List<ColumnQueryData> whereData = DbImplUtil.composeWhereConditionWithParameters(builder, keyData, alias, myDbms);

                             String sql = builder.getStatement();

                             columnsData.addAll(whereData);

                             return new RowQueryData(columnsData, builder.getOffsets(), sql, escapingIndex);
                           },
                           QueryData.Operation.UPDATE);
  }

  @NotNull
  public QueryData buildDataForInsert(@NotNull InsertRequest r) {
    Dbms dbms = myDataSource.getDbms();
    DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dbms);
    List<RowUpdateData> params = ContainerUtil.newArrayList();
    List<RowMutation> mutations = r.context.getMutations();

    OffsetSavingBuilder builder = new OffsetSavingBuilder(DbImplUtil.createBuilderForExec(dialect));

    for (RowMutation mutation : mutations) {
      List<DelegateDescriptor<ColumnQueryData>> descriptors = createDescriptors(mutation);
      // Despite its name, this predicate selects the columns that take a bound parameter.
      Condition<DelegateDescriptor<ColumnQueryData>> isDefault = d -> !d.isComputed() && !d.isAutogenerated() && !d.hasDefault();
      List<DelegateDescriptor<ColumnQueryData>> forInsert = ContainerUtil.filter(descriptors, isDefault);

      List<Consumer<DdlBuilder>> placeholders = getPlaceholdersForInsert(descriptors, dbms);
      List<String> colNames = getColumnNamesForInsert(descriptors, dbms);

      dialect.sqlInsertInto(builder, r.context.getTable(), colNames, placeholders);
      String sql = builder.getStatement();
      int[] offsets = builder.getOffsets();
      int size = forInsert.size();
      List<ColumnQueryData> delegates = ContainerUtil.map(forInsert, DelegateDescriptor::getDelegate);
      final RowQueryData qData = new RowQueryData(delegates, offsets, sql, size);
      params.add(new RowUpdateData(qData, 1));
      // The builder is reused for the next row; clear also empties the saved offsets.
      builder.clear();
    }
    return new QueryData(params, QueryData.Operation.INSERT);
  }

  @NotNull
  private static List<DelegateDescriptor<ColumnQueryData>> createDescriptors(@NotNull RowMutation mutation) {
    final DataConsumer.Row row = mutation.getRow();
    return JBIterable.from(mutation.getData()).map(data -> {
      Column column = data.getColumn();
      Object value = column.getValue(row);
      boolean autogenerated = value == ReservedCellValue.GENERATED;
      boolean isDefault = value == ReservedCellValue.DEFAULT;
      boolean isComputed = value == ReservedCellValue.COMPUTED;
      return new DelegateDescriptor<>(data, autogenerated, isDefault, isComputed);
    }).toList();
  }

  /**
   * The whole batch is rejected before connecting if any operation is unsupported by the dbms. The
   * exception skips the stack trace in error messages.
   */
  private void executeUpdateStatement(@NotNull DataRequest request, @NotNull final List<QueryData> infos) {
    submitRequest(request, () -> {
      QueryData unsupported = ContainerUtil.find(infos, info -> !info.getOperation().isSupported(myDbms));
      if (unsupported != null) {
        throw new StackTraceFreeException(String.format("%s is not supported by %s tables",
                                            unsupported.getOperation().displayName(),
                                            myDbms.getDisplayName()));
      }

      DatabaseConnection connection = getConnection();
      if (connection == null) return false;
      return wrap(new UpdateOperation(infos), connection.getDbms()).perform(connection);
    });
  }

  @Nullable
  private Executor createExecutor(@NotNull QueryRequest r) {
    if (r instanceof ConditionQueryRequest) {
      RowQueryData data = buildDataForSelect((ConditionQueryRequest)r);
      return data == null ? null : new ParameterizedExecutor(data);
    }
    else {
      return new RegularExecutor(r);
    }
  }

  /**
   * isAtomic says whether the surrounding helper will undo the work when perform returns false,
   * which lets operations phrase their error messages accordingly.
   */
  private interface AtomicOperation {
    boolean perform(@NotNull DatabaseConnection connection, boolean isAtomic) throws Exception;
  }

  private interface Operation {
    boolean perform(@NotNull DatabaseConnection connection) throws Exception;
  }

  /**
   * The consumer receives the ResultsProducer of the executed statement; getStatement gives the
   * SQL used for access checks and validation.
   */
  private interface Executor {
    void execute(@NotNull DatabaseConnection connection,
                 @NotNull Configuration configuration,
                 @NotNull Consumer<ResultsProducer> consumer) throws Exception;

    @NotNull
    String getStatement();
  }

  /**
   * Builds the message by walking the root cause and any chained SQLExceptions, then trims
   * surrounding whitespace.
   */
  @NotNull
  public static String getErrorMessage(Throwable th, String sourceName, Dbms dbms) {
    StringBuilder sb = new StringBuilder();
    return appendErrorMessage(sb, th, sourceName, dbms).toString().trim();
  }

  @NotNull
  public static <T extends AutoValueDescriptor> List<String> getColumnNamesForInsert(@NotNull Collection<T> descriptors,
                                                                                     @NotNull Dbms dbms) {
    return shouldParticipateInInsert(descriptors, dbms).map(ColumnDescriptor::getName).toList();
  }

  @NotNull
  public static <T extends AutoValueDescriptor> List<Consumer<DdlBuilder>> getPlaceholdersForInsert(@NotNull Collection<T> descriptors,
                                                                                                    @NotNull Dbms dbms) {
    return shouldParticipateInInsert(descriptors, dbms)
      .map(d -> d.isAutogenerated() || d.hasDefault() ? (Consumer<DdlBuilder>)builder -> builder.plain("DEFAULT") :
                (Consumer<DdlBuilder>)builder -> builder.placeholder())
      .toList();
  }

  @NotNull
  private static <T extends AutoValueDescriptor> JBIterable<T> shouldParticipateInInsert(@NotNull Collection<T> descriptors,
                                                                                             @NotNull Dbms dbms) {
    DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dbms);
    return JBIterable.from(descriptors).filter(
      d -> !d.isComputed() &&
           (!d.isAutogenerated() || dialect.supportsInsertDefaultIntoAutoVal()) &&
           (!d.hasDefault() || !dbms.isSqlite())
    );
  }

  @NotNull
  private static QueryData mergedQueryData(@NotNull List<RowMutation> mutations,
                                           @NotNull Function<RowMutation, RowQueryData> converter,
                                           @NotNull QueryData.Operation operation) {
    TObjectIntHashMap<RowQueryData> map = new TObjectIntHashMap<>(QUERY_DATA_HASHING_STRATEGY);
    for (RowMutation mutation : mutations) {
      RowQueryData qData = converter.fun(mutation);
      if (!map.increment(qData)) map.put(qData, 1);
    }
    return new QueryData(Arrays.stream(map.keys()).map(o -> new RowUpdateData((RowQueryData)o, map.get((RowQueryData)o))).collect(
      Collectors.toList()),
                         operation);
  }

  /**
   * The root cause decides the main text. An outer SQLException's own message is added first,
   * except for ClickHouse, Hive, Cassandra or Vertica style messages. Text already present in sb
   * is not added again, and chained next exceptions are appended recursively.
   */
  private static StringBuilder appendErrorMessage(@NotNull StringBuilder sb,
                                                  @NotNull Throwable e,
                                                  @NotNull String processName,
                                                  @NotNull Dbms dbms) {
    Throwable t = ExceptionUtil.getRootCause(e);
    String exceptionMessage = e.getMessage();
    boolean isClickHouseException = exceptionMessage != null && StringUtil.startsWithIgnoreCase(exceptionMessage, "ClickHouse exception");
    boolean isHiveException = exceptionMessage != null && StringUtil.startsWithIgnoreCase(exceptionMessage, "org.apache.hive");
    boolean isClickHouseOrHive = isClickHouseException || isHiveException;
    boolean isCassandraException = t.getMessage() != null && StringUtil.startsWithIgnoreCase(t.getMessage(), "com.datastax");
    boolean isVerticaException = t.getMessage() != null && StringUtil.startsWithIgnoreCase(t.getMessage(), "com.vertica.support.exceptions.");
    boolean isCassandraOrVertica = isCassandraException || isVerticaException;
    if (e != t && e instanceof SQLException && !isClickHouseOrHive && !isCassandraOrVertica) {
      String message = JdbcUtil.getMessage(e);
      if (StringUtil.indexOf(sb, message) == -1) {
        sb.append(JdbcUtil.getMessagePrefix(e)).append(message).append("\n");
      }
    }
    if (t instanceof UnsupportedOperationException) {
      sb.append(JdbcUtil.getMessage(t));
    }
    else if (t instanceof SQLException || isClickHouseOrHive) {
      String message = JdbcUtil.getMessage(t);
      if (StringUtil.indexOf(sb, message) == -1) {
        sb.append(JdbcUtil.getMessagePrefix(t)).append(message);
      }
      // The returned trace is discarded; the call is made only so the trace is logged.
      ExceptionUtil.getUserStackTrace(t, LOG);
      // When that error code appears anywhere in the collected text, a localized hint naming the
      // process is appended.
      if (StringUtil.contains(sb, "ORA-12705:")) {
        sb.append("\n").append(DatabaseMessages.message("error.message.ora.nls", processName));
      }

      SQLException next = ObjectUtils.doIfCast(t, SQLException.class, ex -> ex.getNextException());
      // The identity check stops recursion on an exception that chains to itself.
      if (next != null && next != t) {
        appendErrorMessage(sb.append("\n"), next, processName, dbms);
      }
    }
    else if (isCassandraOrVertica) {
      sb.append(JdbcUtil.getMessage(e));
    }
    else if (t instanceof RemoteException) {
      // Remote failures keep their class name through toString.
      sb.append(t.toString());
      ExceptionUtil.getUserStackTrace(t, LOG);
    }
    else if (t instanceof EOFException && e instanceof RemoteException) {
      // Checked only when the root cause is not itself a RemoteException; an end-of-stream under a
      // remote call is reported as the process having exited.
      sb.append(processName).append(": process exited");
    }
    else if (t instanceof FileNotFoundException && isRedshiftDriverFailure(t)) {
      sb.append(DatabaseMessages.message("error.message.redshift.file.not.found"));
    }
    else if (t instanceof IOException) {
      sb.append(t.toString());
    }
    else if (t instanceof ExecutionException) {
      sb.append(JdbcUtil.getMessage(t));
    }
    else if (t instanceof SuppressUserStackTrace) {
      sb.append(JdbcUtil.getMessage(t));
      ExceptionUtil.getUserStackTrace(t, LOG);
    }
    else if (t instanceof UnsafeUpdateRolledBackException) {
      sb.append(t.getMessage());
    }
    else if (t instanceof OutOfMemoryError) {
      sb.append(DatabaseMessages.message("error.message.remote.oomerror", processName));
      LOG.info(t);
    }
    else if (t instanceof RuntimeException && (dbms.isDerby() || dbms == Dbms.HIVE) && sb.length() > 0) {
      // a message is already present, only the stack trace is logged
      ExceptionUtil.getUserStackTrace(t, LOG);
    }
    else {
      // Fallback: the user-facing stack trace becomes the message.
      sb.append(ExceptionUtil.getUserStackTrace(t, LOG));
    }
    return sb;
  }

  /**
   * Looks for any stack frame whose class name contains the Redshift driver package.
   */
  private static boolean isRedshiftDriverFailure(@NotNull Throwable t) {
    return ContainerUtil.find(t.getStackTrace(), element -> StringUtil.contains(element.getClassName(), "com.amazon.redshift.jdbc")) != null;
  }

  /**
   * Streams one result set to the consumer in chunks and leaves the number of rows delivered in
   * rowCount[0]. The total passed to afterLastRowAdded is one more than the last row number when
   * more rows remain. Example: pageSize 500 and chunkSize 100 give five chunks of 100; the next
   * rowsToLoad is 0, then one next() call checks for more rows.
   */
  private void printResultSet(@NotNull ResultSet resultSet, int resultSetIndex, int start, int pageSize, int chunkSize, int[] rowCount)
    throws Exception {
    checkCanceled();
    DataRequest request = getRequestContext().request;
    DataConsumer handler = getDataConsumer();
    // Isolated requests consume their own rows instead of the engine's consumer.
    if (request instanceof IsolatedQueryRequest) {
      handler = (DataConsumer)request;
    }
    // A negative start routes rows through LastPageHandler, which keeps only the tail; pageSize is
    // set to -1 so the page limit does not cut the read short.
    if (start < 0) {
      handler = new LastPageHandler(handler, start, pageSize);
      pageSize = -1;
    }
    RemoteResultSet remoteResultSet = RemoteUtil.castToRemoteNotNull(resultSet, RemoteResultSet.class);
    Column[] columnsDescr = getColumnDescriptors(resultSet, myDbms);
    // Rows are numbered from at least 1, so a start of 0 or below is reported as 1 here.
    handler.setColumns(getRequestContext(), resultSetIndex, columnsDescr, Math.max(1, start));
    // rowCount is an output shared with the fetchFinished call in QueryExecutionOperation, so it
    // is reset for each result set.
    rowCount[0] = 0;
    int rowNum = 0;
    boolean hasNext = true;
    List<Row> rows = ContainerUtil.newArrayListWithCapacity(chunkSize);
    try {
      // The position returned by scrollToPosition becomes the number of the first row fetched.
      rowNum = remoteResultSet.scrollToPosition(0, start - 1);
      // Raw requests are read one row at a time with no LOB length limit and raw values, and they
      // stop at the page size.
      if (request instanceof RawQueryRequest) {
        List<Object[]> rowObjects;
        while (!(rowObjects = getObjects(resultSet, this, -1, 1, true)).isEmpty()) {
          checkCanceled();
          Row row = Row.create(rowNum++, ContainerUtil.getFirstItem(rowObjects));
          handler.addRows(getRequestContext(), Collections.singletonList(row));
          rowCount[0]++;
          if (!DbImplUtil.isPageSizeUnlimited(pageSize) && rowCount[0] >= pageSize) break;
        }
        hasNext = !rowObjects.isEmpty() && resultSet.next();
        return;
      }
      int maxLobLength = DatabaseSettings.getSettings().getMaxLobLength();
      while (hasNext) {
        checkCanceled();
        // Loads no more than what remains of the page. For example, 480 rows loaded with page 500
        // and chunk 100 gives 20.
        int rowsToLoad = DbImplUtil.isPageSizeUnlimited(pageSize) ? chunkSize : Math.min(chunkSize, pageSize - rowCount[0]);
        if (rowsToLoad == 0) break;
        final List<Object[]> data = getObjects(resultSet, this, maxLobLength, rowsToLoad);
        // A short chunk means the cursor reached the end.
        hasNext = data.size() == rowsToLoad;
        rowCount[0] += data.size();
        for (Object[] rowData : data) {
          rows.add(Row.create(rowNum++, rowData));
          // Full chunks are flushed as they fill; the rest is flushed in finally, so rows already
          // read reach the consumer even when cancellation or an error interrupts the loop.
          if (rows.size() == chunkSize) {
            handler.addRows(getRequestContext(), rows);
            rows = new ArrayList<>(chunkSize);
          }
        }
      }
      // After a full final chunk, one next() call tells whether rows remain beyond the page.
      if (hasNext) hasNext = remoteResultSet.next();
    }
    finally {
      if (!rows.isEmpty()) handler.addRows(getRequestContext(), rows);
      // With LastPageHandler the reported count is the number of buffered rows, not the number of
      // rows scanned.
      if (start < 0) rowCount[0] = ((LastPageHandler)handler).getRowCount();
      try {
        // count one row past the loaded ones when more rows remain
        if (hasNext && rowCount[0] != 0) rowNum++;
      }
      finally {
        handler.afterLastRowAdded(getRequestContext(), rowNum);
      }
    }
  }

  /**
   * Default fetch that returns converted values rather than raw ones.
   */
  @NotNull
  public static List<Object[]> getObjects(@NotNull ResultSet resultSet, @NotNull Object requestor, int maxLobLength, int rowsToLoad)
    throws Exception {
    return getObjects(resultSet, requestor, maxLobLength, rowsToLoad, false);
  }

  @NotNull
  public static List<Object[]> getObjects(@NotNull ResultSet resultSet,
                                          @NotNull Object requestor,
                                          int maxLobLength,
                                          int rowsToLoad,
                                          boolean raw) throws Exception {
    // Fetching goes through the remote result set; handleRemoteResult unwraps the remote reply as
    // a List on behalf of the requestor.
    RemoteResultSet remoteResultSet = RemoteUtil.castToRemoteNotNull(resultSet, RemoteResultSet.class);
    RemoteResultSet.DataRetrievingOptions options = new RemoteResultSet.DataRetrievingOptions(rowsToLoad, maxLobLength, raw);
    return (List<Object[]>)RemoteUtil.handleRemoteResult(remoteResultSet.getObjects(options), List.class, requestor);
  }

  /**
   * Each metadata property is read in its own try block, so a driver failing on one property still
   * yields a column with null, -1 or the fallback type code. Columns are numbered from 0, while
   * JDBC indexes start at 1.
   */
  public static Column[] getColumnDescriptors(@NotNull ResultSet resultSet, @NotNull Dbms dbms) throws SQLException {
    ResultSetMetaData metaData = resultSet.getMetaData();
    int count = metaData.getColumnCount();
    final Column[] columnsDescr = new Column[count];
    int columnNum = 0;
    for (int i = 1; i <= count; i++) {
      String name = null;
      try {
        name = metaData.getColumnLabel(i);
      }
      catch (Exception ignore) {
      }

      String typeName = null;
      try {
        typeName = metaData.getColumnTypeName(i);
      }
      catch (Exception ignore) {
      }

      int type = 1111;
      try {
        type = metaData.getColumnType(i);
      }
      catch (Exception ignore) {
      }

      String clazz = null;
      try {
        clazz = metaData.getColumnClassName(i);
      }
      catch (Exception ignore) {
      }

      String catalog = null;
      try {
        catalog = metaData.getCatalogName(i);
      }
      catch (Exception ignore) {
      }

      String schema = null;
      try {
        schema = metaData.getSchemaName(i);
      }
      catch (Exception ignore) {
      }

      String table = null;
      try {
        table = metaData.getTableName(i);
      }
      catch (Exception ignore) {
      }

      int precision = -1;
      try {
        precision = metaData.getPrecision(i);
      }
      catch (Exception ignore) {
      }

      int scale = -1;
      try {
        scale = metaData.getScale(i);
      }
      catch (Exception ignore) {
      }

      // Dbms-specific cleanups: ClickHouse table names lose a trailing ';', SQLite catalogs become
      // empty, and Db2 schema names lose trailing whitespace.
      if (dbms.isClickHouse()) {
        if (table != null) table = StringUtil.trimEnd(table, ';');
      }
      else if (dbms.isSqlite()) {
        catalog = "";
      }
      else if (dbms.isDb2()) {
        schema = schema == null ? null : StringUtil.trimTrailing(schema);
      }
      columnsDescr[i - 1] = new Column(columnNum++, name, type, typeName, clazz, precision, scale, catalog, schema, table);
    }
    return columnsDescr;
  }

  /**
   * Called between rows and chunks; it turns a cancellation request into ProcessCanceledException.
   */
  private void checkCanceled() {
    if (myState.get() == State.CANCELED) {
      throw new ProcessCanceledException();
    }
  }

  @Override
  protected void releaseConnection() {
    releaseConnection(true);
  }

  /**
   * The field is cleared first and the GuardedRef closed by try-with-resources, so other readers
   * no longer see the connection while it closes. A pending transaction is rolled back; only an
   * explicit release resets the marker. All exceptions, including close failures, are ignored.
   */
  private void releaseConnection(boolean explicit) {
    if (myConnection == null) return;
    // The watcher is stopped before closing, so closing is not reported as a lost connection.
    myConnectionWatcher.stop();
    try (GuardedRef<DatabaseConnection> connection = myConnection) {
      myConnection = null;
      finishTx(connection.get(), false, explicit);
      Context requestContext = getRequestContextIfAny();
      if (requestContext != null) {
        // "Disconnected" is printed only while a request is running.
        getDataAuditor().print(requestContext, "Disconnected");
      }
    }
    catch (Exception ignore) {
    }
  }

  @NotNull
  TxMarker getTxMarker() {
    return myTxMarker;
  }

  /**
   * True only for an engine context created by a request that moved the marker out of a
   * non-IN_PROGRESS state.
   */
  private boolean isTransactionJustStarted() {
    Context context = getRequestContextIfAny();
    return context instanceof MyContext && ((MyContext)context).startedTransaction;
  }

  @Override
  protected void onRequestStarted(@NotNull Context context) throws Exception {
    try {
      changeSearchPathIfNeeded(context, true);
    }
    finally {
      super.onRequestStarted(context);
    }
  }

  @Override
  protected void onRequestFinished(@NotNull Context context) throws Exception {
    try {
      try {
        changeSearchPathIfNeeded(context, false);
      }
      finally {
        try {
          DatabaseConnection connection = getCurrentConnection();
          if (connection != null) {
            storeTxIsolation(context, connection);
          }
        }
        finally {
          final Owner owner = context.request.owner;
          if (owner instanceof OwnerEx && ((OwnerEx)owner).isEphemeral()) {
            if (((MyContext)context).startedTransaction) {
              completeTransaction(true);
            }
          }
        }
      }
    }
    finally {
      super.onRequestFinished(context);
    }
  }

  /**
   * At start, switches to the request's path; at finish, switches back to the path captured when
   * the context was created, unless the owner is a CustomSearchPathOwner whose cleanup() returns
   * false. Example: start path S1, request path S2: S2 is applied first and S1 restored
   * afterwards. Tx and schema-switch requests are skipped.
   */
  private void changeSearchPathIfNeeded(@NotNull Context context, boolean requestStarted) {
    DataRequest request = context.request;
    if (!(request instanceof TxRequest) &&
        !(request instanceof SchemaSwitchRequest) &&
        (requestStarted ||
         !(request.owner instanceof CustomSearchPathOwner) ||
         ((CustomSearchPathOwner)request.owner).cleanup())) {
      SearchPath requestPath = request.path;
      MyContext myContext = (MyContext)context;
      SearchPath persistentPath = myContext.startPath;
      SearchPath targetPath = requestStarted ? request.path : myContext.startPath;
      // Nothing happens when the request has no path or its path already equals the starting path.
      if (requestPath != null && targetPath != null && !Comparing.equal(requestPath, persistentPath)) {
        DatabaseConnection connection = getCurrentConnection();
        if (connection == null) {
          // Without a connection, only the stored path changes; the next connection picks it up.
          setSearchPath(targetPath);
          return;
        }
        // A switch that needs a reconnect in the middle of another owner's transaction is refused;
        // reportError throws, so no switch is attempted.
        if (requestStarted && !canSwitchSchemaForRequest(myContext, requestPath)) {
          ReconnectErrorBuilder errorBuilder = ReconnectErrorBuilder.of(currentDepartment());
          Owner owner = myTxMarker.getOwner();
          reportError(context, errorBuilder.message(owner == null ? null : owner.getDisplayName()));
        }
        if (willReconnect(targetPath.getCurrent())) {
          // A reconnect is only prepared here: the connection is released (explicitly only at
          // request end) and getConnection later reconnects to the recorded path.
          releaseConnection(!requestStarted);
          setSearchPath(targetPath);
        }
        else {
          performSchemaSwitch(connection, targetPath, false);
        }
      }
    }
  }

  /**
   * Allowed when no reconnect is needed, when this request started the transaction, when no
   * transaction is running, or when the running transaction belongs to this request's owner.
   */
  private boolean canSwitchSchemaForRequest(@NotNull MyContext context, @NotNull SearchPath path) {
    return !willReconnect(path.getCurrent()) ||
           context.startedTransaction ||
           !myTxMarker.isTransactionInProgress() ||
           myTxMarker.getOwner() == context.request.owner;
  }

  /**
   * Asks whether the needed object lies outside the bounds of the current connection. Without a
   * known namespace, it checks against the connection point, or the data source when disconnected.
   */
  private boolean willReconnect(@NotNull ObjectPath needed) {
    ObjectPath current = getCurrentNamespace();
    DatabaseConnection connection = getCurrentConnection();
    return current == null ?
           JdbcUrlParserUtil.outOfBounds(connection == null ? myDataSource : connection.getConnectionPoint(), needed) :
           JdbcUrlParserUtil.outOfBounds(myDataSource, current, needed)
           ;
  }

  /**
   * Every statement, system ones included, moves the engine to RUNNING.
   */
  private void addStatement(@NotNull SmartStatementMark mark) {
    myCurrentStatements.add(mark);
    myState.set(State.RUNNING);
  }

  private void removeStatement(@NotNull SmartStatementMark mark) {
    myCurrentStatements.remove(mark);
    // Emptying the list returns to IDLE, which also clears a CANCELED state.
    if (myCurrentStatements.isEmpty()) {
      myState.set(State.IDLE);
    }
  }

  private static class RegularExecutor implements Executor {
    private final QueryRequest myRequest;

    RegularExecutor(@NotNull QueryRequest request) {
      myRequest = request;
    }

    @Override
    public void execute(@NotNull DatabaseConnection connection, @NotNull Configuration configuration, @NotNull Consumer<ResultsProducer> consumer) throws SQLException {
      // Console requests typed as table results run in QUERY mode; everything else runs in GENERIC
      // mode.
      boolean asQuery = myRequest instanceof ConsoleDataRequest && ((ConsoleDataRequest)myRequest).resultType instanceof SqlTableType;
      SmartStatements.poweredBy(connection)
        .simple(configuration.scrollable(isScrollable(myRequest.constraints)))
        .noisy()
        .execute(myRequest.query, asQuery ? StandardExecutionMode.QUERY : StandardExecutionMode.GENERIC, SmartStatementsUtil.consumer(consumer));
    }

    @NotNull
    @Override
    public String getStatement() {
      return myRequest.query;
    }

    private static boolean isScrollable(@NotNull Constraints constraints) {
      // Offsets 0 and 1 both start at the first row, so a forward-only cursor is enough; any other
      // offset, including negative last-page offsets, needs scrolling.
      return constraints.offset != 0 && constraints.offset != 1;
    }
  }

  /**
   * Executes one statement with access checks, validation, row limits and streaming, and turns
   * every failure into a false result so the surrounding helper can roll back.
   */
  private class QueryExecutionOperation implements AtomicOperation {
    private final Executor myHolder;
    private final Constraints myConstraints;
    private final DataRequest myRequest;
    private final boolean myFromConsole;
    private final boolean myRequestSearchPath;
    private boolean mySearchPathRequested;

    QueryExecutionOperation(@NotNull Executor holder, @NotNull DataRequest request) {
      myHolder = holder;
      myRequest = request;
      myConstraints = myRequest instanceof QueryRequest ? ((QueryRequest)myRequest).constraints : newConstraints();
      myFromConsole = request instanceof ConsoleDataRequest;
      // Reloading the search path after execution is enabled only for console requests flagged as
      // execution stoppers.
      myRequestSearchPath = myFromConsole && ((ConsoleDataRequest)request).isExecutionStopper();
    }

    @Override
    public boolean perform(@NotNull DatabaseConnection connection, boolean isAtomic) throws SQLException {
      // With Dbms.MYSQL on a read-only connection, read-only is switched off for the execution and
      // restored in finally.
      boolean suppressReadOnly = myDbms == Dbms.MYSQL && connection.isReadOnly();
      try {
        if (suppressReadOnly) {
          connection.setReadOnly(false);
        }
        return execute(connection);
      }
      catch (EngineWarningException e) {
        getRequestContext().reportException(e, null);
        return false;
      }
      catch (SQLException e) {
        return false;
      }
      catch (Throwable e) {
        getRequestContext().reportException(e, null);
        return false;
      }
      finally {
        if (suppressReadOnly) {
          connection.setReadOnly(true);
        }
        // Skipped when execute already reloaded the path for a table result, so the path is loaded
        // at most once per statement.
        if (!mySearchPathRequested && myFromConsole && myRequestSearchPath) {
          requestSearchPath(connection);
        }
      }
    }

    /**
     * Order: write access, unsafe-query validation, type detection, then execution. Both checks
     * throw before anything runs on the server.
     */
    private boolean execute(@NotNull DatabaseConnection connection) throws Exception {
      String statement = myHolder.getStatement();
      requestWriteAccess(statement);
      validateStatement(statement);

      Integer maxRows = null;
      Object type = getQueryType(statement, myRequest);
      if (type instanceof SqlTableType) {
        if (myConstraints.offset >= 0 && !DbImplUtil.isPageSizeUnlimited(myConstraints.limit)) {
          // For example, offset 1 and limit 500 give maxRows 502, one row beyond the page so the
          // fetch can tell that more rows exist.
          maxRows = myConstraints.offset + myConstraints.limit + 1;
        }
        requestSearchPath(connection);
        mySearchPathRequested = true;
      }
      int maxAllowedChunkSize = maxRows == null || maxRows < 0 ? Integer.MAX_VALUE : maxRows;
      int defaultPrefetchSize = DatabaseSettings.getSettings().getPrefetchSize();
      // For example, limit 500 and prefetch 100 give max(50, 100) = 100, capped by maxRows 502, so
      // chunks of 100 rows. A prefetch setting of 0 or less falls back to 100.
      int chunkSize = Math.min(maxAllowedChunkSize, Math.max(myConstraints.limit / 10, defaultPrefetchSize <= 0 ? 100 : defaultPrefetchSize));

      JdbcHelper helper = DbImplUtil.getJdbcHelper(myDbms);
      // MySQL's driver streams the rows at fetch size Integer.MIN_VALUE; MariaDB's refuses that size (it streams at any positive one)
      Configuration configuration = new Configuration(false,
                                                      helper.supportsLimitMaxRows() ? maxRows : null,
                                                      myConstraints.resultSetNumber,
                                                      myDbms.isMysql() && !StringUtil.containsIgnoreCase(connection.getMetaData().getDriverName(), "MariaDB")
                                                      ? Integer.MIN_VALUE : chunkSize,
                                                      SmartStatements.Source.USER,
                                                      DGDepartment.UNKNOWN);

      // Stays -1 when the statement produced no result set.
      final Ref<Integer> lastResultsIndex = Ref.create(-1);
      final int[] rowCount = {0};
      myHolder.execute(connection, configuration, producer -> {
        // compareAndSet moves only RUNNING to STREAMING, so a cancellation that already happened
        // stays in effect.
        myState.compareAndSet(State.RUNNING, State.STREAMING);
        producer.processRemaining(new ResultsProducer.Processor<Unit>() {
          @NotNull
          @Override
          public Unit results(@NotNull ResultSet resultSet, int index) throws Exception {
            lastResultsIndex.set(index);
            try {
              checkCanceled();
              getDataAuditor().fetchStarted(getRequestContext(), index);
              printResultSet(resultSet, index, myConstraints.offset, myConstraints.limit, chunkSize, rowCount);
            }
            finally {
              // fetchFinished is reported in finally with whatever rowCount holds, even after a
              // failed or cancelled fetch.
              getDataAuditor().fetchFinished(getRequestContext(), index, rowCount[0]);
            }
            return Unit.INSTANCE;
          }

          @NotNull
          @Override
          public Unit updateCount(int count, int index) {
            return Unit.INSTANCE;
          }
        });
      });

      Integer resultSetIndex = lastResultsIndex.get();
      int maxResultSetIndex = SmartStatements.Companion.getMaxResults();
      // Warns when the last result set index exceeds the SmartStatements limit.
      if (resultSetIndex > maxResultSetIndex) {
        getDataAuditor().warn(getRequestContext(),
                              "The query yielded " + resultSetIndex + " result sets, only " + maxResultSetIndex + " were retrieved.");
      }

      return true;
    }

    private void requestWriteAccess(@NotNull String sql) throws EngineWarningException {
      // Forced console requests bypass the access check; a denial is thrown as a warning and
      // reported by perform.
      if (myRequest instanceof ConsoleDataRequest && ((ConsoleDataRequest)myRequest).force) return;
      DatabaseAccessController.Token token = myDatabaseAccessController.requestAccess(sql);
      if (!token.success) {
        throw new EngineWarningException(token.message, token.logMessage, null);
      }
    }

    private void validateStatement(@NotNull String queryText) throws QueryValidationException {
      // Skipped for forced requests or when the unsafe-query setting is off. The SQL is parsed
      // into a read-only file carrying the data source and current search path, and messages from
      // all registered validators are joined.
      if (myRequest instanceof ConsoleDataRequest && ((ConsoleDataRequest)myRequest).force) return;
      if (!DatabaseSettings.getSettings().warnAboutUnsafeQuery) return;
      Project project = getProject();
      SqlFile file = SqlPsiFacade.getInstance(project).createROFile(DbSqlUtil.getSqlDialect(myDataSource), queryText);
      DatabaseDataKeys.DATA_SOURCE_KEY.set(file, DbImplUtil.getDbDataSource(getProject(), myDataSource));
      DatabaseDataKeys.SEARCH_PATH_KEY.set(file, mySearchPath);
      String message = Arrays.stream(DbQueryValidator.EP_NAME.getExtensions())
        .map(v -> String.join("\n", v.getValidationErrors(file)))
        .filter(s -> !s.isEmpty())
        .collect(Collectors.joining("\n"));
      if (message.length() > 0) {
        throw new QueryValidationException("Unsafe query: " + message);
      }
    }
  }

  /**
   * Runs the statement text unchanged with the given configuration; CallExecutor builds on it.
   */
  private static class SimpleExecutor implements Executor {
    protected final String myStatement;

    SimpleExecutor(@NotNull String statement) {
      myStatement = statement;
    }

    @Override
    public void execute(@NotNull DatabaseConnection connection, @NotNull Configuration configuration, @NotNull Consumer<ResultsProducer> consumer)
      throws Exception {
      SmartStatements.poweredBy(connection).simple(configuration).noisy().execute(myStatement, SmartStatementsUtil.consumer(consumer));
    }

    @NotNull
    @Override
    public String getStatement() {
      return myStatement;
    }
  }

  /**
   * Runs the prebuilt parameterized SQL in QUERY mode with its bound values.
   */
  private static class ParameterizedExecutor implements Executor {
    private final RowQueryData myData;

    ParameterizedExecutor(@NotNull RowQueryData data) {
      myData = data;
    }

    @Override
    public void execute(@NotNull DatabaseConnection connection, @NotNull Configuration configuration, @NotNull Consumer<ResultsProducer> consumer)
      throws Exception {
      SmartStatements.poweredBy(connection).parameterized(configuration).noisy()
        .execute(myData.asParameterizedStatementData(), StandardExecutionMode.QUERY, SmartStatementsUtil.consumer(consumer));
    }

    @NotNull
    @Override
    public String getStatement() {
      return myData.getSql();
    }
  }

  /**
   * Connects the SmartStatements lifecycle to the auditor and to statement tracking. Every before*
   * callback registers the mark. User statements push a statement context that resultsProcessed
   * pops and then unregister; system statements are unregistered in afterStatement instead.
   */
  private class EngineAuditService implements AuditService {
    @Override
    public void error(@NotNull String message) {
      Context context = getRequestContextIfAny();
      if (context != null) {
        getDataAuditor().error(context, message, null);
      }
    }

    @Override
    public void warning(@NotNull String message) {
      Context context = getRequestContextIfAny();
      if (context != null) {
        getDataAuditor().warn(context, message);
      }
    }

    @Override
    public void afterStatement(@NotNull SmartStatementMark mark) {
      // System statements must be unregistered here, because resultsProcessed returns early for
      // them.
      if (isSystemQuery(mark)) {
        removeStatement(mark);
      }
    }

    @Override
    public void beforeCallableStatement(@NotNull CallableStatementData data, @NotNull SmartStatementMark mark) {
      beforeParameterizedStatement(data, mark);
    }

    @Override
    public void beforeParameterizedStatement(@NotNull ParameterizedStatementData data, @NotNull SmartStatementMark mark) {
      addStatement(mark);
      // Statements with placeholder offsets are audited with their parameters; those without are
      // audited as plain SQL.
      if (data.getBasis().getOffsets() != null) {
        parameterizedAudit(data, mark);
      }
      else {
        plainAudit(data.getBasis().getSql(), mark);
      }
    }

    @Override
    public void beforeSimpleStatement(@NotNull String sql, @NotNull SmartStatementMark mark) {
      addStatement(mark);
      plainAudit(sql, mark);
    }

    private void plainAudit(@NotNull String sql, @NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      Context context = getRequestContext();
      context.statementContext.push(new RawStatementContext(sql));
      getDataAuditor().beforeStatement(context);
    }

    private void parameterizedAudit(@NotNull ParameterizedStatementData data, @NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      Context context = getRequestContext();
      int[] offsets = ObjectUtils.notNull(data.getBasis().getOffsets());
      List<ColumnQueryData> infos = data.getDecoration().getInParameters().stream().map(p -> p.getData()).collect(Collectors.toList());
      String sql = data.getBasis().getSql();
      context.statementContext.push(new PreparedStatementContext(new RowQueryData(infos, offsets, sql), myDbms));
      getDataAuditor().beforeStatement(context);
    }

    @Override
    public void message(@NotNull String message) {
      Context context = getRequestContextIfAny();
      if (context != null) {
        getDataAuditor().print(context, message);
      }
    }

    @Override
    public void updateCount(int count, @NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      getDataAuditor().updateCountReceived(getRequestContext(), count);
    }

    @Override
    public void error(@NotNull String message, @NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      getDataAuditor().error(getRequestContext(), message, null);
    }

    @Override
    public void warning(@NotNull String message, @NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      getDataAuditor().warn(getRequestContext(), message);
    }

    @Override
    public void message(@NotNull String message, @NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      getDataAuditor().print(getRequestContext(), message);
    }

    @Override
    public void resultsProcessed(@NotNull SmartStatementMark mark) {
      if (isSystemQuery(mark)) return;
      // The connection watcher restarts after each user statement.
      myConnectionWatcher.restart();
      Context context = getRequestContext();
      try {
        getDataAuditor().afterStatement(context);
      }
      finally {
        // The pop and unregister run in finally, so a failing auditor cannot leave a stale
        // statement context or keep the engine RUNNING.
        context.statementContext.pollFirst();
        removeStatement(mark);
      }
    }

    private boolean isSystemQuery(@NotNull SmartStatementMark mark) {
      // System means the engine is loading the search path or the statement was issued with the
      // SYSTEM source.
      return mySystemQuery || mark.getSource() == SmartStatements.Source.SYSTEM;
    }
  }

  /**
   * isAvailable reports whether free(false) can undo the work; OperationBase passes it to the
   * operation as isAtomic.
   */
  private interface AtomicHelper {
    void free(boolean success) throws SQLException;

    boolean isAvailable();
  }

  /**
   * A failure rolls back the whole transaction; success leaves the transaction open.
   */
  private static class Rollback implements AtomicHelper {
    private final DatabaseConnection myConnection;

    Rollback(@NotNull DatabaseConnection connection) {
      myConnection = connection;
    }

    @Override
    public void free(boolean success) throws SQLException {
      if (!success) myConnection.rollback();
    }

    @Override
    public boolean isAvailable() {
      return true;
    }
  }

  /**
   * Used in auto-commit mode, where nothing can be undone afterwards.
   */
  private static class Inactive implements AtomicHelper {
    @Override
    public void free(boolean success) {

    }

    @Override
    public boolean isAvailable() {
      return false;
    }
  }

  /**
   * The savepoint is set at construction, before the operation runs. If savepoints are unsupported
   * or creation fails, the helper is unavailable and free does nothing.
   */
  private static class RollbackToSavepoint implements AtomicHelper {
    private final Savepoint mySavepoint;
    private final DatabaseConnection myGuardedConnection;

    RollbackToSavepoint(@NotNull DatabaseConnection connection) {
      myGuardedConnection = connection;
      mySavepoint = createSavepoint();
    }

    @Override
    public boolean isAvailable() {
      return mySavepoint != null;
    }

    @Override
    public void free(boolean success) throws SQLException {
      if (mySavepoint == null) return;
      try {
        if (!success) {
          myGuardedConnection.rollback(mySavepoint);
        }
      }
      catch (SQLException e) {
        // A failed rollback is rethrown with a localized message; the release in finally still
        // runs, and its own errors are suppressed.
        throw new SQLException(DatabaseMessages.message("message.text.error.failed.to.rollback.to.a.savepoint"), e);
      }
      finally {
        JdbcNativeUtil.performSafe(() -> myGuardedConnection.releaseSavepoint(mySavepoint));
      }
    }

    @Nullable
    private Savepoint createSavepoint() {
      try {
        DatabaseMetaData metaData = myGuardedConnection.getMetaData();
        return metaData != null && metaData.supportsSavepoints() ? myGuardedConnection.setSavepoint() : null;
      }
      catch (Exception e) {
        LOG.info("Exception while setting an unnamed savepoint", e);
      }
      return null;
    }
  }

  /**
   * Used when TransactionOperation has turned off auto-commit: success commits and failure rolls
   * back the whole unit.
   */
  private static class CommitOrRollback implements AtomicHelper {
    private final DatabaseConnection myConnection;

    CommitOrRollback(@NotNull DatabaseConnection connection) {
      myConnection = connection;
    }

    @Override
    public void free(boolean success) throws SQLException {
      if (success) myConnection.commit();
      else myConnection.rollback();
    }

    @Override
    public boolean isAvailable() {
      return true;
    }
  }

  private abstract static class OperationBase implements Operation {
    private final AtomicOperation myDelegate;

    OperationBase(@NotNull AtomicOperation delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean perform(@NotNull DatabaseConnection connection) throws Exception {
      // The helper is created before the delegate runs and freed in finally with the result, so an
      // exception counts as a failure and triggers the undo.
      AtomicHelper helper = createHelper(connection);
      boolean result = false;
      try {
        result = myDelegate.perform(connection, helper.isAvailable());
      }
      finally {
        helper.free(result);
      }
      return result;
    }

    @NotNull
    protected abstract AtomicHelper createHelper(@NotNull DatabaseConnection connection) throws SQLException;
  }

  private static class PotentiallyAtomicOperation extends OperationBase {
    private final boolean myTransactionJustStarted;

    private PotentiallyAtomicOperation(@NotNull AtomicOperation delegate, boolean isTransactionJustStarted) {
      super(delegate);
      myTransactionJustStarted = isTransactionJustStarted;
    }

    @Override
    @NotNull
    protected AtomicHelper createHelper(@NotNull DatabaseConnection connection) throws SQLException {
      // Example: auto-commit on gives Inactive; auto-commit off with a just-started transaction
      // gives a full Rollback; auto-commit off mid-transaction gives a savepoint so earlier work
      // survives.
      return connection.getAutoCommit() ?
             new Inactive() :
             myTransactionJustStarted ? new Rollback(connection) : new RollbackToSavepoint(connection);
    }
  }

  /**
   * Errors from freeing the helper are suppressed, so a failed rollback does not replace the
   * operation's own outcome.
   */
  private static class SilentOperation extends PotentiallyAtomicOperation {
    SilentOperation(@NotNull AtomicOperation delegate, boolean isTransactionJustStarted) {
      super(delegate, isTransactionJustStarted);
    }

    @Override
    @NotNull
    protected AtomicHelper createHelper(@NotNull DatabaseConnection connection) throws SQLException {
      return new SilentHelper(super.createHelper(connection));
    }

    private static class SilentHelper implements AtomicHelper {
      private final AtomicHelper myDelegate;

      SilentHelper(@NotNull AtomicHelper delegate) {
        myDelegate = delegate;
      }

      @Override
      public void free(boolean success) {
        JdbcNativeUtil.performSafe(() -> myDelegate.free(success));
      }

      @Override
      public boolean isAvailable() {
        return myDelegate.isAvailable();
      }
    }
  }

  private static class TransactionOperation extends OperationBase {
    /**
     * Records whether this operation turned auto-commit off; createHelper reads it, so it must be
     * set before super.perform.
     */
    private boolean myAuto;

    TransactionOperation(@NotNull AtomicOperation operation) {
      super(operation);
    }

    @Override
    public boolean perform(@NotNull DatabaseConnection connection) throws Exception {
      myAuto = connection.getAutoCommit();
      if (myAuto) {
        connection.setAutoCommit(false);
      }
      try {
        return super.perform(connection);
      }
      finally {
        if (myAuto) {
          // Auto-commit is restored in finally, after the helper has committed or rolled back.
          connection.setAutoCommit(true);
        }
      }
    }

    @Override
    @NotNull
    protected AtomicHelper createHelper(@NotNull DatabaseConnection connection) {
      // On a connection already in manual-commit mode, the work is guarded by a savepoint instead
      // of committing the user's transaction.
      return myAuto ? new CommitOrRollback(connection) : new RollbackToSavepoint(connection);
    }
  }

  private class CallOperation implements AtomicOperation {
    private final CallRequest myRequest;

    CallOperation(@NotNull CallRequest request) {
      myRequest = request;
    }

    @Override
    public boolean perform(@NotNull DatabaseConnection connection, boolean isAtomic) throws SQLException {
      // Statements run in order, and the first failure stops the rest so the helper can undo the
      // earlier ones.
      for (CallRequest.Statement statement : myRequest.queries) {
        final Executor executor = createExecutor(statement);
        if (!new QueryExecutionOperation(executor, myRequest).perform(connection, isAtomic)) return false;
      }

      return true;
    }

    @NotNull
    private Executor createExecutor(@NotNull CallRequest.Statement statement) {
      // Statements with no parameters run as plain SQL.
      return statement.outParameters.isEmpty() && statement.inParameters.isEmpty() ?
             new SimpleExecutor(statement.statement) :
             new CallExecutor(statement.statement, statement.outParameters, statement.inParameters);
    }
  }

  private static class CallExecutor extends SimpleExecutor {
    private final TIntIntHashMap myOutParameters;
    private final TIntObjectHashMap myInParameters;

    CallExecutor(@NotNull String statement, @NotNull TIntIntHashMap outParameters, @NotNull TIntObjectHashMap inParameters) {
      super(statement);
      myOutParameters = outParameters;
      myInParameters = inParameters;
    }

    @Override
    public void execute(@NotNull DatabaseConnection connection, @NotNull Configuration configuration, @NotNull Consumer<ResultsProducer> consumer)
      throws Exception {
      StatementParameters parameters = new StatementParameters();

      // Out parameters are registered with their type codes, and in parameters are then bound by
      // position.
      for (int position : myOutParameters.keys()) {
        int type = myOutParameters.get(position);
        parameters = parameters.parameter(position, type);
      }

      for (int position : myInParameters.keys()) {
        Object parameter = myInParameters.get(position);
        parameters = parameters.obj(position, parameter);
      }

      // Without out parameters a parameterized statement is enough; with them, a callable
      // statement is used.
      if (myOutParameters.isEmpty()) {
        SmartStatements.poweredBy(connection).parameterized(configuration).noisy()
          .execute(parameters.asCallData(myStatement), SmartStatementsUtil.consumer(consumer));
      }
      else {
        SmartStatements.poweredBy(connection).call(configuration).noisy()
          .execute(parameters.asCallData(myStatement), SmartStatementsUtil.consumer(consumer));
      }
    }
  }

  /**
   * A rollback request issued when a transaction owner is disposed; it reports false for
   * isAsyncFriendly.
   */
  private static class DisposalRollbackRequest extends TxRequest {
    DisposalRollbackRequest(@NotNull Owner owner, @NotNull TxMarker marker) {
      super(owner, marker, TxCommand.ROLLBACK);
    }

    @Override
    public boolean isAsyncFriendly() {
      return false;
    }
  }

  /**
   * Its suppress action turns off the unsafe-query warning setting.
   */
  public static class QueryValidationException extends EngineWarningException {
    QueryValidationException(String message) {
      super(message, message, () -> DatabaseSettings.getSettings().warnAboutUnsafeQuery = false);
    }
  }

  /**
   * The empty stack trace keeps reports short. MyContext passes this type, unlike others, to the
   * auditor as a throwable, which makes its suppress action reachable.
   */
  public static class EngineWarningException extends SQLException {

    private final String myLogMessage;
    private final Runnable mySuppressAction;

    EngineWarningException(@NotNull String message, @NotNull String logMessage, @Nullable Runnable suppressAction) {
      super(message);
      myLogMessage = logMessage;
      mySuppressAction = suppressAction;
      setStackTrace(new StackTraceElement[0]);
    }

    @NotNull
    public String getLogMessage() {
      return myLogMessage;
    }

    @Nullable
    public Runnable getSuppressAction() {
      return mySuppressAction;
    }
  }

  /**
   * Because it implements SuppressUserStackTrace, appendErrorMessage shows only the message and
   * logs the stack.
   */
  private static class StackTraceFreeException extends RuntimeException implements SuppressUserStackTrace {
    StackTraceFreeException(@NotNull String message) {
      super(message);
    }
  }

  /**
   * appendErrorMessage shows only its message.
   */
  private static class UnsafeUpdateRolledBackException extends Exception {
    UnsafeUpdateRolledBackException(String message) {
      super(message);
    }
  }

  /**
   * Query data groups run in order, and the first failed group stops the operation.
   */
  private class UpdateOperation implements AtomicOperation {

    private final List<QueryData> myQueryData;
    private final UnexpectedUpdatesGuard myGuard;

    UpdateOperation(@NotNull List<QueryData> queryData) {
      myQueryData = queryData;
      myGuard = new UnexpectedUpdatesGuard();
    }

    @Override
    public boolean perform(@NotNull DatabaseConnection connection, boolean isAtomic) {
      for (QueryData data : myQueryData) {
        if (!executeUpdateStatementAndGetUpdateCounts(connection, data, isAtomic)) return false;
      }
      return true;
    }

    private boolean executeUpdateStatementAndGetUpdateCounts(@NotNull DatabaseConnection connection, @NotNull QueryData data,
                                                              boolean isAtomic) {
      try {
        // Each entry executes once and its update count is compared with the entry's expected
        // count. Example: a merged entry with count 2 whose statement updates 3 rows is a
        // mismatch.
        for (RowUpdateData rowInfo : data) {
          RowQueryData qData = rowInfo.getQueryData();
          try (final ClosableResultsProducer producer = SmartStatements.poweredBy(connection)
            .parameterized()
            .noisy()
            .execute(qData.asParameterizedStatementData(), StandardExecutionMode.UPDATE)) {

            // A statement that yields no result counts as -1.
            final int updateCount = producer.advanceSafe() ?
                                    producer.processCurrent(StandardResultsProcessors.updateCount(-1)) :
                                    -1;
            // -2 skips the update count check for this row and counts as success.
            if (updateCount == -2) continue;
            if (!myGuard.updateSuccessful(updateCount, rowInfo.getUpdateCount(), isAtomic)) return false;
          }
        }
        return true;
      }
      catch (SQLException e) {
        // SQL errors end the operation without a report here; other exceptions are reported to the
        // context.
        return false;
      }
      catch (Exception e) {
        getRequestContext().reportException(e, null);
        return false;
      }
    }

    private class UnexpectedUpdatesGuard {

      /**
       * Example: actual 3, expected 1. With a helper available, a rollback notice ending "(Actual:
       * 3, Expected: 1). All changes will be rolled back." is reported; without one, a message
       * asking for a manual rollback is printed. Either way the result is false.
       */
      public boolean updateSuccessful(int actual, int expected, boolean isAtomic) {
        boolean unexpectedUpdateCount = expected != actual;
        if (unexpectedUpdateCount) {
          if (isAtomic) {
            reportChangesWillBeRolledBack(actual, expected);
          }
          else {
            reportUnexpectedUpdateCount(actual, expected);
          }
        }
        return !unexpectedUpdateCount;
      }

      private void reportUnexpectedUpdateCount(int actual, int expected) {
        String message = DatabaseMessages.message("message.text.error.unexpected.update.count") +
                         getDiffString(actual, expected) +
                         "Rollback the current transaction to undo changes.";
        getDataAuditor().print(getRequestContext(), message);
      }

      protected final void reportChangesWillBeRolledBack(int actual, int expected) {
        String message = DatabaseMessages.message("message.text.error.unexpected.update.count") +
                         getDiffString(actual, expected) +
                         "All changes will be rolled back.";
        getRequestContext().reportException(new UnsafeUpdateRolledBackException(message), null);
      }

      @NotNull
      protected final String getDiffString(int actual, int expected) {
        return String.format(" (Actual: %s, Expected: %s). ", actual, expected);
      }
    }
  }

  /**
   * Returns false whenever a helper is available, so the helper always undoes the work; the result
   * is true only when nothing can be undone.
   */
  private abstract static class PotentiallyTransparentOperation implements AtomicOperation {
    @Override
    public boolean perform(@NotNull DatabaseConnection connection, boolean isAtomic) throws Exception {
      return transparent(connection) && !isAtomic;
    }

    abstract boolean transparent(@NotNull DatabaseConnection connection) throws Exception;
  }

  /**
   * Records where each placeholder starts. The text begins as a copy of the given builder's
   * statement, so offsets are absolute; for example, a placeholder appended after 22 characters
   * records 22.
   */
  public static class OffsetSavingBuilder extends DdlBuilder {
    private final TIntArrayList myOffsets = new TIntArrayList();

    public OffsetSavingBuilder(@NotNull DdlBuilder builder) {
      super(new StringBuilder(builder.getStatement()));
      configureFrom(builder);
    }

    @NotNull
    @Override
    public DdlBuilder placeholder() {
      myOffsets.add(length());
      return super.placeholder();
    }

    public int[] getOffsets() {
      return myOffsets.toNativeArray();
    }

    @NotNull
    @Override
    public DdlBuilder clear() {
      // Offsets are cleared together with the text so the builder can be reused for each row in
      // buildDataForInsert.
      myOffsets.clear();
      return super.clear();
    }
  }

  private enum ReconnectErrorBuilder {
    DATA_IMPORT(DGDepartment.DATA_IMPORT) {
      @NotNull
      @Override
      String action() {
        return "import data";
      }
    },
    INTROSPECTION(DGDepartment.INTROSPECTION) {
      @NotNull
      @Override
      String action() {
        return "perform introspection";
      }
    },
    DATA_EXPORT(DGDepartment.DATA_EXPORT) {
      @NotNull
      @Override
      String action() {
        return "export data";
      }
    },
    DEFAULT(null) {
      @NotNull
      @Override
      String action() {
        return "execute request";
      }
    };

    private final DGDepartment myDepartment;

    ReconnectErrorBuilder(@Nullable DGDepartment department) {
      myDepartment = department;
    }

    @NotNull
    String message(@Nullable String transactionName) {
      return "Failed to " + action() + ". The transaction is in progress" +
             (transactionName != null ? " \"" + transactionName + "\"" : "") + ". Commit or rollback it first and try again";
    }

    @NotNull
    abstract String action();

    @NotNull
    static ReconnectErrorBuilder of(@Nullable DatabaseDepartment department) {
      // Departments that are not DGDepartment cast to null, which matches DEFAULT's null
      // department.
      final DGDepartment dgDepartment = ObjectUtils.tryCast(department, DGDepartment.class);
      for (ReconnectErrorBuilder value : values()) {
        if (value.myDepartment == dgDepartment) return value;
      }
      return DEFAULT;
    }
  }

  /**
   * startPath is the search path when the request began, used to restore it at the end;
   * getSearchPath reports the engine's live value instead.
   */
  private static class MyContext extends TxContext {
    private final JdbcEngine myEngine;
    final SearchPath startPath;
    final boolean startedTransaction;

    MyContext(@NotNull JdbcEngine engine, @NotNull DataRequest request, SearchPath startPath, boolean startedTransaction) {
      // The context takes the engine's marker as it stands after createRequestContext has updated
      // it.
      super(engine, request, engine.myTxMarker);
      myEngine = engine;
      this.startPath = startPath;
      this.startedTransaction = startedTransaction;
    }

    @Override
    public void reportException(@NotNull Throwable th, Object parameter) {
      LocalDataSource dataSource = myEngine.getDataSource();

      // Cancellations are not reported as errors.
      if (th instanceof ProcessCanceledException) return;

      String message = getErrorMessage(th, dataSource.getName(), dataSource.getDbms());

      myEngine.getDataAuditor().error(this, message, th instanceof EngineWarningException ? th : null);
    }

    @Override
    @Nullable
    public SearchPath getSearchPath() {
      return myEngine.getSearchPath();
    }
  }

  /**
   * Holds every row and replays only the buffered tail to the delegate at the end, numbered from
   * the first kept row.
   */
  private static class LastPageHandler implements DataConsumer {
    private final DataConsumer delegate;
    private int resultSetIndex;
    private Column[] columnInfos;
    private final RowsCyclicBuffer myBuffer;

    LastPageHandler(DataConsumer handler, int start, int size) {
      delegate = handler;
      // The capacity is the larger of the page size and -start; for example, start -100 with page
      // size -1 keeps 100 rows.
      myBuffer = new RowsCyclicBuffer(Math.max(size, -start));
    }

    @Override
    public void setColumns(@NotNull Context context, int resultSetIndex, Column[] infos, int firstRowNum) {
      this.resultSetIndex = resultSetIndex;
      columnInfos = infos;
    }

    @Override
    public void addRows(@NotNull Context context, List<DataConsumer.Row> rows) {
      myBuffer.addRows(rows);
    }

    @Override
    public void afterLastRowAdded(@NotNull Context context, int total) {
      List<DataConsumer.Row> rows = myBuffer.getRows();
      // With no rows, the delegate gets the columns with first row 0 and a total of 0, whatever
      // total was passed in.
      if (rows.isEmpty()) {
        delegate.setColumns(context, resultSetIndex, columnInfos, 0);
        delegate.afterLastRowAdded(context, 0);
      }
      else {
        delegate.setColumns(context, resultSetIndex, columnInfos, rows.get(0).rowNum);
        delegate.addRows(context, rows);
        delegate.afterLastRowAdded(context, total);
      }
    }

    public int getRowCount() {
      return myBuffer.getRows().size();
    }

    /**
     * A ring buffer in which myLastIdx -1 means empty and, once full, each new row overwrites the
     * oldest. Example with capacity 3 and rows 1 to 5: myFirstIdx ends at 2 and myLastIdx at 1,
     * and getRows returns 3, 4, 5.
     */
    private static class RowsCyclicBuffer {
      private final DataConsumer.Row[] myBuffer;
      private int myFirstIdx;
      private int myLastIdx;

      RowsCyclicBuffer(int bufferSize) {
        myFirstIdx = 0;
        myLastIdx = -1;
        myBuffer = new DataConsumer.Row[bufferSize];
      }

      public void addRows(@NotNull Iterable<DataConsumer.Row> rows) {
        for (DataConsumer.Row row : rows) {
          // When full, the first index moves forward before writing, which drops the oldest row.
          if (myLastIdx != -1 && nextIdx(myLastIdx) == myFirstIdx) {
            myFirstIdx = nextIdx(myFirstIdx);
          }
          myLastIdx = nextIdx(myLastIdx);
          myBuffer[myLastIdx] = row;
        }
      }

      @NotNull
      public List<DataConsumer.Row> getRows() {
        if (myLastIdx == -1) {
          return ContainerUtil.emptyList();
        }
        else if (myFirstIdx == 0) {
          // Not yet wrapped: rows occupy indexes 0 to myLastIdx in order.
          return ContainerUtil.newArrayList(myBuffer, 0, myLastIdx + 1);
        }
        else {
          final List<DataConsumer.Row> rows = ContainerUtil.newArrayListWithCapacity(myBuffer.length);
          final List<DataConsumer.Row> bufferAsList = ContainerUtil.immutableList(myBuffer);
          // Wrapped: the oldest rows run from myFirstIdx to the array's end, followed by the
          // newest from 0 to myLastIdx.
          rows.addAll(bufferAsList.subList(myFirstIdx, myBuffer.length));
          rows.addAll(bufferAsList.subList(0, myLastIdx + 1));
          return rows;
        }
      }

      private int nextIdx(int idx) {
        return (idx + 1) % myBuffer.length;
      }
    }
  }
}
