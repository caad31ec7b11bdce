package com.intellij.database.dataSource;

import com.intellij.database.introspection.IntrospectionScope;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.families.Family;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.containers.MultiMap;

import java.awt.BorderLayout;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the introspection scope of a data source in a tree of its databases and schemas (from its model, else read from
 * the database): the checked nodes are the scope.
 */
public abstract class DataSourceScopeEditor {
  protected final Project myProject;
  protected BasicModel myModel;
  protected IntrospectionScope mySelectedScope = IntrospectionScope.EMPTY_SCOPE;
  /**
   * The root has no name and is hidden; its children are databases, or schemas when mySchemaRoot
   * is set.
   */
  private final DataSourceScopeEditorTree.MyNode myRoot = new DataSourceScopeEditorTree.MyNode(null);
  private final DataSourceScopeEditorTree myTree = new DataSourceScopeEditorTree(myRoot);
  private final FilteringTree myFilteringTree = new FilteringTree();
  private boolean mySchemaRoot;
  private Couple<String> myFakeCurrentSchema;
  private JComponent myComponent;

  protected DataSourceScopeEditor(@NotNull Project project) {
    myProject = project;
    myTree.addCheckboxTreeListener(new com.intellij.ui.CheckboxTreeListener() {
      @Override
      public void nodeStateChanged(com.intellij.ui.CheckedTreeNode node) {
        onStateChanged();
      }
    });
  }

  @NotNull
  public JComponent getComponent() {
    // Built on the first request and reused afterwards, so createNorthPanel runs only once.
    if (myComponent == null) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(createNorthPanel(), BorderLayout.NORTH);
      panel.add(new JBScrollPane(myTree), BorderLayout.CENTER);
      myComponent = panel;
    }
    return myComponent;
  }

  @NotNull
  public JTree getTree() {
    return myTree;
  }

  @NotNull
  public DataSourceScopeEditorTree.MyNode getRoot() {
    return myRoot;
  }

  /** The root's children are schemas (the DBMS has no databases). */
  public boolean isSchemaRoot() {
    return mySchemaRoot;
  }

  @Nullable
  public static String getNodeName(@NotNull DataSourceScopeEditorTree.MyNode node) {
    return node.getName();
  }

  @NotNull
  public FilteringTree getFilteringTree() {
    return myFilteringTree;
  }

  /** Refreshes the databases and schemas from the database. */
  @NotNull
  protected ActionGroup createTreeActions() {
    return new DefaultActionGroup(new AnAction("Refresh") {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        introspect();
      }
    });
  }

  @Nullable
  public Couple<String> getFakeCurrentSchema() {
    return myFakeCurrentSchema;
  }

  public void setFakeCurrentSchema(@Nullable Couple<String> schema) {
    myFakeCurrentSchema = schema;
  }

  /** Shows the databases and schemas of the model (a copy of the data source's). */
  public void setInitialModel(@NotNull LocalDataSource dataSource, @Nullable BasicModel model) {
    myModel = model;
    // A LinkedHashMap keeps the model's order in the tree.
    Map<String, Set<String>> names = new LinkedHashMap<>();
    boolean schemaRoot = false;
    if (model != null) {
      Family<? extends BasicElement> databases = model.getRoot().familyOf(ObjectKind.DATABASE);
      if (databases != null) {
        for (BasicElement database : databases) names.put(database.getName(), namesOf(database.familyOf(ObjectKind.SCHEMA)));
      }
      else {
        // With no database family, the schemas become top-level nodes with no children.
        schemaRoot = true;
        for (String schema : namesOf(model.getRoot().familyOf(ObjectKind.SCHEMA))) names.put(schema, new LinkedHashSet<>());
      }
    }
    setNodes(names, schemaRoot);
  }

  private static Set<String> namesOf(@Nullable Family<? extends BasicElement> family) {
    Set<String> names = new LinkedHashSet<>();
    if (family != null) for (BasicElement element : family) names.add(element.getName());
    return names;
  }

  private void setNodes(@NotNull Map<String, Set<String>> names, boolean schemaRoot) {
    // The scope is read before the nodes are rebuilt and applied afterwards, so checks survive for
    // the names still present.
    IntrospectionScope scope = mySelectedScope;
    mySchemaRoot = schemaRoot;
    myRoot.removeAllChildren();
    for (Map.Entry<String, Set<String>> entry : names.entrySet()) {
      DataSourceScopeEditorTree.MyNode node = myRoot.addChildNode(entry.getKey());
      for (String schema : entry.getValue()) node.addChildNode(schema);
    }
    ((DefaultTreeModel)myTree.getModel()).reload();
    setScopes(scope, null);
  }

  /** Reads the databases and schemas from the database when the tree has none. */
  public void introspectIfEmpty() {
    // Only when the tree is empty, so an existing tree is not read again.
    if (myRoot.getChildCount() == 0) introspect();
  }

  private void introspect() {
    LocalDataSource dataSource = getDataSource(true);
    // Without a data source nothing is read.
    if (dataSource == null) return;
    // Clears the previous error before the new attempt.
    handleIntrospectionError(null);
    ErrorHandler handler = new ErrorHandler();
    DatabaseConnectionManager.getInstance().build(myProject, dataSource).async(connection -> {
      DatabaseMetaData metaData = connection.getMetaData();
      Map<String, Set<String>> names = new LinkedHashMap<>();
      try (ResultSet schemas = metaData.getSchemas()) {
        while (schemas.next()) {
          // In JDBC getSchemas, column 2 is the catalog; with a single column, every schema goes
          // under the empty name.
          String catalog = schemas.getMetaData().getColumnCount() > 1 ? schemas.getString(2) : null;
          names.computeIfAbsent(catalog == null ? "" : catalog, k -> new LinkedHashSet<>()).add(schemas.getString(1));
        }
      }
      return names;
    }, handler).whenComplete((names, e) -> ApplicationManager.getApplication().invokeLater(() -> {
      // Any error is shown instead of the result.
      if (handler.hasErrors()) {
        handleIntrospectionError(handler.getSummary());
        return;
      }
      if (names == null) return;
      // Only catalog-less schemas make a schema root. Example: {"" -> {public, sys}} gives
      // top-level nodes public and sys, while {"" -> {a}, "db" -> {b}} keeps a database node named
      // "".
      boolean schemaRoot = names.size() == 1 && names.containsKey("");
      setNodes(schemaRoot ? toSchemaRoot(names.get("")) : names, schemaRoot);
    }));
  }

  private static Map<String, Set<String>> toSchemaRoot(Collection<String> schemas) {
    Map<String, Set<String>> result = new LinkedHashMap<>();
    for (String schema : schemas) result.put(schema, new LinkedHashSet<>());
    return result;
  }

  /** The checked databases, each with its checked schemas (schemas of a DBMS without databases under "*"). */
  @NotNull
  public MultiMap<String, String> getEditorState() {
    MultiMap<String, String> state = MultiMap.createSet();
    for (DataSourceScopeEditorTree.MyNode node : myRoot.getChildNodes()) {
      if (mySchemaRoot) {
        // In a schema-root tree, the checked schemas are listed under the database "*".
        if (node.isChecked()) state.putValue("*", node.getName());
        continue;
      }
      Set<String> schemas = new LinkedHashSet<>();
      for (DataSourceScopeEditorTree.MyNode schema : node.getChildNodes()) {
        if (schema.isChecked()) schemas.add(schema.getName());
      }
      // A database enters the state when it is checked or has a checked schema.
      if (node.isChecked() || !schemas.isEmpty()) state.putValues(node.getName(), schemas);
    }
    return state;
  }

  /** Checks the nodes the scope takes ("*": every one of its level). */
  public void setScopes(@NotNull IntrospectionScope scope, @Nullable IntrospectionScope fieldScope) {
    for (DataSourceScopeEditorTree.MyNode node : myRoot.getChildNodes()) {
      if (mySchemaRoot) {
        // In a schema-root tree, the schemas are read under "*", and a "*" schema checks them all.
        Set<String> schemas = scope.schemas("*");
        node.setChecked(schemas.contains(node.getName()) || schemas.contains("*"));
        continue;
      }
      boolean inScope = scope.databases().contains(node.getName()) || scope.databases().contains("*");
      node.setChecked(inScope);
      // The schemas named for this database and those named for "*" both apply.
      Set<String> schemas = new LinkedHashSet<>(scope.schemas(node.getName()));
      schemas.addAll(scope.schemas("*"));
      for (DataSourceScopeEditorTree.MyNode schema : node.getChildNodes()) {
        // A schema is checked only when its database is in scope.
        schema.setChecked(inScope && (schemas.contains(schema.getName()) || schemas.contains("*")));
      }
    }
    myTree.repaint();
    // Subclasses are told once every node holds the new scope.
    onSetScopeReady();
  }

  protected abstract void handleIntrospectionError(@Nullable String msg);

  @Nullable
  protected abstract LocalDataSource getDataSource(boolean withCredentials);

  protected void onStateChanged() {
  }

  protected void beforeStateChanged() {
  }

  protected void onSetScopeReady() {
  }

  @NotNull
  protected JComponent createNorthPanel() {
    return new JPanel();
  }

  /** The search field over the tree: it selects the first node whose name holds the text. */
  public class FilteringTree {
    @NotNull
    public JComponent installSearchField() {
      JBTextField field = new JBTextField(15);
      field.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) { select(field.getText()); }

        @Override
        public void removeUpdate(DocumentEvent e) { select(field.getText()); }

        @Override
        public void changedUpdate(DocumentEvent e) { select(field.getText()); }
      });
      return field;
    }

    private void select(String text) {
      // Empty text selects nothing and keeps the current selection.
      if (text.isEmpty()) return;
      // Swing's depthFirstEnumeration is postorder, so a matching schema is found before its
      // database; the root's null name is skipped.
      java.util.Enumeration<?> nodes = myRoot.depthFirstEnumeration();
      while (nodes.hasMoreElements()) {
        DataSourceScopeEditorTree.MyNode node = (DataSourceScopeEditorTree.MyNode)nodes.nextElement();
        // A case-sensitive substring match.
        if (node.getName() != null && node.getName().contains(text)) {
          myTree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
          return;
        }
      }
    }
  }
}
