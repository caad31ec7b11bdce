// Stand-in for the host IDE's platform: a settings page of a tree of named objects (the master) and the settings of the selected
// one (the details). Each node holds a NamedConfigurable of its object; apply applies the modified ones, reset resets them, and
// removing nodes tells the subclass which objects were deleted. Actions (add, delete, ...) come from the subclass.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class MasterDetailsComponent implements Configurable {
  protected static final Logger LOG = Logger.getInstance(MasterDetailsComponent.class);
  protected static final Icon COPY_ICON = EmptyIcon.create(16);

  protected final MyNode myRoot = new MyRootNode();
  protected final Tree myTree = new Tree(new DefaultTreeModel(myRoot));
  private final JPanel myToolbar = new JPanel();
  private final JPanel myDetails = new JPanel(new BorderLayout());
  private JComponent myWholePanel;
  private final List<Configurable> myInitializedConfigurables = new ArrayList<>();
  private boolean myHasDeletedItems;

  /** Refreshes the tree's shown names and selection after a detail changed. */
  protected final Runnable TREE_UPDATER = () -> {
    ((DefaultTreeModel)myTree.getModel()).nodeStructureChanged(myRoot);
    TreeUtil.expandAll(myTree);
  };

  protected MasterDetailsComponent() {
    myTree.setRootVisible(false);
    myTree.addTreeSelectionListener(e -> updateSelection(getSelectedConfigurable()));
  }

  protected void initTree() {
    myTree.setShowsRootHandles(true);
  }

  public Tree getTree() { return myTree; }

  /** The toolbar with the actions of the subclass. */
  public JComponent getToolbar() { return myToolbar; }

  protected List<AnAction> createActions(boolean fromPopup) { return null; }

  protected String getEmptySelectionString() { return null; }

  protected Comparator<MyNode> getNodeComparator() { return Comparator.comparing(MyNode::getDisplayName, String.CASE_INSENSITIVE_ORDER); }

  protected void onItemDeleted(Object item) { }

  protected boolean wasObjectStored(Object editableObject) { return true; }

  @Override
  public JComponent createComponent() {
    if (myWholePanel == null) {
      List<AnAction> actions = createActions(false);
      if (actions != null) {
        // These buttons show only the action's text and run nothing when pressed; the platform
        // builds a toolbar that runs the actions.
        for (AnAction action : actions) myToolbar.add(new JButton(action.getTemplatePresentation().getText()));
      }
      JPanel master = new JPanel(new BorderLayout());
      master.add(myToolbar, BorderLayout.NORTH);
      master.add(myTree, BorderLayout.CENTER);
      myWholePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master, myDetails);
      updateSelection(getSelectedConfigurable());
    }
    return myWholePanel;
  }

  /** Shows the configurable's component in the details (or the empty selection text). */
  protected void updateSelection(NamedConfigurable configurable) {
    myDetails.removeAll();
    if (configurable != null) {
      ensureInitialized(configurable);
      myDetails.add(configurable.createComponent(), BorderLayout.CENTER);
    }
    else {
      String empty = getEmptySelectionString();
      if (empty != null) myDetails.add(new JLabel(empty), BorderLayout.CENTER);
    }
    myDetails.revalidate();
  }

  /** Creates and resets the configurable's component once. */
  protected void ensureInitialized(Configurable configurable) {
    if (!myInitializedConfigurables.contains(configurable)) {
      configurable.createComponent();
      configurable.reset();
      myInitializedConfigurables.add(configurable);
    }
  }

  @Override
  public boolean isModified() {
    if (myHasDeletedItems) return true;
    for (TreeNode node : TreeUtil.treeNodeTraverser(myRoot)) {
      if (node instanceof MyNode && node != myRoot && ((MyNode)node).getConfigurable().isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (TreeNode node : TreeUtil.treeNodeTraverser(myRoot)) {
      if (node instanceof MyNode && node != myRoot) {
        NamedConfigurable configurable = ((MyNode)node).getConfigurable();
        if (configurable.isModified()) configurable.apply();
      }
    }
    myHasDeletedItems = false;
  }

  @Override
  public void reset() {
    myHasDeletedItems = false;
    myInitializedConfigurables.clear();
    ((DefaultTreeModel)myTree.getModel()).reload();
    TreeUtil.expandAll(myTree);
  }

  @Override
  public void disposeUIResources() {
    for (TreeNode node : TreeUtil.treeNodeTraverser(myRoot)) {
      if (node instanceof MyNode && node != myRoot) ((MyNode)node).getConfigurable().disposeUIResources();
    }
    myInitializedConfigurables.clear();
    myWholePanel = null;
  }

  protected void clearChildren() {
    myRoot.removeAllChildren();
    ((DefaultTreeModel)myTree.getModel()).reload();
  }

  /** Adds the node under the parent, in the order of the node comparator. */
  protected void addNode(MyNode nodeToAdd, MyNode parent) {
    int index = 0;
    Comparator<MyNode> comparator = getNodeComparator();
    while (index < parent.getChildCount() && comparator.compare((MyNode)parent.getChildAt(index), nodeToAdd) <= 0) index++;
    ((DefaultTreeModel)myTree.getModel()).insertNodeInto(nodeToAdd, parent, index);
    myTree.expandPath(TreeUtil.getPathFromRoot(parent));
  }

  protected void removeNodes(List<MyNode> nodes) {
    for (MyNode node : nodes) {
      Object editableObject = node.getConfigurable().getEditableObject();
      if (node.getParent() != null) ((DefaultTreeModel)myTree.getModel()).removeNodeFromParent(node);
      myHasDeletedItems |= wasObjectStored(editableObject);
      onItemDeleted(editableObject);
    }
    myTree.clearSelection();
  }

  public NamedConfigurable getSelectedConfigurable() {
    TreePath path = myTree.getSelectionPath();
    if (path == null || !(path.getLastPathComponent() instanceof MyNode) || path.getLastPathComponent() == myRoot) return null;
    return ((MyNode)path.getLastPathComponent()).getConfigurable();
  }

  public Object getSelectedObject() {
    NamedConfigurable configurable = getSelectedConfigurable();
    return configurable == null ? null : configurable.getEditableObject();
  }

  protected static MyNode findNodeByObject(TreeNode root, Object editableObject) {
    if (editableObject == null) return null;
    return findNodeByCondition(root, configurable -> configurable.getEditableObject() == editableObject);
  }

  protected static MyNode findNodeByCondition(TreeNode root, Condition<NamedConfigurable> condition) {
    for (TreeNode node : TreeUtil.treeNodeTraverser(root)) {
      if (node instanceof MyNode && !(node instanceof MyRootNode) && condition.value(((MyNode)node).getConfigurable())) return (MyNode)node;
    }
    return null;
  }

  public void selectNodeInTree(DefaultMutableTreeNode node, boolean requestFocus) {
    if (node == null) myTree.clearSelection(); else TreeUtil.selectInTree(node, requestFocus, myTree);
  }

  public void selectNodeInTree(DefaultMutableTreeNode node) { selectNodeInTree(node, true); }

  public void selectNodeInTree(Object editableObject) { selectNodeInTree(findNodeByObject(myRoot, editableObject), true); }

  /** A node of the master tree: the configurable of its object, shown by its display name (bold for the marked one). */
  public static class MyNode extends DefaultMutableTreeNode {
    private boolean myDisplayInBold;

    public MyNode(NamedConfigurable configurable) { super(configurable); }

    public NamedConfigurable getConfigurable() { return (NamedConfigurable)getUserObject(); }

    public String getDisplayName() {
      NamedConfigurable configurable = getConfigurable();
      return configurable == null ? "" : configurable.getDisplayName();
    }

    public boolean isDisplayInBold() { return myDisplayInBold; }

    public void setDisplayInBold(boolean displayInBold) { myDisplayInBold = displayInBold; }

    @Override
    public String toString() { return getDisplayName(); }
  }

  /** The (hidden) root: its configurable edits nothing. */
  public static class MyRootNode extends MyNode {
    public MyRootNode() {
      super(new NamedConfigurable<Object>() {
        @Override public void setDisplayName(String name) { }
        @Override public Object getEditableObject() { return null; }
        @Override public String getBannerSlogan() { return ""; }
        @Override public JComponent createOptionsPanel() { return null; }
        @Override public String getDisplayName() { return ""; }
        @Override public boolean isModified() { return false; }
        @Override public void apply() { }
        @Override public void reset() { }
      });
    }
  }

  /** Removes the selected nodes. */
  public class MyDeleteAction extends DumbAwareAction {
    public MyDeleteAction() { super("Delete", "Delete", EmptyIcon.create(16)); }

    @Override
    public void update(AnActionEvent e) {
      TreePath[] paths = myTree.getSelectionPaths();
      e.getPresentation().setEnabled(paths != null && paths.length > 0);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      TreePath[] paths = myTree.getSelectionPaths();
      if (paths == null) return;
      List<MyNode> nodes = new ArrayList<>();
      for (TreePath path : paths) if (path.getLastPathComponent() instanceof MyNode) nodes.add((MyNode)path.getLastPathComponent());
      removeNodes(nodes);
    }
  }
}
