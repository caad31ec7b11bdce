package com.intellij.database.view;

import backend.start.Start;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered Database tool window of a project whose data source the registered Refresh introspected: its tree of data
 * sources, schemas, tables and columns as the tree's renderer shows them.
 */
class DatabaseStructureTest {
  @TempDir Path dir;

  @Test
  void databaseTreeOfARefreshedDataSource() throws Exception {
    // A named in-memory HSQLDB database outlives this connection inside the JVM, so the refresh
    // below still reads these two objects.
    String url = "jdbc:hsqldb:mem:view";
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      s.execute("create table customers (id int primary key, name varchar(40))");
      s.execute("create view names as select name from customers");
    }
    new RefreshFixture(dir.resolve("project"), url, null, null, "user_sources").refresh();
    Project project = Start.boot(dir.resolve("project"));
    ToolWindow toolWindow = ToolWindowManagerEx.getInstanceEx(project).getToolWindow("Database");
    assertNotNull(toolWindow);
    JTree tree = find(toolWindow.getContentManager().getContents()[0].getComponent());
    StringBuilder text = new StringBuilder();
    TreeModel model = tree.getModel();
    // The model root is not printed, only its children, so the data source name "shop" is the
    // first line of the text.
    for (int i = 0; i < model.getChildCount(model.getRoot()); i++) print(tree, model.getChild(model.getRoot(), i), "", text);
    // Indentation is stripped so the assertions check only the order of node texts; the indented
    // text is kept as the failure message.
    String flat = text.toString().replaceAll("(?m)^ +", "");
    // Group nodes carry their counts, e.g. "TABLES  1" and "COLUMNS  2" for CUSTOMERS with ID and
    // NAME.
    assertTrue(flat.startsWith("shop\nPUBLIC\nINFORMATION_SCHEMA\nPUBLIC\nTABLES  1\nCUSTOMERS\nCOLUMNS  2\nID INTEGER\nNAME VARCHAR(40)\n"),
               text.toString());
    assertTrue(flat.contains("\nVIEWS  1\nNAMES\nNAME VARCHAR(40)\n"), text.toString());
  }

  private static void print(JTree tree, Object node, String indent, StringBuilder out) {
    out.append(indent).append(DatabaseView.getNodeText(node)).append('\n');
    TreeModel model = tree.getModel();
    if (model.isLeaf(node)) return;
    for (int i = 0; i < model.getChildCount(node); i++) print(tree, model.getChild(node, i), indent + "  ", out);
  }

  /**
   * Depth-first: returns the first JTree met, or null when the subtree has none.
   */
  private static JTree find(Component c) {
    if (c instanceof JTree) return (JTree)c;
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        JTree tree = find(child);
        if (tree != null) return tree;
      }
    }
    return null;
  }
}
