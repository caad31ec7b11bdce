// Stand-in for the host IDE: the start's verb "services [PATH [--set FIELD=VALUE]... [--press BUTTON]]": the Services view. Prints the
// tree of the registered service-view contributors (each top node with its state). With a PATH (the nodes' texts joined by '/'),
// the node (and each on the way) is opened as a double click opens it where its children are not there yet (a server's node connects),
// the view waits for what that started, prints the tree again and shows the node's content (its tabs, fields, tables; a log shows its
// text); fields of the content may be set (named as they print) and one of its buttons pressed (a container's settings saved), then
// the tree and the content print again. The node actions run through "action ID --service PATH". Nodes a contributor groups print
// under their group nodes. A '/' of a node's text is written '\/' in a PATH.
package backend.start;

import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.execution.services.ServiceViewContributor.SubtreeDescriptor;
import com.intellij.execution.services.ServiceViewContributor.ViewDescriptor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class ServicesVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private ServicesVerb() { }

  /** A node of the view: its value, how its contributor shows it, the subtree below it and (for a top node) its state. */
  static final class Node {
    final Object value;
    final ViewDescriptor descriptor;
    final SubtreeDescriptor<?> subtree;
    final Object state;
    /** The nodes a contributor put into this group node (its getGroups). */
    final List<Node> members = new ArrayList<>();

    Node(Object value, ViewDescriptor descriptor, SubtreeDescriptor<?> subtree, Object state) {
      this.value = value;
      this.descriptor = descriptor;
      this.subtree = subtree;
      this.state = state;
    }

    String text() {
      ItemPresentation presentation = descriptor.getPresentation();
      String text = presentation == null ? String.valueOf(value) : presentation.getPresentableText();
      return text == null ? String.valueOf(value) : text;
    }
  }

  public static boolean run(Project project, String path, Map<String, String> values, String button) {
    Answers.fromConsole();
    if (path == null) {
      printTree(project);
      return true;
    }
    Node node = find(project, path);
    if (node == null) {
      out().println("No node " + path + " in the Services view");
      printTree(project);
      return false;
    }
    if (children(node).isEmpty()) {
      doubleClick(project, node);
      Background.awaitQuiet();
    }
    JComponent content = content(project, path);
    printTree(project);
    out().println("Content of " + path + ":");
    if (content != null) onEdt(() -> ShowVerb.print(content, "  "));
    if (values.isEmpty() && button == null) return true;
    boolean[] done = {true};
    onEdt(() -> {
      for (Map.Entry<String, String> value : values.entrySet()) {
        Component field = content == null ? null : ShowVerb.field(content, value.getKey());
        if (field == null || !ShowVerb.setValue(field, value.getValue())) {
          out().println("No field " + value.getKey() + " takes '" + value.getValue() + "' in the content of " + path);
          done[0] = false;
          return;
        }
      }
      if (button == null) return;
      AbstractButton pressed = content == null ? null : button(content, button);
      if (pressed == null) {
        out().println("No button " + button + " in the content of " + path);
        done[0] = false;
        return;
      }
      pressed.doClick();
    });
    if (!done[0]) return false;
    Background.awaitQuiet();
    printTree(project);
    JComponent after = content(project, path);
    out().println("Content of " + path + " now:");
    if (after != null) onEdt(() -> ShowVerb.print(after, "  "));
    return true;
  }

  /** The node's content, once what showing it started is done (null when the node is gone). */
  private static JComponent content(Project project, String path) {
    Node node = find(project, path);
    if (node == null) return null;
    JComponent[] content = new JComponent[1];
    onEdt(() -> content[0] = node.descriptor.getContentComponent());
    Background.awaitQuiet();
    Node again = find(project, path);
    if (again == null) return null;
    onEdt(() -> content[0] = again.descriptor.getContentComponent());
    return content[0];
  }

  /** The top nodes of every registered contributor; a node its contributor groups is put under its groups (outermost first). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static List<Node> roots(Project project) {
    List<Node> result = new ArrayList<>();
    for (ServiceViewContributor contributor : ServiceViewContributor.CONTRIBUTOR_EP_NAME.getExtensionList()) {
      for (Object value : contributor.getNodes(project)) {
        Node node = new Node(value, contributor.getNodeDescriptor(value), contributor.getNodeSubtree(value), contributor.getState(value));
        List<?> groups = contributor.getGroups(value);
        List<Node> level = result;
        for (Object group : groups == null ? List.of() : groups) {
          Node groupNode = null;
          for (Node existing : level) if (existing.value.equals(group) && existing.subtree == null) groupNode = existing;
          if (groupNode == null) level.add(groupNode = new Node(group, contributor.getGroupDescriptor(group), null, null));
          level = groupNode.members;
        }
        level.add(node);
      }
    }
    return result;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static List<Node> children(Node node) {
    List<Node> result = new ArrayList<>(node.members);
    SubtreeDescriptor subtree = node.subtree;
    if (subtree == null) return result;
    for (Object item : subtree.getItems()) result.add(new Node(item, subtree.getItemDescriptor(item), subtree.getNodeSubtree(item), null));
    return result;
  }

  /** Prints the view as it shows now (refreshed first). */
  static void printTree(Project project) {
    refresh();
    out().println("Services:");
    for (Node root : roots(project)) print(root, "  ");
  }

  /** Refreshes the view as it refreshes itself: the connected servers are asked for their deployments. */
  private static void refresh() {
    for (com.intellij.remoteServer.runtime.ServerConnection<?> connection : com.intellij.remoteServer.runtime.ServerConnectionManager.getInstance().getConnections()) {
      if (connection.getStatus() != com.intellij.remoteServer.runtime.ConnectionStatus.CONNECTED) continue;
      java.util.concurrent.CountDownLatch refreshed = new java.util.concurrent.CountDownLatch(1);
      connection.computeDeployments(refreshed::countDown);
      try {
        // Waits at most 30 seconds per connection and goes on whether or not the deployments came,
        // printing nothing on a timeout; the IDE's view refreshes without blocking.
        refreshed.await(30, java.util.concurrent.TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private static void print(Node node, String indent) {
    ItemPresentation presentation = node.descriptor.getPresentation();
    String location = presentation == null ? null : presentation.getLocationString();
    out().println(indent + node.text() + (location == null || location.isEmpty() ? "" : " (" + location + ")") +
                (node.state == null ? "" : " [" + node.state + "]"));
    for (Node child : children(node)) print(child, indent + "  ");
  }

  /**
   * The node at the path; a node on the way whose children do not hold the next name yet is opened first, as a double click does,
   * and the view waits for what that started.
   */
  static Node find(Project project, String path) {
    return find(project, names(path));
  }

  private static Node find(Project project, List<String> names) {
    refresh();
    List<Node> level = roots(project);
    Node parent = null;
    for (int i = 0; i < names.size(); i++) {
      Node found = named(level, names.get(i));
      if (found == null && parent != null) {
        doubleClick(project, parent);
        Background.awaitQuiet();
        Node reopened = find(project, names.subList(0, i));
        found = reopened == null ? null : named(children(reopened), names.get(i));
      }
      if (found == null) return null;
      parent = found;
      level = children(found);
    }
    return parent;
  }

  /** The texts of the nodes on a path: split at each '/' but an escaped one ("\/", a '/' of the text). */
  private static List<String> names(String path) {
    List<String> names = new ArrayList<>();
    for (String name : path.split("(?<!\\\\)/")) names.add(name.replace("\\/", "/"));
    return names;
  }

  private static Node named(List<Node> nodes, String name) {
    // With two nodes of the same text, only the first is ever reached by a path.
    for (Node node : nodes) if (node.text().equals(name)) return node;
    return null;
  }

  /** The data of the view with the node at the path selected (opened on the way as find does), or null when there is none. */
  public static com.intellij.openapi.actionSystem.DataContext selectionOf(Project project, String path) {
    Node node = find(project, path);
    return node == null ? null : com.intellij.ide.DataManager.getInstance().getDataContext(selection(project, node));
  }

  /** The data of the view with the node selected: the project, the selected node, the node's own data. */
  static JComponent selection(Project project, Node node) {
    class SelectionPanel extends JPanel implements DataProvider {
      @Override
      public Object getData(String dataId) {
        if (CommonDataKeys.PROJECT.is(dataId)) return project;
        if (PlatformDataKeys.SELECTED_ITEMS.is(dataId)) return new Object[]{node.value};
        DataProvider provider = node.descriptor.getDataProvider();
        return provider == null ? null : provider.getData(dataId);
      }
    }
    return new SelectionPanel();
  }

  /**
   * The data of a servers' tool window with the node at the path selected in its tree (a server's node on the way whose children do
   * not hold the next name yet is connected first, as a double click there does); null when there is no such node.
   */
  public static com.intellij.openapi.actionSystem.DataContext toolWindowSelection(Project project, String toolWindowId, String path) {
    onEdt(() -> { });
    com.intellij.openapi.wm.ToolWindow toolWindow = com.intellij.openapi.wm.ex.ToolWindowManagerEx.getInstanceEx(project).getToolWindow(toolWindowId);
    if (toolWindow == null) return null;
    com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent content = null;
    for (com.intellij.ui.content.Content c : toolWindow.getContentManager().getContents()) {
      if (c.getComponent() instanceof com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent) {
        content = (com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent)c.getComponent();
      }
    }
    if (content == null) return treeSelection(toolWindow, path);
    List<String> names = names(path);
    for (int i = 1; i <= names.size(); i++) {
      com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent view = content;
      onEdt(view::rebuild);
      if (view.findNode(names.subList(0, i)) != null) continue;
      Object parent = view.findNode(names.subList(0, i - 1));
      if (!(parent instanceof com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure.RemoteServerNode)) return null;
      view.getBuilder().setSelectedElements(java.util.Collections.singletonList(parent));
      onEdt(() -> {
        com.intellij.openapi.actionSystem.AnAction connect = com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction("RemoteServers.ConnectServer");
        connect.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext(
          "ServersToolWindow", null, com.intellij.ide.DataManager.getInstance().getDataContext(view)));
      });
      Background.awaitQuiet();
      onEdt(view::rebuild);
      if (view.findNode(names.subList(0, i)) == null) return null;
    }
    content.getBuilder().setSelectedElements(java.util.Collections.singletonList(content.findNode(names)));
    return com.intellij.ide.DataManager.getInstance().getDataContext(content);
  }

  /**
   * Selects the node at PATH (the texts its tree's renderer shows, joined by /) of the tree in the tool window's contents; the data
   * context of the tree (its data providers) then, else null.
   */
  private static com.intellij.openapi.actionSystem.DataContext treeSelection(com.intellij.openapi.wm.ToolWindow toolWindow, String path) {
    javax.swing.JTree[] tree = new javax.swing.JTree[1];
    javax.swing.tree.TreePath[] found = new javax.swing.tree.TreePath[1];
    onEdt(() -> {
      for (com.intellij.ui.content.Content c : toolWindow.getContentManager().getContents()) {
        if (tree[0] == null) tree[0] = com.intellij.util.ui.UIUtil.uiTraverser(c.getComponent()).filter(javax.swing.JTree.class).first();
      }
      if (tree[0] == null) return;
      javax.swing.tree.TreeModel model = tree[0].getModel();
      javax.swing.tree.TreePath current = new javax.swing.tree.TreePath(model.getRoot());
      for (String name : names(path)) {
        javax.swing.tree.TreePath child = null;
        Object parent = current.getLastPathComponent();
        for (int i = 0; child == null && i < model.getChildCount(parent); i++) {
          Object node = model.getChild(parent, i);
          Component shown = tree[0].getCellRenderer().getTreeCellRendererComponent(tree[0], node, false, false, model.isLeaf(node), 0, false);
          String text = shown instanceof javax.swing.JLabel ? ((javax.swing.JLabel)shown).getText() : String.valueOf(node);
          if (name.equals(text)) child = current.pathByAddingChild(node);
        }
        if (child == null) return;
        current = child;
      }
      tree[0].setSelectionPath(current);
      found[0] = current;
    });
    return found[0] == null ? null : com.intellij.ide.DataManager.getInstance().getDataContext(tree[0]);
  }

  private static void doubleClick(Project project, Node node) {
    JComponent component = selection(project, node);
    // The double click is a made-up event at 0,0 on a panel that sits in no tree, unlike the IDE,
    // whose view passes the tree's own mouse event; a handler reading the click's point or source
    // sees neither.
    onEdt(() -> node.descriptor.handleDoubleClick(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 2, false)));
  }

  private static AbstractButton button(Component c, String text) {
    if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) return (AbstractButton)c;
    if (c instanceof java.awt.Container) {
      for (Component child : ((java.awt.Container)c).getComponents()) {
        AbstractButton found = button(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void onEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException e) {
      throw new IllegalStateException(e.getCause());
    }
  }
}
