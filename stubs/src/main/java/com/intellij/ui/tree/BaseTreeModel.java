// Stand-in for the host IDE's platform: a Swing tree model whose children come from getChildren; tells its listeners of changes.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class BaseTreeModel<N> implements TreeModel, Disposable {
  private final List<TreeModelListener> myListeners = new CopyOnWriteArrayList<>();

  public abstract List<? extends N> getChildren(Object parent);

  @Override
  public Object getChild(Object parent, int index) {
    List<? extends N> children = getChildren(parent);
    return index >= 0 && index < children.size() ? children.get(index) : null;
  }

  @Override
  public int getChildCount(Object parent) {
    return getChildren(parent).size();
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return getChildren(parent).indexOf(child);
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public void addTreeModelListener(TreeModelListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener listener) {
    myListeners.remove(listener);
  }

  /** Tells the listeners that the structure below the path (the whole tree for null) changed. */
  protected void treeStructureChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent event = new TreeModelEvent(this, path == null ? new TreePath(getRoot()) : path, indices, children);
    for (TreeModelListener listener : myListeners) listener.treeStructureChanged(event);
  }

  @Override
  public void dispose() {
    myListeners.clear();
  }
}
