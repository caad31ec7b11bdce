package com.intellij.database.psi;

import backend.start.Start;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The project's data sources as the registered element facade gives them: the data source of dataSources.xml (read by the
 * registered local data source manager with the model the registered Refresh wrote), its schemas, tables and columns.
 */
class DbPsiFacadeImplTest {
  @TempDir Path dir;

  @Test
  void treeOfARefreshedDataSource() throws Exception {
    String url = "jdbc:hsqldb:mem:tree";
    // The in-memory database outlives this connection, and the refresh reaches it through the same
    // url.
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      s.execute("create table customers (id int primary key, name varchar(40))");
    }
    // There is no user or password, so the file gets neither element.
    new RefreshFixture(dir.resolve("project"), url, null, null, "user_sources").refresh();
    // the project as the start opens it for a file in it (the folder that holds .idea)
    Project project = Start.boot(dir.resolve("project"));
    List<DbDataSource> dataSources = DbPsiFacade.getInstance(project).getDataSources();
    assertEquals(1, dataSources.size());
    DbDataSourceImpl dataSource = (DbDataSourceImpl)dataSources.get(0);
    StringBuilder tree = new StringBuilder();
    print(dataSource, dataSource, "", tree);
    // Leading spaces are stripped so the check ignores depth. Names are upper case as HSQLDB
    // stores unquoted identifiers.
    String flat = tree.toString().replaceAll("(?m)^ +", "");
    assertTrue(flat.startsWith("root shop\ndatabase PUBLIC\n") && flat.contains("schema PUBLIC\ntable CUSTOMERS\ncolumn ID\ncolumn NAME\n"), tree.toString());
    assertSame(dataSource, DbPsiFacade.getInstance(project).findDataSource(dataSource.getUniqueId()));
  }

  /**
   * Writes the tree depth-first, indenting each level by two more spaces.
   */
  private static void print(DbDataSourceImpl dataSource, DbElement element, String indent, StringBuilder out) {
    out.append(indent).append(element).append('\n');
    for (DbElement child : dataSource.findChildren(element)) print(dataSource, child, indent + "  ", out);
  }
}
