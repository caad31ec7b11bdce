package com.intellij.database.view;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The database tree of a project (data sources, their namespaces, objects and their children), shown in the
 * Database tool window.
 */
public class DatabaseView implements Disposable {
  private final DatabaseViewOptions myViewOptions = new DatabaseViewOptions();
  private final DatabaseStructure myStructure;
  private final JTree myTree;
  private final JPanel myPanel;

  public DatabaseView(@NotNull Project project) {
    myStructure = new DatabaseStructure(DbPsiFacade.getInstance(project), myViewOptions);
    // The structure is disposed together with the view.
    Disposer.register(this, myStructure);
    myTree = new JTree(myStructure);
    // With the root hidden, data sources form the top level, and root handles let them be
    // expanded.
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(true);
    myTree.setCellRenderer(new NodeRenderer());
    myPanel = new DataPanel(project);
    myPanel.add(new JScrollPane(myTree), BorderLayout.CENTER);
  }

  public static DatabaseView getDatabaseView(@NotNull Project project) {
    // There is one view per project, kept as a project service.
    return project.getService(DatabaseView.class);
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  public @NotNull Object getTreeRoot() {
    return myStructure.getRoot();
  }

  public @NotNull DatabaseViewOptions getViewOptions() {
    return myViewOptions;
  }

  /** Rebuilds the tree and selects the elements' nodes. */
  public static void refreshViewAndSelect(@NotNull Project project, @NotNull Collection<? extends PsiElement> elements) {
    DatabaseView view = getDatabaseView(project);
    // The tree is refreshed before paths are looked up, so that newly added elements have nodes.
    view.myStructure.refreshAll();
    List<TreePath> paths = new ArrayList<>();
    for (PsiElement element : elements) {
      try {
        // A TimeoutException or ExecutionException only leaves this element out of the selection.
        TreePath path = view.myStructure.getTreePath(DatabaseStructure.unwrap(element)).blockingGet(0);
        if (path != null) paths.add(path);
      }
      catch (java.util.concurrent.TimeoutException | java.util.concurrent.ExecutionException ignored) {
        // the element has no node (any more)
      }
    }
    // This replaces the whole selection, and an empty list clears it.
    view.myTree.setSelectionPaths(paths.toArray(new TreePath[0]));
  }

  /** How the count of objects of a group is shown. */
  public static @NotNull SimpleTextAttributes groupCountAttrs(boolean selected) {
    // Counts use regular text on a selected row and gray text otherwise.
    return selected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES;
  }

  /** The text of a node: a group's presentation, a data source's or an object's name (with a typed object's type). */
  static @Nullable String getNodeText(@Nullable Object node) {
    if (node instanceof DatabaseStructure.Group) {
      // A group's presentation is assumed to be PresentationData.
      return ((PresentationData)((DatabaseStructure.Group)node).getPresentation()).getPresentableText();
    }
    // Checked before DasObject so a data source shows its name alone, whatever else it implements.
    if (node instanceof DbDataSource) return ((DbDataSource)node).getName();
    if (node instanceof DasObject) {
      String name = DbPresentation.getPresentableName((DasObject)node, true);
      // A typed object's name is followed by its type's specification, for example "id INT".
      return node instanceof DasTypedObject ? name + " " + ((DasTypedObject)node).getDataType().getSpecification() : name;
    }
    // Any other node falls back to toString.
    return node == null ? null : node.toString();
  }

  /**
   * The elements of the view's selection in the data context, each through the function (those it gives null for left out).
   */
  public static @NotNull <T> JBIterable<T> getSelectedElements(@NotNull DataContext dataContext,
                                                               @NotNull Function<Object, ? extends T> function) {
    Object[] nodes = PlatformDataKeys.SELECTED_ITEMS.getData(dataContext);
    // filterMap drops the nodes the function maps to null, so mixed selections can be narrowed to
    // one type.
    return nodes == null ? JBIterable.empty() : JBIterable.of(nodes).filterMap(function);
  }

  @Override
  public void dispose() {
  }

  /** The view's panel: gives the project and the tree's selected nodes as data. */
  private class DataPanel extends JPanel implements DataProvider {
    private final Project myProject;

    DataPanel(@NotNull Project project) {
      super(new BorderLayout());
      myProject = project;
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
      // The project is given to actions run from within the panel.
      if (CommonDataKeys.PROJECT.is(dataId)) return myProject;
      if (PlatformDataKeys.SELECTED_ITEMS.is(dataId)) {
        TreePath[] paths = myTree.getSelectionPaths();
        // The last component of each path is the node itself. When nothing is selected this gives
        // null rather than an empty array.
        return paths == null ? null : JBIterable.of(paths).map(TreePath::getLastPathComponent).toList().toArray();
      }
      return null;
    }
  }

  private static class NodeRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // The default renderer's colours and icon stay; only the text it set is replaced.
      setText(getNodeText(value));
      return this;
    }
  }
}
