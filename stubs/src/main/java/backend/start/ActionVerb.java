// Stand-in for the host IDE: the start's "action ID [FILE [OFFSET]]" verb: performs a registered action as the host does, with the
// project (FILE's folder, the one holding .idea for a file in it, else the current one), the file and an editor of it (caret at
// OFFSET) in its data context, and prints what the action's update made of its presentation, then what it changed (documents and
// files of the project) or showed (notifications, what it put on the clipboard). "action ID --service PATH" (or "--tool-window
// WINDOW PATH") performs it on a node of the Services view (or of a tool window's tree), with the view's selection as its data, and
// then prints the Services view.
package backend.start;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBusConnection;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.SwingUtilities;

public class ActionVerb {
  /** Prints to the standard output as it is when printing (a test that captures System.out gets what the verb prints). */
  protected static final PrintStream out = new PrintStream(new java.io.OutputStream() {
    @Override public void write(int b) { System.out.write(b); }
    @Override public void write(byte[] b, int off, int len) { System.out.write(b, off, len); }
    @Override public void flush() { System.out.flush(); }
  }, true);

  /**
   * Performs the action (on the event dispatch thread, as the host does); false when it is unknown, disabled or failed. What it
   * changed or showed is printed once the work it left running in the background is done; the pauses of the debug sessions it
   * starts print as they come (DebugPauses).
   */
  public static boolean run(Project project, String actionId, Path file, int offset) {
    DebugPauses.follow(project, List.of());
    boolean[] result = new boolean[1];
    Runnable[] report = new Runnable[2];
    try {
      SwingUtilities.invokeAndWait(() -> result[0] = perform(project, actionId, file, offset, report));
      Background.awaitQuiet(true);
      if (report[0] != null) SwingUtilities.invokeAndWait(report[0]);
      if (report[1] != null) SwingUtilities.invokeAndWait(report[1]);
    }
    catch (InterruptedException | InvocationTargetException e) {
      out.println("Action " + actionId + " failed: " + reason(e.getCause() != null ? e.getCause() : e));
      return false;
    }
    return result[0];
  }

  /**
   * "action ID [FILE [OFFSET]] ... [--then ID ...]...": performs the actions one after the other in one session of the host (the
   * project of the first FILE's folder, the folder holding it for a file of a project's settings folder .idea, else the current
   * one), the dialogs they ask answered from the standard input.
   */
  static boolean run(String[] args) {
    Path file = args.length > 2 && !args[2].startsWith("--") ? Path.of(args[2]).toAbsolutePath().normalize() : null;
    Path folder = file == null ? Path.of("").toAbsolutePath() : file.getParent();
    return run(Start.boot(folder.endsWith(".idea") ? folder.getParent() : folder), args);
  }

  /**
   * The same in the project: each step (the arguments between "--then"s) takes any form of the verb, as runStep does; false when one
   * is unknown, disabled or failed.
   */
  public static boolean run(Project project, String[] args) {
    Answers.fromConsole();
    List<List<String>> steps = new ArrayList<>();
    steps.add(new ArrayList<>());
    for (String arg : java.util.Arrays.asList(args).subList(1, args.length)) {
      if (arg.equals("--then")) steps.add(new ArrayList<>());
      else steps.get(steps.size() - 1).add(arg);
    }
    for (List<String> step : steps) if (!runStep(project, step)) return false;
    return true;
  }

  /**
   * "ID --service PATH" or "ID --tool-window WINDOW PATH": runOnSelection on that node. "ID [FILE [OFFSET]] [--popup ACTION ROW]...
   * [--png PNG]": performs the action, then each popup step on the editor (not of a file's text) the project has open last: its view's
   * popup menu's ACTION on the row ROW (OpenedEditors.popup), printing what each changed or showed (the editor again when it opened
   * nothing); then paints that editor into PNG. "--step over|into|out"...: each pause of a debug session the action starts prints
   * (DebugPauses) and goes on with the next step asked, else resumes.
   */
  private static boolean runStep(Project project, List<String> args) {
    if (args.size() == 3 && args.get(1).equals("--service") || args.size() == 4 && args.get(1).equals("--tool-window")) {
      DataContext selection = args.size() == 3 ? ServicesVerb.selectionOf(project, args.get(2))
                                               : ServicesVerb.toolWindowSelection(project, args.get(2), args.get(3));
      if (selection == null) out.println("No node " + args.get(args.size() - 1) + (args.size() == 3 ? " in the Services view" : " in the tool window " + args.get(2)));
      return selection != null && runOnSelection(project, args.get(0), selection);
    }
    List<String> rest = new ArrayList<>(args);
    List<String[]> popups = new ArrayList<>();
    for (int i = rest.indexOf("--popup"); i >= 0 && i + 2 < rest.size(); i = rest.indexOf("--popup")) {
      popups.add(new String[]{rest.get(i + 1), rest.get(i + 2)});
      rest.subList(i, i + 3).clear();
    }
    List<String> steps = new ArrayList<>();
    for (int i = rest.indexOf("--step"); i >= 0 && i + 1 < rest.size(); i = rest.indexOf("--step")) {
      steps.add(rest.get(i + 1));
      rest.subList(i, i + 2).clear();
    }
    int png = rest.indexOf("--png");
    Path image = png >= 0 && png + 1 < rest.size() ? Path.of(rest.get(png + 1)).toAbsolutePath() : null;
    if (png >= 0) rest.subList(png, Math.min(png + 2, rest.size())).clear();
    if (rest.isEmpty() || rest.size() > 3 || rest.contains("--popup") || rest.contains("--step") || png >= 0 && image == null) return false;
    Path file = rest.size() >= 2 ? Path.of(rest.get(1)).toAbsolutePath().normalize() : null;
    DebugPauses.follow(project, steps);
    if (!run(project, rest.get(0), file, rest.size() == 3 ? Integer.parseInt(rest.get(2)) : -1)) return false;
    OpenedEditors editors = OpenedEditors.watch(project);
    boolean[] done = {true};
    for (String[] popup : popups) {
      OpenedEditors step = OpenedEditors.watch(project);
      try {
        SwingUtilities.invokeAndWait(() -> {
          FileEditor view = editors.lastView();
          done[0] = view != null && OpenedEditors.popup(project, view, popup[0], popup[1]);
        });
        Background.awaitQuiet(true);
        SwingUtilities.invokeAndWait(() -> {
          if (!step.sawAny() && editors.lastView() != null) {
            out.println("  the editor now:");
            OpenedEditors.print(editors.lastView(), "    ");
          }
        });
      }
      catch (InterruptedException | InvocationTargetException e) {
        out.println("Popup " + popup[0] + " failed: " + reason(e.getCause() != null ? e.getCause() : e));
        return false;
      }
      if (!done[0]) return false;
    }
    if (image == null) return true;
    boolean[] painted = new boolean[1];
    try {
      SwingUtilities.invokeAndWait(() -> painted[0] = editors.lastView() != null && OpenedEditors.paint(editors.lastView(), image));
    }
    catch (InterruptedException | InvocationTargetException e) {
      out.println("Cannot paint: " + reason(e.getCause() != null ? e.getCause() : e));
    }
    return painted[0];
  }

  /** Performs the action with the data context (on the event dispatch thread) and prints what it changed and showed. */
  static boolean performInContext(Project project, String actionId, AnAction action, DataContext context) {
    return perform(project, actionId, action, context, null, null);
  }

  private static boolean perform(Project project, String actionId, Path path, int offset, Runnable[] report) {
    AnAction action = ActionManager.getInstance().getAction(actionId);
    if (action == null) {
      out.println("No action registered as " + actionId);
      return false;
    }
    VirtualFile file = path == null ? null : LocalFileSystem.getInstance().findFileByPath(path.toString());
    Editor editor = file != null && !file.isDirectory() ? Targets.editorAt(project, file, offset, true) : null;
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    if (file != null) {
      data.put(CommonDataKeys.VIRTUAL_FILE.getName(), file);
      data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), new VirtualFile[]{file});
    }
    if (editor != null) data.put(CommonDataKeys.EDITOR.getName(), editor);
    VirtualFile source = file != null && !file.isDirectory() ? file : null;
    // the file's PSI is made when an action asks for it (as the host's data rule does)
    DataContext context = id -> source != null && CommonDataKeys.PSI_FILE.is(id)
                                ? com.intellij.psi.PsiManager.getInstance(project).findFile(source) : data.get(id);
    return perform(project, actionId, action, context, editor, file, report);
  }

  /**
   * Performs the action with the data of a view's selection (a node of the Services view, or of a tool window's tree), as the view's
   * popup menu does; then, once what it started is done, prints the Services view.
   */
  public static boolean runOnSelection(Project project, String actionId, DataContext selection) {
    Answers.fromConsole();
    boolean[] result = new boolean[1];
    ServicesVerb.onEdt(() -> {
      AnAction action = ActionManager.getInstance().getAction(actionId);
      if (action == null) out.println("No action registered as " + actionId);
      else result[0] = perform(project, actionId, action, selection, null, null);
    });
    Background.awaitQuiet();
    ServicesVerb.printTree(project);
    return result[0];
  }

  private static boolean perform(Project project, String actionId, AnAction action, DataContext context, Editor editor, VirtualFile file) {
    Runnable[] report = new Runnable[2];
    boolean done = perform(project, actionId, action, context, editor, file, report);
    if (report[0] != null) report[0].run();
    return done;
  }

  /**
   * Performs the action; report gets what prints what it changed and showed (the notifications until then), and what prints the
   * tool windows it showed.
   */
  private static boolean perform(Project project, String actionId, AnAction action, DataContext context, Editor editor, VirtualFile file,
                                 Runnable[] report) {
    // Every action is updated and performed with the main menu's place, even on a view's
    // selection, where the host's popup menus give a popup place. An action that checks its place
    // sees the main menu.
    AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null, context);
    out.println("Action " + actionId + " (" + action.getClass().getName() + ")");
    try {
      if (!ActionUtil.lastUpdateAndCheckDumb(action, event, false)) {
        out.println("  disabled: '" + event.getPresentation().getText() + "'");
        return false;
      }
      out.println("  enabled: '" + event.getPresentation().getText() + "'");
    }
    catch (RuntimeException | LinkageError e) {
      out.println("  update failed: " + reason(e));
      return false;
    }
    Map<Path, Long> before = snapshot(project);
    Map<com.intellij.openapi.editor.Document, Long> unsavedBefore = new HashMap<>();
    for (com.intellij.openapi.editor.Document document : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getUnsavedDocuments()) {
      unsavedBefore.put(document, document.getModificationStamp());
    }
    List<Notification> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(Notifications.TOPIC, shown::add);
    com.intellij.openapi.wm.ex.ToolWindowManagerEx toolWindows = com.intellij.openapi.wm.ex.ToolWindowManagerEx.getInstanceEx(project);
    java.util.Set<String> visible = new java.util.HashSet<>();
    for (String id : toolWindows.getToolWindowIds()) if (toolWindows.getToolWindow(id).isVisible()) visible.add(id);
    OpenedEditors opened = OpenedEditors.watch(project);
    java.awt.datatransfer.Transferable clipboard = com.intellij.openapi.ide.CopyPasteManager.getInstance().getContents();
    try {
      ActionUtil.performActionDumbAwareWithCallbacks(action, event);
    }
    catch (RuntimeException | LinkageError e) {
      connection.disconnect();
      out.println("  failed: " + reason(e));
      return false;
    }
    report[0] = () -> {
      connection.disconnect();
      report(project, editor, file, before, unsavedBefore, shown);
      String copied = com.intellij.openapi.ide.CopyPasteManager.getInstance().getContents() == clipboard ? null
                      : com.intellij.openapi.ide.CopyPasteManager.getInstance().getContents(java.awt.datatransfer.DataFlavor.stringFlavor);
      if (copied != null) {
        out.println("  clipboard now:");
        for (String line : copied.split("\n", -1)) out.println("    " + line);
      }
      opened.printNew("  ");
    };
    report[1] = () -> {
      for (String id : toolWindows.getToolWindowIds()) {
        com.intellij.openapi.wm.ToolWindow toolWindow = toolWindows.getToolWindow(id);
        if (!toolWindow.isVisible() || visible.contains(id)) continue;
        out.println("  shown tool window '" + id + "':");
        com.intellij.ui.content.Content selected = toolWindow.getContentManager().getSelectedContent();
        for (com.intellij.ui.content.Content content : toolWindow.getContentManager().getContents()) {
          out.println("    content '" + content.getDisplayName() + "'" + (content == selected ? " (selected)" : ""));
          if (content == selected) ShowVerb.print(content.getComponent(), "      ");
        }
      }
    };
    return true;
  }

  private static void report(Project project, Editor editor, VirtualFile file, Map<Path, Long> before,
                             Map<com.intellij.openapi.editor.Document, Long> unsavedBefore, List<Notification> shown) {
    if (editor != null && editor.getDocument().getModificationStamp() != 0) {
      out.println("  document of " + file.getPath() + " now:");
      for (String line : editor.getDocument().getText().split("\n", -1)) out.println("    " + line);
    }
    for (com.intellij.openapi.editor.Document document : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getUnsavedDocuments()) {
      VirtualFile other = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
      if (editor != null && document == editor.getDocument() || other == null || project.getBasePath() == null ||
          Long.valueOf(document.getModificationStamp()).equals(unsavedBefore.get(document)) ||
          !other.getPath().startsWith(project.getBasePath())) continue;
      out.println("  document of " + other.getPath() + " now:");
      for (String line : document.getText().split("\n", -1)) out.println("    " + line);
    }
    Map<Path, Long> after = snapshot(project);
    for (Map.Entry<Path, Long> e : after.entrySet()) {
      if (!e.getValue().equals(before.get(e.getKey()))) out.println("  changed: " + e.getKey());
    }
    for (Path p : before.keySet()) if (!after.containsKey(p)) out.println("  deleted: " + p);
    for (Notification notification : shown) out.println("  shown: " + notification);
  }

  /** The project's files (build folders and hidden entries left out) with their times. */
  private static Map<Path, Long> snapshot(Project project) {
    Map<Path, Long> result = new HashMap<>();
    if (project.getBasePath() == null) return result;
    try (Stream<Path> walk = Files.walk(Path.of(project.getBasePath()))) {
      walk.filter(Files::isRegularFile)
        .filter(p -> Path.of(project.getBasePath()).relativize(p).toString().split("[/\\\\]")[0].matches("[^.].*") &&
                     !p.toString().matches(".*[/\\\\](target[^/\\\\]*)[/\\\\].*"))
        .forEach(p -> {
          try {
            result.put(p, Files.getLastModifiedTime(p).toMillis() * 31 + Files.size(p));
          }
          catch (IOException ignored) {
          }
        });
    }
    catch (IOException ignored) {
    }
    return result;
  }

  protected static String reason(Throwable t) {
    while (t.getCause() != null && t.getCause() != t) t = t.getCause();
    return t.getMessage() != null ? t.getMessage() : t.toString();
  }
}
