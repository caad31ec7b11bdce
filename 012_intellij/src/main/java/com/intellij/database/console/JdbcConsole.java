package com.intellij.database.console;

import com.intellij.database.introspection.DataSourcesFile;
import com.intellij.database.script.ScriptModel;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A console: a file's editor attached to a data source, whose statements run in one session (connection) of it; what each
 * statement gives (result sets, update counts, errors) is shown as the console's output.
 */
public class JdbcConsole {
  private static final Key<JdbcConsole> CONSOLE = Key.create("JdbcConsole");
  private static final String GROUP = "Database";

  private final Project myProject;
  private final DataSourcesFile.DataSource myDataSource;
  private final VirtualFile myFile;
  private final Editor myEditor;
  private Connection myConnection;
  private boolean myRunning;
  private boolean myClosed;

  private JdbcConsole(@NotNull Project project, @NotNull DataSourcesFile.DataSource dataSource, @NotNull VirtualFile file,
                      @NotNull Editor editor) {
    myProject = project;
    myDataSource = dataSource;
    myFile = file;
    myEditor = editor;
  }

  /**
   * The console attached to the file of the event's editor, if any.
   */
  @Nullable
  public static JdbcConsole findConsole(@NotNull AnActionEvent e) {
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    JdbcConsole console = file == null ? null : file.getUserData(CONSOLE);
    return console != null && console.isValid() ? console : null;
  }

  /**
   * Attaches a console of the data source to the file (the statements of the file then run in it).
   */
  @NotNull
  public static JdbcConsole attach(@NotNull Project project, @NotNull DataSourcesFile.DataSource dataSource, @NotNull VirtualFile file,
                                   @NotNull Editor editor) {
    JdbcConsole old = file.getUserData(CONSOLE);
    if (old != null) old.close();
    JdbcConsole console = new JdbcConsole(project, dataSource, file, editor);
    file.putUserData(CONSOLE, console);
    return console;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public Editor getEditor() {
    return myEditor;
  }

  @NotNull
  public DataSourcesFile.DataSource getDataSource() {
    return myDataSource;
  }

  public boolean isValid() {
    return !myClosed;
  }

  /**
   * Whether no statement is running.
   */
  public boolean isIdle() {
    return !myRunning;
  }

  /**
   * Runs the script's statements one after the other in the console's session and shows what each gave; an error is reported
   * in the output and the next statement runs.
   */
  public void execute(@NotNull ScriptModel<?> script) {
    List<String> statements = new ArrayList<>(script.statements().toList());
    StringBuilder output = new StringBuilder();
    boolean failed = false;
    myRunning = true;
    try {
      Connection connection = connection();
      for (String sql : statements) {
        output.append("> ").append(sql).append('\n');
        failed |= !execute(connection, sql, output);
      }
    }
    catch (SQLException | ClassNotFoundException e) {
      output.append("Cannot connect: ").append(e.getMessage()).append('\n');
      failed = true;
    }
    finally {
      myRunning = false;
    }
    String title = myDataSource.getName() + " (" + myFile.getName() + "): " + statements.size() +
                   (statements.size() == 1 ? " statement" : " statements");
    Notifications.Bus.notify(new Notification(GROUP, title, output.toString(), failed ? NotificationType.ERROR : NotificationType.INFORMATION),
                             myProject);
  }

  private static boolean execute(@NotNull Connection connection, @NotNull String sql, @NotNull StringBuilder output) {
    try (Statement statement = connection.createStatement()) {
      boolean isResultSet = statement.execute(sql);
      while (true) {
        if (isResultSet) {
          try (ResultSet resultSet = statement.getResultSet()) {
            printResultSet(resultSet, output);
          }
        }
        else {
          int count = statement.getUpdateCount();
          if (count == -1) break;
          output.append(count).append(count == 1 ? " row affected" : " rows affected").append('\n');
        }
        isResultSet = statement.getMoreResults();
      }
      return true;
    }
    catch (SQLException e) {
      output.append("[").append(e.getSQLState()).append("] ").append(e.getMessage()).append('\n');
      return false;
    }
  }

  /**
   * The result set as a table: the column labels, then a row of text per row (null as {@code <null>}), then the row count.
   */
  static void printResultSet(@NotNull ResultSet resultSet, @NotNull StringBuilder output) throws SQLException {
    ResultSetMetaData meta = resultSet.getMetaData();
    int columns = meta.getColumnCount();
    List<String[]> rows = new ArrayList<>();
    String[] header = new String[columns];
    for (int i = 0; i < columns; i++) header[i] = meta.getColumnLabel(i + 1);
    rows.add(header);
    while (resultSet.next()) {
      String[] row = new String[columns];
      for (int i = 0; i < columns; i++) {
        String value = resultSet.getString(i + 1);
        row[i] = value == null ? "<null>" : value;
      }
      rows.add(row);
    }
    int[] widths = new int[columns];
    for (String[] row : rows) {
      for (int i = 0; i < columns; i++) widths[i] = Math.max(widths[i], row[i].length());
    }
    for (int r = 0; r < rows.size(); r++) {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < columns; i++) {
        if (i > 0) line.append(" | ");
        line.append(rows.get(r)[i]).append(" ".repeat(widths[i] - rows.get(r)[i].length()));
      }
      output.append(line.toString().stripTrailing()).append('\n');
      if (r == 0) {
        for (int i = 0; i < columns; i++) output.append(i > 0 ? "-+-" : "").append("-".repeat(widths[i]));
        output.append('\n');
      }
    }
    output.append("(").append(rows.size() - 1).append(rows.size() == 2 ? " row)" : " rows)").append('\n');
  }

  /**
   * The console's session: connected on first use, kept until the console is closed.
   */
  @NotNull
  private Connection connection() throws SQLException, ClassNotFoundException {
    if (myConnection == null || myConnection.isClosed()) {
      if (myDataSource.getDriverClass() != null) Class.forName(myDataSource.getDriverClass());
      myConnection = DriverManager.getConnection(myDataSource.getUrl(), myDataSource.getProperties());
    }
    return myConnection;
  }

  /**
   * Closes the console's session; the console is no longer attached to its file.
   */
  public void close() {
    myClosed = true;
    if (myFile.getUserData(CONSOLE) == this) myFile.putUserData(CONSOLE, null);
    try {
      if (myConnection != null) myConnection.close();
    }
    catch (SQLException ignored) {
    }
    myConnection = null;
  }
}
