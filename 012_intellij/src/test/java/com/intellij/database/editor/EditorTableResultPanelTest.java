package com.intellij.database.editor;

import backend.start.Start;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.QueryResultHookUp;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The results table of an editor over the result of a query that a session of an embedded H2 data source runs (nothing in the
 * first commit opens one yet: the panel is made here as its editor would make it).
 */
class EditorTableResultPanelTest {
  @TempDir Path dir;
  private QueryResultHookUp myHookUp;
  private EditorTableResultPanel myPanel;

  @BeforeEach
  void setUp() {
    // Each test boots a fresh project in its own temporary folder.
    Project project = Start.boot(dir);
    LocalDataSource dataSource = LocalDataSource.fromDriver(DatabaseDriverManager.getInstance().getDriver("h2.unified"),
                                                            "jdbc:h2:mem:grid", false);
    DatabaseSession session = DatabaseSessionManager.getSilentSession(project, dataSource);
    // The hook-up listens on the session's message bus under the name "result".
    myHookUp = new QueryResultHookUp(session.getMessageBus(), "result");
    myPanel = new EditorTableResultPanel(project, myHookUp);
  }

  /** Runs the query and gives the table's column names, then its rows, as the table shows them. */
  private List<String> show(String query) throws Exception {
    // Waits up to 30 for the query to finish.
    myHookUp.runQuery(query).blockingGet(30);
    // An empty task on the event thread runs only after the table updates queued before it, so the
    // reads below see the new result.
    SwingUtilities.invokeAndWait(() -> { });
    JTable table = myPanel.getTable();
    List<String> shown = new ArrayList<>();
    List<String> header = new ArrayList<>();
    for (int c = 0; c < table.getColumnCount(); c++) header.add(table.getColumnName(c));
    shown.add(String.join(" | ", header));
    for (int r = 0; r < table.getRowCount(); r++) {
      List<String> row = new ArrayList<>();
      // String.valueOf turns a null cell into "null" instead of failing.
      for (int c = 0; c < table.getColumnCount(); c++) row.add(String.valueOf(table.getValueAt(r, c)));
      shown.add(String.join(" | ", row));
    }
    return shown;
  }

  @Test
  void showsTheRowsOfTheQuery() throws Exception {
    assertEquals(List.of("ID | NAME", "1 | n1", "2 | n2", "3 | n3"),
                 show("select x as id, 'n' || x as name from system_range(1, 3) order by x"));
    // A plain query records no filter.
    assertTrue(myPanel.getFiltersHistory().isEmpty());
  }

  @Test
  void savedColumnPropertiesApplyToTheFirstResultOnly() throws Exception {
    Language sql = new Language("SQL-grid") { };
    // ID is saved as not shown, so it is missing from the header. CODE is saved as shown, with its
    // own content language.
    myPanel.setInitialColumnProperties(Map.of("ID", new EditorTableResultPanel.InitialColumnProperties(false, Language.ANY),
                                              "CODE", new EditorTableResultPanel.InitialColumnProperties(true, sql)));
    assertEquals(List.of("NAME | CODE", "a | select 1"), show("select 1 as id, 'a' as name, 'select 1' as code"));
    // Model indexes still count the hidden ID, so column 1 is NAME (the default ANY) and column 2
    // is CODE (sql).
    assertSame(Language.ANY, myPanel.getContentLanguage(ModelIndex.forColumn(1)));
    assertSame(sql, myPanel.getContentLanguage(ModelIndex.forColumn(2)));
    // the next result's columns have no saved properties
    assertEquals(List.of("ID | CODE", "2 | x"), show("select 2 as id, 'x' as code"));
    // Column 1 is now CODE. It gets ANY, because the saved sql language is not carried over.
    assertSame(Language.ANY, myPanel.getContentLanguage(ModelIndex.forColumn(1)));
  }
}
