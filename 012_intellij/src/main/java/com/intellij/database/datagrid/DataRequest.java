package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.RowMutation;
import com.intellij.database.datagrid.mutating.RowQueryData;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.model.DasTable;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntObjectHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * A job for a data producer (a query, a change of rows, a transaction command, ...), made for an owner; the producer
 * runs it in a context and settles its promise when it is done.
 */
public abstract class DataRequest {
  /**
   * The four shared markers are told apart by identity, since TxMarker does not override equals.
   * Of them only IN_PROGRESS says a transaction is open, and none has an owner.
   */
  public static final TxMarker AUTO_COMMIT = new TxMarker("auto-commit", null, false);
  public static final TxMarker NONE = new TxMarker("none", null, false);
  public static final TxMarker START_NEW = new TxMarker("start new", null, false);
  public static final TxMarker IN_PROGRESS = new TxMarker("in progress", null, true);

  public final Owner owner;
  /**
   * The search path the request runs with: its owner's, when the owner has one.
   */
  public final SearchPath path;
  /**
   * Fixed at construction: a request keeps the transaction state its owner had when the request
   * was made, even if the owner moves on later.
   */
  private final TxMarker myTxMarker;
  /**
   * Settled when the request is done, or with the error a context reports for it.
   */
  private final AsyncPromise<Void> myPromise = new AsyncPromise<>();

  protected DataRequest(@NotNull Owner owner) {
    this.owner = owner;
    // Null unless the owner supplies a search path; a CustomSearchPathOwner may return null as
    // well.
    this.path = owner instanceof CustomSearchPathOwner ? ((CustomSearchPathOwner)owner).getSearchPath() : null;
    // Owners that do not track transactions always run in auto-commit.
    this.myTxMarker = owner instanceof OwnerEx ? ((OwnerEx)owner).getCurrentTx() : AUTO_COMMIT;
  }

  /**
   * Takes the marker as given instead of asking the owner, so a commit or rollback acts on the
   * transaction it names rather than on the one the owner holds now.
   */
  protected DataRequest(@NotNull Owner owner, @NotNull TxMarker marker) {
    this.owner = owner;
    this.path = owner instanceof CustomSearchPathOwner ? ((CustomSearchPathOwner)owner).getSearchPath() : null;
    this.myTxMarker = marker;
  }

  public abstract void accept(@NotNull Visitor visitor);

  @NotNull
  public TxMarker getTxMarker() {
    return myTxMarker;
  }

  @NotNull
  public AsyncPromise<Void> getPromise() {
    return myPromise;
  }

  /**
   * Whether the request may run while the owner goes on.
   */
  public boolean isAsyncFriendly() {
    // Subclasses return false when the owner has to wait for the request.
    return true;
  }

  @NotNull
  public static TxMarker getInitialTxMarker(boolean autoCommit) {
    // With auto-commit off, the first request starts a new transaction rather than joining an open
    // one.
    return autoCommit ? AUTO_COMMIT : START_NEW;
  }

  /**
   * The marker of a transaction in progress, held by the owner.
   */
  @NotNull
  public static TxMarker newTxMarker(@NotNull String name, @Nullable Owner owner) {
    // Each call makes a distinct marker. Markers compare by identity, so two markers with the same
    // name are still different transactions.
    return new TxMarker(name, owner, true);
  }

  @NotNull
  public static Constraints newConstraints() {
    DatabaseSettings settings = DatabaseSettings.getSettings();
    // This asks for a page of rows from the first result set. With the page-size limit on and a
    // page size of 500, this is offset 0, limit 500; with it off, the limit is -1 and all rows
    // come back.
    return new Constraints(0, settings.isLimitPageSize() ? settings.getPageSize() : -1, 0);
  }

  /**
   * A query of all its rows, from the first.
   */
  @NotNull
  public static QueryRequest newLimitlessRequest(@NotNull Owner owner, @NotNull String query) {
    // Limit -1 asks for every row, whatever the page-size settings are.
    return new QueryRequest(owner, query, new Constraints(0, -1, 0));
  }

  public interface Owner extends Disposable {
    @NotNull
    String getDisplayName();
  }

  public interface OwnerEx extends Owner {
    /**
     * An ephemeral owner lives for one request: a transaction it starts ends with that request.
     */
    boolean isEphemeral();

    @NotNull
    TxMarker getCurrentTx();

    void setAutoCommit(boolean autoCommit);
  }

  public interface CustomSearchPathOwner extends OwnerEx {
    @Nullable
    SearchPath getSearchPath();

    /**
     * Whether the search path from before the request is restored when it ends.
     */
    default boolean cleanup() {
      return true;
    }
  }

  public interface TxIsolationOwner extends Owner {
    /**
     * The JDBC transaction isolation level the owner's transactions run with.
     */
    int getTxIsolation();
  }

  public interface DepartmentHolder {
    @NotNull
    DatabaseDepartment getDepartment();
  }

  /**
   * The transaction state a request runs in, and the owner of the transaction, if any.
   */
  public static final class TxMarker {
    private final String myName;
    private final Owner myOwner;
    private final boolean myInProgress;

    /**
     * Private: markers come only from the constants above and from newTxMarker.
     */
    private TxMarker(@NotNull String name, @Nullable Owner owner, boolean inProgress) {
      myName = name;
      myOwner = owner;
      myInProgress = inProgress;
    }

    @Nullable
    public Owner getOwner() {
      return myOwner;
    }

    public boolean isTransactionInProgress() {
      return myInProgress;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  public enum TxCommand {COMMIT, ROLLBACK}

  /**
   * Which rows of which result set are asked for: from offset (0 and 1 both mean the first row, a negative one counts
   * from the end), at most limit of them (less than 1: all).
   */
  public static class Constraints {
    public final int offset;
    public final int limit;
    public final int resultSetNumber;

    public Constraints(int offset, int limit, int resultSetNumber) {
      this.offset = offset;
      this.limit = limit;
      this.resultSetNumber = resultSetNumber;
    }
  }

  /**
   * What a request runs in: its statements, in order of start, and what its producer keeps for it.
   */
  public static class Context extends UserDataHolderBase {
    public final DataProducer producer;
    public final DataRequest request;
    /**
     * Only the first element is read as the running statement; an empty deque means none is
     * running.
     */
    public final Deque<StatementContext> statementContext = new ArrayDeque<>();

    public Context(@NotNull DataProducer producer, @NotNull DataRequest request) {
      this.producer = producer;
      this.request = request;
    }

    /**
     * The statement running now, as text; null between statements.
     */
    @Nullable
    public String getQuery() {
      StatementContext statement = statementContext.peekFirst();
      return statement == null ? null : statement.getQuery();
    }

    @Nullable
    public SearchPath getSearchPath() {
      return request.path;
    }

    /**
     * The error settles the request's promise.
     */
    public void reportException(@NotNull Throwable th, @Nullable Object parameter) {
      request.getPromise().setError(th);
    }
  }

  /**
   * A context that keeps the transaction state it began with and the isolation level seen.
   */
  public static class TxContext extends Context {
    public final TxMarker marker;
    /**
     * Volatile, so a level set on one thread is seen by any other thread that reads it.
     */
    private volatile int myIsolation = -1;

    public TxContext(@NotNull DataProducer producer, @NotNull DataRequest request, @NotNull TxMarker marker) {
      super(producer, request);
      this.marker = marker;
    }

    public void setIsolation(int isolation) {
      myIsolation = isolation;
    }

    /**
     * The JDBC isolation level seen when the request ran; -1 if unknown.
     */
    public int getIsolation() {
      return myIsolation;
    }
  }

  public interface Visitor {
    default void visitQuery(@NotNull QueryRequest r) {
    }

    default void visitCall(CallRequest r) {
    }

    default void visitUpdate(UpdateRequest r) {
    }

    default void visitInsert(InsertRequest r) {
    }

    default void visitDelete(DeleteRequest r) {
    }

    default void visitComposite(CompositeRequest r) {
    }

    default void visitTx(TxRequest r) {
    }

    default void visitSchemaSwitch(@NotNull SchemaSwitchRequest r) {
    }

    default void visitRaw(RawRequest r) {
    }
  }

  public static class QueryRequest extends DataRequest {
    public final String query;
    public final Constraints constraints;

    public QueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints) {
      super(owner);
      this.query = query;
      this.constraints = constraints;
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitQuery(this);
    }
  }

  /**
   * A query whose rows go to the request itself, not to the producer's consumer.
   */
  public abstract static class IsolatedQueryRequest extends QueryRequest implements DataConsumer {
    public IsolatedQueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints) {
      super(owner, query, constraints);
    }
  }

  /**
   * A query whose rows are delivered one by one as they are read.
   */
  public static class RawQueryRequest extends QueryRequest {
    public RawQueryRequest(@NotNull Owner owner, @NotNull String query, @NotNull Constraints constraints) {
      super(owner, query, constraints);
    }
  }

  /**
   * The rows of a table (or of a query) that match a condition built from column values.
   */
  public static class ConditionQueryRequest extends QueryRequest {
    @Nullable public final DasTable table;
    public final RowQueryData rowQueryData;

    public ConditionQueryRequest(@NotNull Owner owner, @Nullable DasTable table, @NotNull RowQueryData rowQueryData,
                                 @NotNull Constraints constraints) {
      // The query text is the row data's own SQL, so the statement and its parameter offsets stay
      // in step.
      super(owner, rowQueryData.getSql(), constraints);
      this.table = table;
      this.rowQueryData = rowQueryData;
    }
  }

  /**
   * Calls of routines: each statement with its out parameters (position to SQL type) and in values (by position).
   */
  public static class CallRequest extends DataRequest {
    public final List<Statement> queries;

    public CallRequest(@NotNull Owner owner, @NotNull List<Statement> queries) {
      super(owner);
      this.queries = queries;
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitCall(this);
    }

    public static class Statement {
      public final String statement;
      /**
       * Out parameters map a parameter position to its SQL type; in parameters map a position to
       * the value bound there.
       */
      public final TIntIntHashMap outParameters;
      public final TIntObjectHashMap inParameters;

      public Statement(@NotNull String statement, @NotNull TIntIntHashMap outParameters, @NotNull TIntObjectHashMap inParameters) {
        this.statement = statement;
        this.outParameters = outParameters;
        this.inParameters = inParameters;
      }
    }
  }

  /**
   * The rows a change applies to and the table they belong to.
   */
  public interface MutationContext {
    @NotNull
    List<RowMutation> getMutations();

    @NotNull
    DasTable getTable();

    /**
     * The columns of the rows, as the grid shows them, when known.
     */
    @Nullable
    List<DataConsumer.Column> getColumns();
  }

  public abstract static class DmlRequest extends DataRequest {
    public final MutationContext context;

    protected DmlRequest(@NotNull Owner owner, @NotNull MutationContext context) {
      super(owner);
      this.context = context;
    }
  }

  public static class UpdateRequest extends DmlRequest {
    public UpdateRequest(@NotNull Owner owner, @NotNull MutationContext context) {
      super(owner, context);
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitUpdate(this);
    }
  }

  public static class InsertRequest extends DmlRequest {
    public InsertRequest(@NotNull Owner owner, @NotNull MutationContext context) {
      super(owner, context);
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitInsert(this);
    }
  }

  public static class DeleteRequest extends DmlRequest {
    public DeleteRequest(@NotNull Owner owner, @NotNull MutationContext context) {
      super(owner, context);
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitDelete(this);
    }
  }

  /**
   * Several changes applied together.
   */
  public static class CompositeRequest extends DataRequest {
    public final List<DmlRequest> requests;

    public CompositeRequest(@NotNull Owner owner, @NotNull List<DmlRequest> requests) {
      super(owner);
      this.requests = requests;
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitComposite(this);
    }
  }

  public static class TxRequest extends DataRequest {
    public final TxCommand command;

    public TxRequest(@NotNull Owner owner, @NotNull TxMarker marker, @NotNull TxCommand command) {
      // Uses the marker passed in, not the owner's current one.
      super(owner, marker);
      this.command = command;
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitTx(this);
    }
  }

  /**
   * Switches the current schema; an unforced switch that needs a new connection is refused while one is open.
   */
  public static class SchemaSwitchRequest extends DataRequest {
    public final SearchPath pathToSwitch;
    public final boolean forced;

    public SchemaSwitchRequest(@NotNull Owner owner, @NotNull SearchPath pathToSwitch, boolean forced) {
      super(owner);
      this.pathToSwitch = pathToSwitch;
      this.forced = forced;
    }

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitSchemaSwitch(this);
    }
  }

  /**
   * Work of its own on the producer's connection.
   */
  public abstract static class RawRequest extends DataRequest {
    protected RawRequest(@NotNull Owner owner) {
      super(owner);
    }

    /**
     * Runs on the producer's connection and may throw any exception.
     */
    public abstract void processRaw(Context context, DatabaseConnection connection) throws Exception;

    @Override
    public void accept(@NotNull Visitor visitor) {
      visitor.visitRaw(this);
    }
  }
}
