package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dataSource.connection.audit.AuditService;
import com.intellij.database.remote.jdbc.InProcessResultSet;
import com.intellij.database.util.JdbcUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The statements run on a connection: plain ones and ones with parameters, each reported to the audit of the
 * connection's requestor.
 */
public final class SmartStatements {
  private final DatabaseConnection myConnection;
  private final DatabaseDepartment myDepartment;

  private SmartStatements(@NotNull DatabaseConnection connection, @Nullable DatabaseDepartment department) {
    myConnection = connection;
    myDepartment = department;
  }

  public enum Source {USER, SYSTEM}

  public static final class Companion {
    private static final int MAX_RESULTS = 100;

    private Companion() {
    }

    /**
     * How many results of one statement are retrieved at most.
     */
    public static int getMaxResults() {
      return MAX_RESULTS;
    }
  }

  @NotNull
  public static SmartStatements poweredBy(@NotNull DatabaseConnection connection) {
    if (Proxy.isProxyClass(connection.getClass()) && Proxy.getInvocationHandler(connection) instanceof Purposed) {
      Purposed purposed = (Purposed)Proxy.getInvocationHandler(connection);
      return new SmartStatements(purposed.connection, purposed.department);
    }
    return new SmartStatements(connection, null);
  }

  /**
   * The same connection, whose statements run for the given department.
   */
  @NotNull
  public static DatabaseConnection purposed(@NotNull DatabaseConnection connection, @NotNull DatabaseDepartment department) {
    DatabaseConnection base = connection;
    if (Proxy.isProxyClass(connection.getClass()) && Proxy.getInvocationHandler(connection) instanceof Purposed) {
      base = ((Purposed)Proxy.getInvocationHandler(connection)).connection;
    }
    return (DatabaseConnection)Proxy.newProxyInstance(DatabaseConnection.class.getClassLoader(),
                                                      new Class<?>[]{DatabaseConnection.class},
                                                      new Purposed(base, department));
  }

  @NotNull
  public SmartStatement<String> simple() {
    return simple(Configuration.DEFAULT);
  }

  @NotNull
  public SmartStatement<String> simple(@NotNull Configuration configuration) {
    Configuration c = configure(configuration);
    return new SmartStatement<String>() {
      @NotNull
      @Override
      ClosableResultsProducer start(@NotNull String sql, @NotNull StandardExecutionMode mode) throws SQLException {
        Connection connection = myConnection.getJdbcConnection();
        Statement statement = c.scrollable
                              ? connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                              : connection.createStatement();
        SmartStatementMark mark = new SmartStatementMark(c.source);
        AuditService audit = audit();
        audit.beforeSimpleStatement(sql, mark);
        return run(statement, mark, audit, c, mode, () -> {
          switch (mode) {
            case QUERY: return statement.executeQuery(sql);
            case UPDATE: return statement.executeUpdate(sql);
            default: return statement.execute(sql) ? statement.getResultSet() : statement.getUpdateCount();
          }
        });
      }
    };
  }

  @NotNull
  public SmartStatement<ParameterizedStatementData> parameterized() {
    return parameterized(Configuration.DEFAULT);
  }

  @NotNull
  public SmartStatement<ParameterizedStatementData> parameterized(@NotNull Configuration configuration) {
    Configuration c = configure(configuration);
    return new SmartStatement<ParameterizedStatementData>() {
      @NotNull
      @Override
      ClosableResultsProducer start(@NotNull ParameterizedStatementData data, @NotNull StandardExecutionMode mode) throws SQLException {
        Connection connection = myConnection.getJdbcConnection();
        String sql = data.getBasis().getSql();
        boolean call = data instanceof CallableStatementData;
        PreparedStatement statement =
          call ? connection.prepareCall(sql)
               : c.scrollable ? connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                              : connection.prepareStatement(sql);
        SmartStatementMark mark = new SmartStatementMark(c.source);
        AuditService audit = audit();
        if (call) audit.beforeCallableStatement((CallableStatementData)data, mark);
        else audit.beforeParameterizedStatement(data, mark);
        return run(statement, mark, audit, c, mode, () -> {
          data.bind(statement);
          if (call) ((CallableStatementData)data).registerOut((CallableStatement)statement);
          return executePrepared(statement, mode);
        });
      }
    };
  }

  @NotNull
  public CallableSmartStatement call() {
    return call(Configuration.DEFAULT);
  }

  @NotNull
  public CallableSmartStatement call(@NotNull Configuration configuration) {
    Configuration c = configure(configuration);
    return new CallableSmartStatement() {
      @NotNull
      @Override
      ClosableResultsProducer start(@NotNull CallableStatementData data, @NotNull StandardExecutionMode mode) throws SQLException {
        CallableStatement statement = myConnection.getJdbcConnection().prepareCall(data.getBasis().getSql());
        SmartStatementMark mark = new SmartStatementMark(c.source);
        AuditService audit = audit();
        audit.beforeCallableStatement(data, mark);
        return run(statement, mark, audit, c, mode, () -> {
          data.bind(statement);
          data.registerOut(statement);
          return executePrepared(statement, mode);
        });
      }
    };
  }

  @NotNull
  private Configuration configure(@NotNull Configuration configuration) {
    return myDepartment == null ? configuration : configuration.department(myDepartment);
  }

  /**
   * The audit of the connection's requestor.
   */
  @NotNull
  private AuditService audit() {
    return myConnection.getRequestor().getAuditService();
  }

  private interface Run {
    /**
     * Runs the statement: its first result, a result set or an update count (-1: none).
     */
    Object run() throws SQLException;
  }

  /**
   * Runs a prepared (or callable) statement in the mode: its first result, as {@link Run#run()} gives it.
   */
  private static Object executePrepared(@NotNull PreparedStatement statement, @NotNull StandardExecutionMode mode) throws SQLException {
    switch (mode) {
      case QUERY: return statement.executeQuery();
      case UPDATE: return statement.executeUpdate();
      default: return statement.execute() ? statement.getResultSet() : statement.getUpdateCount();
    }
  }

  @NotNull
  private static ClosableResultsProducer run(@NotNull Statement statement,
                                             @NotNull SmartStatementMark mark,
                                             @NotNull AuditService audit,
                                             @NotNull Configuration configuration,
                                             @NotNull StandardExecutionMode mode,
                                             @NotNull Run run) throws SQLException {
    mark.setStatement(statement);
    try {
      if (configuration.maxRows != null) statement.setMaxRows(configuration.maxRows);
      if (configuration.fetchSize != 0) statement.setFetchSize(configuration.fetchSize);
      Object first = run.run();
      Producer producer = new Producer(statement, mark, audit, mode, first);
      producer.reportWarnings();
      return producer;
    }
    catch (SQLException | RuntimeException e) {
      audit.error(JdbcUtil.getMessagePrefix(e) + e.getMessage(), mark);
      try {
        statement.close();
      }
      catch (SQLException ignore) {
      }
      audit.resultsProcessed(mark);
      audit.afterStatement(mark);
      throw e;
    }
  }

  @NotNull
  static SQLException asSqlException(@NotNull Throwable e) {
    Throwable cause = e instanceof Failure ? e.getCause() : e;
    return cause instanceof SQLException ? (SQLException)cause : new SQLException(cause.getMessage(), cause);
  }

  /**
   * A failure of the statement or of a processor while its results are walked.
   */
  static final class Failure extends RuntimeException {
    Failure(@NotNull Throwable cause) {
      super(cause.getMessage(), cause);
    }
  }

  static final class Producer implements ClosableResultsProducer {
    private final Statement myStatement;
    private final SmartStatementMark myMark;
    private final AuditService myAudit;
    private final StandardExecutionMode myMode;
    private boolean myPending = true;
    private boolean myDone;
    private boolean myProcessed;
    private ResultSet myResultSet;
    private int myUpdateCount = -1;
    private int myIndex = -1;
    private boolean myClosed;

    Producer(@NotNull Statement statement, @NotNull SmartStatementMark mark, @NotNull AuditService audit,
             @NotNull StandardExecutionMode mode, Object first) {
      myStatement = statement;
      myMark = mark;
      myAudit = audit;
      myMode = mode;
      if (first instanceof ResultSet) myResultSet = InProcessResultSet.wrap((ResultSet)first);
      else if (first instanceof Integer) myUpdateCount = (Integer)first;
    }

    @NotNull
    Statement getStatement() {
      return myStatement;
    }

    void reportWarnings() throws SQLException {
      for (SQLWarning w = myStatement.getWarnings(); w != null; w = w.getNextWarning()) {
        myAudit.warning(String.valueOf(w.getMessage()), myMark);
      }
      myStatement.clearWarnings();
    }

    @Override
    public boolean advance() {
      if (myDone) return false;
      try {
        if (myPending) {
          myPending = false;
        }
        else if (myMode != StandardExecutionMode.GENERIC || myIndex + 1 >= Companion.getMaxResults()) {
          myResultSet = null;
          myUpdateCount = -1;
        }
        else if (myStatement.getMoreResults()) {
          myResultSet = InProcessResultSet.wrap(myStatement.getResultSet());
          myUpdateCount = -1;
        }
        else {
          myResultSet = null;
          myUpdateCount = myStatement.getUpdateCount();
        }
        if (myResultSet == null && myUpdateCount == -1) {
          myDone = true;
          return false;
        }
        myIndex++;
        myProcessed = false;
        if (myResultSet == null) myAudit.updateCount(myUpdateCount, myMark);
        reportWarnings();
        return true;
      }
      catch (SQLException e) {
        myDone = true;
        throw new Failure(e);
      }
    }

    @Override
    public boolean advanceSafe() {
      try {
        return advance();
      }
      catch (Failure e) {
        myAudit.error(JdbcUtil.getMessagePrefix(e.getCause()) + e.getCause().getMessage(), myMark);
        return false;
      }
    }

    @Override
    public <T> T processCurrent(@NotNull Processor<T> processor) {
      if (myIndex < 0 || myDone) throw new IllegalStateException("No current result");
      myProcessed = true;
      try {
        return myResultSet != null ? processor.results(myResultSet, myIndex) : processor.updateCount(myUpdateCount, myIndex);
      }
      catch (Failure e) {
        throw e;
      }
      catch (Exception e) {
        throw new Failure(e);
      }
    }

    @Override
    public <T> void processRemaining(@NotNull Processor<T> processor) {
      if (myIndex >= 0 && !myDone && !myProcessed) processCurrent(processor);
      while (advance()) {
        processCurrent(processor);
      }
    }

    @Override
    public void close() {
      if (myClosed) return;
      myClosed = true;
      try {
        myStatement.close();
      }
      catch (SQLException ignore) {
      }
      finally {
        myAudit.resultsProcessed(myMark);
        myAudit.afterStatement(myMark);
      }
    }
  }

  private static final class Purposed implements InvocationHandler {
    final DatabaseConnection connection;
    final DatabaseDepartment department;

    Purposed(@NotNull DatabaseConnection connection, @NotNull DatabaseDepartment department) {
      this.connection = connection;
      this.department = department;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      try {
        return method.invoke(connection, args);
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }
}
