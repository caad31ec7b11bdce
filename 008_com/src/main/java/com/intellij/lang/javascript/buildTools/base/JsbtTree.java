/*
 * A Swing tree for build tasks that takes node labels from its task tree view and exposes the
 * selection to IDE actions as a data provider. When exactly one selected node holds a file
 * structure, its buildfile is offered as both the virtual file array and the PSI element array,
 * and copying is delegated to a CopyPasteDelegator. The static helpers turn selection paths into
 * DefaultMutableTreeNode values and cast user objects. On mismatched types they return null or an
 * empty list rather than failing.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.ide.CopyPasteDelegator;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsbtTree extends Tree implements DataProvider {

  private final Project myProject;
  private final CopyPasteDelegator myCopyPasteDelegator;
  private final JsbtTaskTreeView myView;

  public JsbtTree(@NotNull Project project, @NotNull TreeModel model, @NotNull JsbtTaskTreeView view) {
    super(model);
    myProject = project;
    myCopyPasteDelegator = new CopyPasteDelegator(project, this);
    myView = view;
  }

  @Override
  public String convertValueToText(Object value,
                                   boolean selected,
                                   boolean expanded,
                                   boolean leaf,
                                   int row,
                                   boolean hasFocus) {
    // Any call made while the superclass constructor runs sees myView as null. Values that are not
    // DefaultMutableTreeNode, and nodes the view gives no name for, fall back to the default text.
    if ((value instanceof DefaultMutableTreeNode) && (myView != null)) {
      String presentableName = myView.getPresentableName((DefaultMutableTreeNode) value);
      if (presentableName != null) {
        return presentableName;
      }
    }
    return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
  }

  @Override
  protected boolean shouldShowBusyIconIfNeeded() {
    return true;
  }

  @Nullable
  @Override
  public Object getData(@NotNull @NonNls String dataId) {
    if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
      return getSelectedBuildfiles();
    }
    if (LangDataKeys.PSI_ELEMENT_ARRAY.is(dataId)) {
      // Maps the same selection that backs VIRTUAL_FILE_ARRAY to PSI files, so both keys describe
      // one buildfile or nothing.
      VirtualFile[] files = getSelectedBuildfiles();
      return ContainerUtil.map(
        files, file -> PsiManager.getInstance(myProject).findFile(file), PsiElement.EMPTY_ARRAY);
    }
    if (PlatformDataKeys.COPY_PROVIDER.is(dataId)) {
      return myCopyPasteDelegator.getCopyProvider();
    }
    return null;
  }

  @NotNull
  private VirtualFile[] getSelectedBuildfiles() {
    List<DefaultMutableTreeNode> selectedNodes = getSelectedNodes(this);
    // Only a single selected node that holds a file structure yields a buildfile. Multiple
    // selections, or a node holding another type, give an empty array.
    if (selectedNodes.size() == 1) {
      JsbtFileStructure fileStructure = getUserObject(selectedNodes.get(0), JsbtFileStructure.class);
      if (fileStructure != null) {
        return new VirtualFile[]{fileStructure.getBuildfile()};
      }
    }
    return VirtualFile.EMPTY_ARRAY;
  }

  @NotNull
  public static List<DefaultMutableTreeNode> getSelectedNodes(@NotNull JTree tree) {
    // With zero or one selected row, the single selection path is used. A null path or a
    // non-DefaultMutableTreeNode path gives an empty list.
    if (tree.getSelectionCount() <= 1) {
      return ContainerUtil.createMaybeSingletonList(toNode(tree.getSelectionPath()));
    }
    // getSelectionPaths can return null, which is treated as no selection.
    TreePath[] paths = tree.getSelectionPaths();
    if (paths == null) {
      return Collections.emptyList();
    }
    List<DefaultMutableTreeNode> nodes = ContainerUtil.newArrayListWithCapacity(paths.length);
    for (TreePath path : paths) {
      DefaultMutableTreeNode treeNode = toNode(path);
      // Path components that are not DefaultMutableTreeNode are dropped, so the list can be
      // shorter than the selection count.
      if (treeNode != null) {
        nodes.add(treeNode);
      }
    }
    return nodes;
  }

  @Nullable
  public static <T> T getUserObject(@Nullable DefaultMutableTreeNode node, @NotNull Class<T> clazz) {
    // Returns null both for a null node and for a user object that is not an instance of clazz.
    return node == null ? null : ObjectUtils.tryCast(node.getUserObject(), clazz);
  }

  @Nullable
  public static DefaultMutableTreeNode toNode(@Nullable TreePath path) {
    if (path == null) return null;
    // Only the last component is checked. It must be a DefaultMutableTreeNode, otherwise null is
    // returned.
    return ObjectUtils.tryCast(path.getLastPathComponent(), DefaultMutableTreeNode.class);
  }

}
