package com.intellij.database.console;

import com.intellij.database.DataBus;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.script.ParametersStorage;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.lang.Language;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A console: a file's editor attached to a data source, whose statements run in a session of it (DatabaseSessionManager, its
 * engine JdbcEngine), the console being a client of the session; what each statement gives (result sets, update counts,
 * errors) is shown as the console's output.
 */
public class JdbcConsole implements DatabaseSessionClient<DatabaseSession> {
  private static final Key<JdbcConsole> CONSOLE = Key.create("JdbcConsole");
  private static final String GROUP = "Database";

  private final Project myProject;
  private final LocalDataSource myDataSource;
  /** The file the console is attached to; null for a console made without a file, until it is attached to one. */
  private VirtualFile myFile;
  private final Editor myEditor;
  private DatabaseSession mySession;
  private DataBus.Consuming myMessageBus;
  /** The output of each statement of the scripts running now, in the order they run. */
  private final Map<DataRequest, StringBuilder> myOutputs = new LinkedHashMap<>();
  /** The latch of the script each running statement belongs to (guarded by myOutputs). */
  private final Map<DataRequest, CountDownLatch> myLatches = new HashMap<>();
  private volatile boolean myRunning;
  private volatile boolean myFailed;
  private boolean myClosed;
  private final ParametersStorage myParametersStorage = new ParametersStorage();

  private JdbcConsole(@NotNull Project project, @NotNull LocalDataSource dataSource, @Nullable Editor editor) {
    myProject = project;
    myDataSource = dataSource;
    myEditor = editor;
  }

  /**
   * A console of the data source made without a file (and, with no editor given, without an editor): it is attached to a file
   * (JdbcConsoleProvider.attachConsole) before it runs anything.
   */
  @NotNull
  public static JdbcConsole create(@NotNull Project project, @NotNull LocalDataSource dataSource, @Nullable Editor editor) {
    return new JdbcConsole(project, dataSource, editor);
  }

  /**
   * The console attached to the file of the event's editor, if any.
   */
  @Nullable
  public static JdbcConsole findConsole(@NotNull AnActionEvent e) {
    return findConsole(e.getData(CommonDataKeys.VIRTUAL_FILE));
  }

  /**
   * The console attached to the file, if any.
   */
  @Nullable
  public static JdbcConsole findConsole(@Nullable VirtualFile file) {
    JdbcConsole console = file == null ? null : file.getUserData(CONSOLE);
    return console != null && console.isValid() ? console : null;
  }

  /**
   * The console of the project attached to the file, if any.
   */
  @Nullable
  public static JdbcConsole findConsole(@NotNull Project project, @Nullable VirtualFile file) {
    JdbcConsole console = findConsole(file);
    return console != null && console.getProject() == project ? console : null;
  }

  /**
   * Attaches a console of the data source to the file (the statements of the file then run in it).
   */
  @NotNull
  public static JdbcConsole attach(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull VirtualFile file,
                                   @NotNull Editor editor) {
    JdbcConsole console = new JdbcConsole(project, dataSource, editor);
    console.attachTo(file);
    return console;
  }

  /**
   * Attaches the console to the file (the console attached to it before is closed), leaving the file it was attached to.
   */
  void attachTo(@NotNull VirtualFile file) {
    JdbcConsole old = file.getUserData(CONSOLE);
    if (old != null && old != this) old.close();
    if (myFile != null && myFile != file && myFile.getUserData(CONSOLE) == this) myFile.putUserData(CONSOLE, null);
    myFile = file;
    file.putUserData(CONSOLE, this);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public Editor getEditor() {
    return myEditor;
  }

  /**
   * The search path the console set for its statements; null: none, they run in the session's default schema.
   */
  @Nullable
  public SearchPath getSearchPath() {
    return null;
  }

  /**
   * The editor the console runs statements from now (its one editor).
   */
  @NotNull
  public Editor getCurrentEditor() {
    return myEditor;
  }

  @NotNull
  public LocalDataSource getDataSource() {
    return myDataSource;
  }

  public boolean isValid() {
    return !myClosed;
  }

  /**
   * The values of the statements' parameters the console keeps.
   */
  @NotNull
  public ParametersStorage getPStorage() {
    return myParametersStorage;
  }

  /**
   * The SQL dialect of the console's data source.
   */
  @NotNull
  public Language getLanguage() {
    return DbSqlUtil.getSqlDialect(myDataSource.getDbms());
  }

  /**
   * Whether the script may run in the console now: not once the console is closed.
   */
  public boolean beforeExecuteQueries(@NotNull ScriptModel<?> script) {
    return isValid();
  }

  /**
   * Shows the plan of a statement: its tree, a step a line (what it reads, through which index, the rows and costs expected).
   */
  public void showPlan(@NotNull PlanModel plan) {
    StringBuilder output = new StringBuilder();
    printPlanNode(plan.getRoot(), "", output);
    Notifications.Bus.notify(new Notification(GROUP, myDataSource.getName() + " (" + myFile.getName() + "): plan", output.toString(),
                                              NotificationType.INFORMATION), myProject);
  }

  private static void printPlanNode(@NotNull PlanModel.GenericNode node, @NotNull String indent, @NotNull StringBuilder output) {
    output.append(indent).append(node);
    if (node.getAccessRelation() != null) output.append(" on ").append(node.getAccessRelation());
    if (node.getAccessIndex() != null) output.append(" using ").append(node.getAccessIndex());
    if (node.getPlanNumRows() != null) output.append(" rows=").append(node.getPlanNumRows());
    if (node.getTotalCost() != null) output.append(" cost=").append(node.getTotalCost());
    output.append('\n');
    for (PlanModel.GenericNode child : node.getChildren()) printPlanNode(child, indent + "  ", output);
  }

  /**
   * Whether no statement is running.
   */
  public boolean isIdle() {
    return !myRunning;
  }

  /**
   * Runs the script's statements one after the other in the console's session and shows what each gave, once all ran; an
   * error is reported in the output and the next statement runs.
   */
  public void execute(@NotNull ScriptModel<?> script) {
    List<String> statements = new ArrayList<>(script.statements().transform(ScriptModelUtil.TO_TEXT).toList());
    DataBus.Consuming messageBus = getMessageBus();
    List<ConsoleDataRequest> requests = new ArrayList<>();
    CountDownLatch pending = new CountDownLatch(statements.size());
    synchronized (myOutputs) {
      for (String sql : statements) {
        ConsoleDataRequest request = new ConsoleDataRequest(this, sql, DataRequest.newConstraints(), null, false, false);
        myOutputs.put(request, new StringBuilder("> ").append(sql).append('\n'));
        myLatches.put(request, pending);
        requests.add(request);
      }
    }
    myFailed = false;
    myRunning = true;
    for (ConsoleDataRequest request : requests) messageBus.getDataProducer().processRequest(request);
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        pending.await();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      StringBuilder output = new StringBuilder();
      synchronized (myOutputs) {
        for (ConsoleDataRequest request : requests) output.append(myOutputs.remove(request));
        myRunning = !myOutputs.isEmpty();
      }
      String title = myDataSource.getName() + " (" + myFile.getName() + "): " + statements.size() +
                     (statements.size() == 1 ? " statement" : " statements");
      Notifications.Bus.notify(new Notification(GROUP, title, output.toString(), myFailed ? NotificationType.ERROR : NotificationType.INFORMATION),
                               myProject);
    });
  }

  /**
   * The output of the statement the context runs, if it is one of the running script's.
   */
  @Nullable
  private StringBuilder output(@NotNull DataRequest.Context context) {
    synchronized (myOutputs) {
      return myOutputs.get(context.request);
    }
  }

  /**
   * The result set as a table: the column labels, then a row of text per row (null as {@code <null>}), then the row count.
   */
  static void printResultSet(DataConsumer.Column @NotNull [] columns, @NotNull List<DataConsumer.Row> resultRows, @NotNull StringBuilder output) {
    List<String[]> rows = new ArrayList<>();
    String[] header = new String[columns.length];
    for (int i = 0; i < columns.length; i++) header[i] = columns[i].name;
    rows.add(header);
    for (DataConsumer.Row resultRow : resultRows) {
      String[] row = new String[columns.length];
      for (int i = 0; i < columns.length; i++) {
        Object value = columns[i].getValue(resultRow);
        row[i] = value == null ? "<null>" : String.valueOf(value);
      }
      rows.add(row);
    }
    int[] widths = new int[columns.length];
    for (String[] row : rows) {
      for (int i = 0; i < columns.length; i++) widths[i] = Math.max(widths[i], row[i].length());
    }
    for (int r = 0; r < rows.size(); r++) {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < columns.length; i++) {
        if (i > 0) line.append(" | ");
        line.append(rows.get(r)[i]).append(" ".repeat(widths[i] - rows.get(r)[i].length()));
      }
      output.append(line.toString().stripTrailing()).append('\n');
      if (r == 0) {
        for (int i = 0; i < columns.length; i++) output.append(i > 0 ? "-+-" : "").append("-".repeat(widths[i]));
        output.append('\n');
      }
    }
    output.append("(").append(rows.size() - 1).append(rows.size() == 2 ? " row)" : " rows)").append('\n');
  }

  /**
   * The console's session (opened on first use, kept until the console is closed), with the console attached to it as a client;
   * a visible one, so the Services view lists it under its data source.
   */
  @NotNull
  @Override
  public DatabaseSession getSession() {
    if (mySession == null) {
      mySession = DatabaseSessionManager.getSession(myProject, myDataSource, myFile.getName(), myFile);
      mySession.attach(this);
    }
    return mySession;
  }

  /**
   * The session's bus, filtered for the console's requests: what they give is printed into the output of their statements.
   */
  @NotNull
  @Override
  public DataBus.Consuming getMessageBus() {
    if (myMessageBus == null) {
      myMessageBus = getSession().getMessageBus().filterFor(this);
      myMessageBus.addConsumer(new OutputConsumer());
      myMessageBus.addAuditor(new OutputAuditor());
    }
    return myMessageBus;
  }

  @NotNull
  @Override
  public DatabaseDepartment getDepartment() {
    return DGDepartment.UNKNOWN;
  }

  @NotNull
  @Override
  public String getTitle() {
    return myFile.getName();
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return getTitle();
  }

  @Override
  public boolean isActive() {
    return isValid();
  }

  @Override
  public boolean isEphemeral() {
    return false;
  }

  @NotNull
  @Override
  public DataRequest.TxMarker getCurrentTx() {
    return getSession().getCurrentTx();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
    getSession().setAutoCommit(autoCommit);
  }

  /**
   * Closes the console; the console is no longer attached to its file, nor a client of its session.
   */
  public void close() {
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
    myClosed = true;
    if (myFile != null && myFile.getUserData(CONSOLE) == this) myFile.putUserData(CONSOLE, null);
  }

  /**
   * Collects each result set of a statement and prints it as a table when it ends.
   */
  private class OutputConsumer implements DataConsumer {
    private Column[] myColumns = new Column[0];
    private final List<Row> myRows = new ArrayList<>();

    @Override
    public void setColumns(@NotNull DataRequest.Context context, int resultSetIndex, Column[] columns, int firstRowNum) {
      myColumns = columns;
      myRows.clear();
    }

    @Override
    public void addRows(@NotNull DataRequest.Context context, List<Row> rows) {
      myRows.addAll(rows);
    }

    @Override
    public void afterLastRowAdded(@NotNull DataRequest.Context context, int total) {
      StringBuilder output = output(context);
      if (output != null) printResultSet(myColumns, myRows, output);
      else {
        // a request of its own (e.g. a statement of a raw plan): its result set is shown by itself
        StringBuilder result = new StringBuilder();
        printResultSet(myColumns, myRows, result);
        Notifications.Bus.notify(new Notification(GROUP, myDataSource.getName() + " (" + myFile.getName() + ")", result.toString(),
                                                  NotificationType.INFORMATION), myProject);
      }
      myRows.clear();
    }
  }

  /**
   * Prints the update counts and errors of a statement; counts a statement done when its job ends.
   */
  private class OutputAuditor implements DataAuditor {
    @Override
    public void updateCountReceived(@NotNull DataRequest.Context context, int count) {
      StringBuilder output = output(context);
      if (output != null) output.append(count).append(count == 1 ? " row affected" : " rows affected").append('\n');
    }

    @Override
    public void error(@NotNull DataRequest.Context context, @Nullable String message, @Nullable Throwable th) {
      myFailed = true;
      StringBuilder output = output(context);
      String text = message != null ? message : String.valueOf(th);
      if (output != null) output.append(text).append('\n');
      else {
        // a request of its own (e.g. a plan): its error is shown by itself
        Notifications.Bus.notify(new Notification(GROUP, myDataSource.getName() + " (" + myFile.getName() + ")", text,
                                                  NotificationType.ERROR), myProject);
      }
    }

    @Override
    public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
      CountDownLatch pending;
      synchronized (myOutputs) {
        pending = myLatches.remove(request);
      }
      if (pending != null) pending.countDown();
    }
  }
}
