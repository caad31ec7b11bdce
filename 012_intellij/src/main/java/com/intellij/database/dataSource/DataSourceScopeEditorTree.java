package com.intellij.database.dataSource;

import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of a data source's databases and schemas, each with a check box: the checked ones are introspected.
 */
public class DataSourceScopeEditorTree extends CheckboxTree {
  public DataSourceScopeEditorTree(@NotNull MyNode root) {
    super(root);
    // The nameless root is hidden; its children show as top-level nodes with handles.
    setRootVisible(false);
    setShowsRootHandles(true);
  }

  /** A database or schema (by name; the root has none). */
  public static class MyNode extends CheckedTreeNode {
    public MyNode(@Nullable String name) {
      super(name);
      // New nodes start unchecked.
      setChecked(false);
    }

    @Nullable
    public String getName() {
      // The name is the user object; only the root's is null.
      return (String)getUserObject();
    }

    @NotNull
    public List<MyNode> getChildNodes() {
      List<MyNode> result = new ArrayList<>();
      for (int i = 0; i < getChildCount(); i++) result.add((MyNode)getChildAt(i));
      return result;
    }

    @NotNull
    public MyNode addChildNode(@NotNull String name) {
      MyNode node = new MyNode(name);
      add(node);
      return node;
    }
  }
}
