// Stand-in for the host IDE's platform: a hierarchy browser with several views (trees), one shown at a time: changeView builds the
// view's tree from its structure (children sorted by the browser's comparator; a node whose element is already on its path is not
// expanded again) and shows it under a label naming the view.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.content.Content;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public abstract class HierarchyBrowserBaseEx extends JPanel implements HierarchyBrowser {
  public static final String SCOPE_PROJECT = "Production";
  public static final String SCOPE_ALL = "All";
  public static final String SCOPE_CLASS = "This Class";
  public static final String SCOPE_TEST = "Test";

  /** How deep a view's tree is built. */
  private static final int MAX_DEPTH = 20;

  protected final Project myProject;
  private final PsiElement myElement;
  private final Map<String, JTree> myType2Tree = new LinkedHashMap<>();
  private final JLabel myViewLabel = new JLabel();
  private String myCurrentViewType;
  private Content myContent;

  protected HierarchyBrowserBaseEx(Project project, PsiElement element) {
    super(new BorderLayout());
    myProject = project;
    myElement = element;
    add(myViewLabel, BorderLayout.NORTH);
    JPanel trees = new JPanel();
    trees.setLayout(new javax.swing.BoxLayout(trees, javax.swing.BoxLayout.Y_AXIS));
    createTrees(myType2Tree);
    for (JTree tree : myType2Tree.values()) {
      tree.setVisible(false);
      trees.add(tree);
    }
    add(trees, BorderLayout.CENTER);
  }

  protected abstract void createTrees(Map<String, JTree> type2TreeMap);

  protected abstract boolean isApplicableElement(PsiElement element);

  protected abstract HierarchyTreeStructure createHierarchyTreeStructure(String type, PsiElement psiElement);

  protected abstract Comparator<NodeDescriptor> getComparator();

  protected abstract PsiElement getElementFromDescriptor(HierarchyNodeDescriptor descriptor);

  protected abstract PsiElement getOpenFileElementFromDescriptor(HierarchyNodeDescriptor descriptor);

  protected final JTree createTree(boolean dndAware) {
    // dndAware is ignored and no drag support is added, unlike the platform, which makes a
    // drag-aware tree when it is true.
    JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    tree.setRootVisible(true);
    return tree;
  }

  public final String getCurrentViewType() { return myCurrentViewType; }

  protected String getCurrentScopeType() {
    return HierarchyBrowserManager.getInstance(myProject).getState().SCOPE;
  }

  /** Shows the view of the type, its tree built anew from the structure. */
  public final void changeView(String typeName) {
    JTree tree = myType2Tree.get(typeName);
    HierarchyTreeStructure structure = isApplicableElement(myElement) ? createHierarchyTreeStructure(typeName, myElement) : null;
    if (tree == null || structure == null) return;
    myCurrentViewType = typeName;
    myViewLabel.setText(typeName + " (scope: " + getCurrentScopeType() + ")");
    HierarchyNodeDescriptor base = structure.getBaseDescriptor();
    base.update();
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(base);
    expand(structure, root, new ArrayList<>(List.of(base.getElement())), 1);
    tree.setModel(new DefaultTreeModel(root));
    for (Map.Entry<String, JTree> entry : myType2Tree.entrySet()) entry.getValue().setVisible(entry.getKey().equals(typeName));
  }

  private void expand(HierarchyTreeStructure structure, DefaultMutableTreeNode node, List<Object> path, int depth) {
    // The tree is cut off at this depth and built all at once, unlike the platform, which builds
    // nodes as they are expanded.
    if (depth > MAX_DEPTH) return;
    NodeDescriptor[] children = Arrays.stream(structure.getChildElements(node.getUserObject())).map(NodeDescriptor.class::cast)
      .toArray(NodeDescriptor[]::new);
    for (int i = 0; i < children.length; i++) {
      children[i].setIndex(i);
      children[i].update();
    }
    Arrays.sort(children, getComparator());
    for (NodeDescriptor child : children) {
      DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
      node.add(childNode);
      Object element = child instanceof HierarchyNodeDescriptor ? getElementFromDescriptor((HierarchyNodeDescriptor)child) : child.getElement();
      if (path.stream().noneMatch(e -> Objects.equals(e, element))) {
        path.add(element);
        expand(structure, childNode, path, depth + 1);
        path.remove(path.size() - 1);
      }
    }
  }

  @Override
  public JComponent getComponent() { return this; }

  @Override
  public void setContent(Content content) { myContent = content; }
}
