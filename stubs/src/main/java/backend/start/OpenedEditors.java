// Stand-in for the host IDE: what the start shows of the editors a job opened (a run's results, a snapshot, a place navigated to):
// an editor of a file's text by the file, its caret's line and its gutter marks (what hovering each tells); any other editor with its
// fields, tables, trees, tabs and graphs (as show prints them), or painted into a PNG. The popup menu of a view in such an editor
// (a table or tree with a registered popup group) is performed on a row as a right click on it would.
package backend.start;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.ActiveGutterRenderer;
import com.intellij.openapi.editor.markup.LineMarkerRenderer;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.SimpleColoredComponent;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

final class OpenedEditors {
  private static PrintStream out() { return System.out; }

  private final Project myProject;
  private final List<VirtualFile> myFiles = new CopyOnWriteArrayList<>();

  private OpenedEditors(Project project) { myProject = project; }

  /** Starts noting the files opened in editors from now on. */
  static OpenedEditors watch(Project project) {
    OpenedEditors editors = new OpenedEditors(project);
    project.getMessageBus().connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileOpened(FileEditorManager source, VirtualFile file) { editors.myFiles.add(file); }
    });
    return editors;
  }

  /** Whether an editor was opened since watching began. */
  boolean sawAny() { return !myFiles.isEmpty() || myPrinted; }

  private boolean myPrinted;

  /** Prints the editors opened since watching began (or since the last print), then forgets them. */
  void printNew(String indent) {
    List<VirtualFile> files = new ArrayList<>(myFiles);
    myFiles.removeAll(files);
    myPrinted |= !files.isEmpty();
    for (VirtualFile file : files) {
      for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) print(editor, indent);
    }
  }

  static void print(FileEditor editor, String indent) {
    if (editor instanceof TextEditor) {
      Editor text = ((TextEditor)editor).getEditor();
      int offset = text.getCaretModel().getOffset();
      out().println(indent + "opened " + editor.getFile().getPath() + ", caret at line " + (text.getDocument().getLineNumber(offset) + 1));
      // Only line marker renderers are listed; a highlighter that carries just a gutter icon
      // (getGutterIconRenderer) has no such renderer and is skipped, though the IDE shows its
      // icon.
      for (RangeHighlighter highlighter : text.getMarkupModel().getAllHighlighters()) {
        LineMarkerRenderer renderer = highlighter.getLineMarkerRenderer();
        if (renderer == null) continue;
        String tip = renderer instanceof ActiveGutterRenderer ? ((ActiveGutterRenderer)renderer).getTooltipText() : null;
        out().println(indent + "  gutter, line " + (text.getDocument().getLineNumber(highlighter.getStartOffset()) + 1) + ": " +
                      (tip != null ? tip : "mark") + " (" + renderer.getClass().getName() + ")");
      }
      return;
    }
    out().println(indent + "opened editor '" + editor.getName() + "' (" + editor.getClass().getName() + "):");
    ShowVerb.print(editor.getComponent(), indent + "  ");
  }

  /** The editor (not of a file's text) opened last of those the project has open, or null. */
  FileEditor lastView() {
    FileEditor last = null;
    for (VirtualFile file : FileEditorManager.getInstance(myProject).getOpenFiles()) {
      for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) if (!(editor instanceof TextEditor)) last = editor;
    }
    return last;
  }

  /**
   * Performs the action of the popup menu of a view of the editor on the row (a table's row whose first cell shows the text, else a
   * tree's node whose text holds it), as a right click on the row and a click on the menu's item; false (printed) when there is
   * no such row or action.
   */
  static boolean popup(Project project, FileEditor editor, String actionId, String row) {
    JComponent view = findRow(editor.getComponent(), row);
    if (view == null) {
      out().println("No view with a popup menu in '" + editor.getName() + "' shows the row '" + row + "'");
      return false;
    }
    AnAction group = ActionManager.getInstance().getAction((String)view.getClientProperty(PopupHandler.GROUP_ID));
    AnAction action = ActionManager.getInstance().getAction(actionId);
    if (!(group instanceof ActionGroup) || action == null || !contains((ActionGroup)group, action)) {
      out().println("The popup menu of " + view.getClass().getName() + " has no action " + actionId);
      return false;
    }
    DataContext context = dataId -> {
      if (CommonDataKeys.PROJECT.is(dataId)) return project;
      if (PlatformDataKeys.CONTEXT_COMPONENT.is(dataId)) return view;
      for (Component c = view; c != null; c = c.getParent()) {
        Object data = c instanceof DataProvider ? ((DataProvider)c).getData(dataId) : null;
        if (data != null) return data;
      }
      return null;
    };
    out().println("Popup menu of " + view.getClass().getName() + " on '" + row + "':");
    return ActionVerb.performInContext(project, actionId, action, context);
  }

  private static boolean contains(ActionGroup group, AnAction action) {
    // The children are asked for with a null event and with no update, so an action that the real
    // popup menu would hide or disable is still found.
    for (AnAction child : group.getChildren(null)) {
      if (child == action || child instanceof ActionGroup && contains((ActionGroup)child, action)) return true;
    }
    return false;
  }

  /** The view with a popup menu showing the row (selected now), depth first. */
  private static JComponent findRow(Component c, String row) {
    if (c instanceof JComponent && ((JComponent)c).getClientProperty(PopupHandler.GROUP_ID) != null) {
      if (c instanceof JTable) {
        JTable table = (JTable)c;
        for (int i = 0; i < table.getRowCount(); i++) {
          if (row.equals(ShowVerb.cellText(table, i, 0))) {
            table.setRowSelectionInterval(i, i);
            return table;
          }
        }
      }
      if (c instanceof JTree) {
        JTree tree = (JTree)c;
        for (TreeNode node : nodes((TreeNode)tree.getModel().getRoot())) {
          if (ShowVerb.nodeText(tree, node).contains(row)) {
            tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)node).getPath()));
            return tree;
          }
        }
      }
    }
    if (c instanceof Container) {
      for (Component child : ((Container)c).getComponents()) {
        JComponent found = findRow(child, row);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static List<TreeNode> nodes(TreeNode root) {
    List<TreeNode> result = new ArrayList<>();
    if (root == null) return result;
    result.add(root);
    for (TreeNode child : Collections.list(root.children())) result.addAll(nodes(child));
    return result;
  }

  /** Paints the editor into the PNG. */
  static boolean paint(FileEditor editor, Path png) { return ShowVerb.paint(editor.getComponent(), png); }

  static String text(Component c) { return c instanceof SimpleColoredComponent ? c.toString() : null; }
}
