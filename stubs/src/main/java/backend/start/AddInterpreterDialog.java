// Stand-in for the host IDE: the "Add Python Interpreter" dialog as the start's show verb shows it: its page of a name is the view a
// registered Pythonid.pyAddSdkProvider gives; "show NAME" prints the page, "show NAME [--set FIELD=VALUE | --next | --previous |
// --finish]..." walks it as the user would: sets fields, presses Next or Previous (waiting for a step the page makes by itself, as
// connecting), and Finish, which makes the SDK and adds it to the SDK table; the page is printed after each press. Next and Finish
// first run the page's own check (validateAll), as the dialog does: a refusal prints its messages and stops the walk.
package backend.start;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ValidationInfo;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkStateListener;
import com.jetbrains.python.sdk.add.PyAddSdkView;

import java.awt.Component;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

public final class AddInterpreterDialog {
  private static final List<String> MOVES = List.of("--next", "--previous", "--finish");

  private AddInterpreterDialog() { }

  private static PrintStream out() { return System.out; }

  /** Whether the show verb's arguments walk a page (they press a button). */
  static boolean isWalk(String[] args) {
    for (String arg : args) if (MOVES.contains(arg)) return true;
    return false;
  }

  /** The page of the dialog of that name, or null (the pages that could not be made are told, as the dialog leaves them out). */
  static PyAddSdkView findPage(Project project, String name) {
    Module[] modules = ModuleManager.getInstance(project).getModules();
    List<String> failures = new java.util.ArrayList<>();
    for (PyAddSdkProvider provider : PyAddSdkProvider.EP_NAME.getExtensionList()) {
      PyAddSdkView view;
      try {
        view = provider.createView(project, modules.length == 0 ? null : modules[0], null, PythonSdkType.getAllSdks());
      }
      catch (RuntimeException e) {
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        failures.add(provider.getClass().getName() + " made no page: " + cause.getMessage());
        continue;
      }
      if (view != null && name.equals(view.getPanelName())) return view;
    }
    for (String failure : failures) out().println(failure);
    return null;
  }

  static boolean printPage(PyAddSdkView view) {
    out().println("Add Python Interpreter: " + view.getPanelName() + " (" + view.getClass().getName() + ")");
    ShowVerb.print(view.getComponent(), "  ");
    StringBuilder buttons = new StringBuilder();
    for (Map.Entry<PyAddSdkDialogFlowAction, Boolean> action : view.getActions().entrySet()) {
      buttons.append(buttons.length() == 0 ? "" : " ").append("[").append(action.getKey()).append(action.getValue() ? "]" : " (disabled)]");
    }
    out().println("  buttons: " + buttons);
    return true;
  }

  /** The page's own check before Next or Finish; false (its messages printed) when it refuses. */
  private static boolean validate(PyAddSdkView view) {
    List<ValidationInfo> problems = new java.util.ArrayList<>();
    if (!onEdt(() -> problems.addAll(view.validateAll()))) return false;
    for (ValidationInfo problem : problems) out().println(problem.message);
    return problems.isEmpty();
  }

  /** Walks the page by the steps; false when a step could not be made. */
  public static boolean walk(Project project, String name, List<String> steps) {
    PyAddSdkView[] view = new PyAddSdkView[1];
    Semaphore changes = new Semaphore(0);
    if (!onEdt(() -> view[0] = findPage(project, name))) return false;
    if (view[0] == null) {
      out().println("No page " + name + " in the Add Python Interpreter dialog");
      return false;
    }
    view[0].addStateListener(new PyAddSdkStateListener() {
      @Override public void onComponentChanged() { changes.release(); }
      @Override public void onActionsStateChanged() { }
    });
    onEdt(() -> printPage(view[0]));
    for (int i = 0; i < steps.size(); i++) {
      String step = steps.get(i);
      if (step.equals("--set") && i + 1 < steps.size() && steps.get(i + 1).contains("=")) {
        String value = steps.get(++i);
        String field = value.substring(0, value.indexOf('='));
        boolean[] set = new boolean[1];
        onEdt(() -> {
          Component component = ShowVerb.field(view[0].getComponent(), field);
          set[0] = component != null && ShowVerb.setValue(component, value.substring(value.indexOf('=') + 1));
        });
        if (!set[0]) {
          out().println("No field " + field + " takes '" + value.substring(value.indexOf('=') + 1) + "'");
          return false;
        }
      }
      else if (step.equals("--next") || step.equals("--previous")) {
        PyAddSdkDialogFlowAction action = step.equals("--next") ? PyAddSdkDialogFlowAction.NEXT : PyAddSdkDialogFlowAction.PREVIOUS;
        if (!Boolean.TRUE.equals(view[0].getActions().get(action))) {
          out().println(action + " is not enabled");
          return false;
        }
        if (action == PyAddSdkDialogFlowAction.NEXT && !validate(view[0])) return false;
        changes.drainPermits();
        if (!onEdt(() -> { if (action == PyAddSdkDialogFlowAction.NEXT) view[0].next(); else view[0].previous(); })) return false;
        Map<PyAddSdkDialogFlowAction, Boolean> actions = view[0].getActions();
        if (!Boolean.TRUE.equals(actions.get(PyAddSdkDialogFlowAction.NEXT)) && !Boolean.TRUE.equals(actions.get(PyAddSdkDialogFlowAction.FINISH))) {
          onEdt(() -> printPage(view[0]));
          try {
            changes.tryAcquire(60, TimeUnit.SECONDS);
          }
          catch (InterruptedException e) {
            return false;
          }
        }
        onEdt(() -> printPage(view[0]));
      }
      else if (step.equals("--finish")) {
        Sdk[] sdk = new Sdk[1];
        if (!validate(view[0])) return false;
        if (!onEdt(() -> {
          view[0].complete();
          sdk[0] = view[0].getOrCreateSdk();
        })) return false;
        if (sdk[0] == null) {
          out().println("No interpreter was made");
          return false;
        }
        ProjectJdkTable.getInstance().addJdk(sdk[0]);
        out().println("Added interpreter '" + sdk[0].getName() + "' (" + sdk[0].getHomePath() + ", " + sdk[0].getVersionString() + ")");
      }
      else {
        out().println("Unknown step " + step);
        return false;
      }
    }
    return true;
  }

  /** Runs on the event dispatch thread; false (the reason printed) when it failed. */
  private static boolean onEdt(Runnable runnable) {
    try {
      SwingUtilities.invokeAndWait(runnable);
      return true;
    }
    catch (InterruptedException | InvocationTargetException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
      out().println("Failed: " + (cause.getMessage() != null ? cause.getMessage() : cause.toString()));
      return false;
    }
  }
}
