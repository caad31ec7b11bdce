package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of a tool's tool window: each build file of the project with its tasks (or why they could not be listed);
 * running a selection runs its tasks.
 */
public class JsbtTaskTreeView {
  private final JsbtService myService;
  private final Project myProject;
  private final String myToolWindowId;
  /**
   * The root holds no object and is hidden (see the constructor).
   */
  private final DefaultMutableTreeNode myRoot = new Node(null);
  private final DefaultTreeModel myModel = new DefaultTreeModel(myRoot);
  private final JsbtTree myTree;
  private final JScrollPane myComponent;

  public JsbtTaskTreeView(@NotNull JsbtService service, @NotNull Project project, @Nullable String toolWindowId) {
    myService = service;
    myProject = project;
    myToolWindowId = toolWindowId;
    myTree = new JsbtTree(project, myModel, this);
    myTree.setRootVisible(false);
    myTree.getEmptyText().setText("No " + service.getBuildfileCommonName() + " found");
    myComponent = new JScrollPane(myTree);
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  @NotNull
  public JsbtTree getTree() {
    return myTree;
  }

  @Nullable
  public String getToolWindowId() {
    return myToolWindowId;
  }

  /** Lists the build files the tool's file manager holds, each with the tasks it defines. */
  public void refresh() {
    // The whole tree is rebuilt on each refresh.
    myRoot.removeAllChildren();
    JsbtFileManager fileManager = myService.getFileManager(myProject);
    for (VirtualFile buildfile : fileManager.getBuildfiles()) {
      try {
        // This uses the cached structure unless the file has changed since; otherwise it asks the
        // tool's service.
        JsbtFileStructure structure = fileManager.fetchStructure(buildfile);
        DefaultMutableTreeNode fileNode = new Node(structure);
        for (String taskName : structure.getTaskNames()) {
          // Each task gets its own node with a one-name set. selectTask relies on this when it
          // compares against List.of(taskName).
          fileNode.add(new Node(new JsbtTaskSet(structure, List.of(taskName))));
        }
        myRoot.add(fileNode);
      }
      catch (JsbtTaskFetchException e) {
        // A file whose tasks cannot be listed still shows, with an empty structure and the error
        // as its only child.
        DefaultMutableTreeNode fileNode = new Node(myService.createEmptyFileStructure(buildfile));
        fileNode.add(new Node(e));
        myRoot.add(fileNode);
      }
    }
    myModel.reload();
    // Expanding a row adds rows, and getRowCount is read on each pass, so nested nodes are
    // expanded too.
    for (int row = 0; row < myTree.getRowCount(); row++) {
      myTree.expandRow(row);
    }
  }

  /** The build file's path relative to the project, a task's name, or why the tasks could not be listed. */
  @Nullable
  public String getPresentableName(@NotNull DefaultMutableTreeNode node) {
    Object object = node.getUserObject();
    if (object instanceof JsbtFileStructure) {
      VirtualFile buildfile = ((JsbtFileStructure)object).getBuildfile();
      VirtualFile base = myProject.getBaseDir();
      String relative = base != null ? VfsUtilCore.getRelativePath(buildfile, base) : null;
      // This falls back to the full system path when the project has no base folder or the file
      // lies outside it.
      return relative != null ? relative : FileUtil.toSystemDependentName(buildfile.getPath());
    }
    if (object instanceof JsbtTaskSet) {
      return String.join(" ", ((JsbtTaskSet)object).getTaskNames());
    }
    if (object instanceof JsbtTaskFetchException) {
      return "Cannot list tasks: " + ((JsbtTaskFetchException)object).getMessage();
    }
    return null;
  }

  /** Selects the task of that name in the build file's node. */
  public boolean selectTask(@NotNull VirtualFile buildfile, @NotNull String taskName) {
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      DefaultMutableTreeNode fileNode = (DefaultMutableTreeNode)myRoot.getChildAt(i);
      Object structure = fileNode.getUserObject();
      if (!(structure instanceof JsbtFileStructure) || !buildfile.equals(((JsbtFileStructure)structure).getBuildfile())) continue;
      for (int j = 0; j < fileNode.getChildCount(); j++) {
        DefaultMutableTreeNode taskNode = (DefaultMutableTreeNode)fileNode.getChildAt(j);
        Object taskSet = taskNode.getUserObject();
        if (taskSet instanceof JsbtTaskSet && ((JsbtTaskSet)taskSet).getTaskNames().equals(List.of(taskName))) {
          myTree.setSelectionPath(new TreePath(taskNode.getPath()));
          return true;
        }
      }
    }
    return false;
  }

  /** The tasks of the selected task nodes (all of one build file), or null. */
  @Nullable
  public JsbtTaskSet getSelectedTaskSet() {
    JsbtFileStructure structure = null;
    List<String> names = new java.util.ArrayList<>();
    for (DefaultMutableTreeNode node : JsbtTree.getSelectedNodes(myTree)) {
      JsbtTaskSet taskSet = JsbtTree.getUserObject(node, JsbtTaskSet.class);
      // A non-task node, or tasks from two build files (compared by structure identity), gives
      // null.
      if (taskSet == null || structure != null && structure != taskSet.getStructure()) return null;
      structure = taskSet.getStructure();
      names.addAll(taskSet.getTaskNames());
    }
    // An empty selection gives null.
    return structure != null ? new JsbtTaskSet(structure, names) : null;
  }

  /** Runs the selected tasks (as Enter or a double click on them does); the process, not started yet, or null. */
  @Nullable
  public ProcessHandler runSelectedTasks() throws ExecutionException {
    JsbtTaskSet taskSet = getSelectedTaskSet();
    return taskSet != null ? new JsbtTaskRunAction(myProject, myService, taskSet).run(DefaultRunExecutor.getRunExecutorInstance()) : null;
  }

  private final class Node extends DefaultMutableTreeNode {
    private Node(@Nullable Object userObject) {
      super(userObject);
    }

    @Override
    public String toString() {
      String name = getPresentableName(this);
      return name != null ? name : "";
    }
  }
}
