// Stand-in for the host IDE: follows the debug sessions started in a project as the debugger's tool window shows them: each pause
// prints where the program stopped, its frames (top first) and the variables of the top frame, then the session goes on with the
// next of the steps asked ("over", "into", "out"), else it resumes. Used by the verbs that start debug sessions (action, run --debug);
// it prints to the standard output of the moment. A frame's variables in groups (a scope each) print below the group's name (the
// groups shown at the bottom, the global ones, left out); the expressions asked for print with their values in the top frame.
package backend.start;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerManagerListener;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.frame.XValueGroup;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import javax.swing.Icon;

final class DebugPauses {
  private DebugPauses() { }

  /** The steps still to take at the pauses of each followed project's sessions. */
  private static final Map<Project, Queue<String>> ourSteps = new ConcurrentHashMap<>();
  /** The expressions evaluated at each pause of each followed project's sessions. */
  private static final Map<Project, List<String>> ourExpressions = new ConcurrentHashMap<>();
  /** How long a value computed by the debugged program is waited for. */
  private static final int TIMEOUT_SECONDS = 30;

  /** Follows the project's debug sessions from now on (once); the steps are taken at the next pauses in turn. */
  static void follow(Project project, List<String> steps) {
    ourSteps.computeIfAbsent(project, DebugPauses::subscribe).addAll(steps);
  }

  /** The same, the expressions evaluated in the top frame at each pause. */
  static void follow(Project project, List<String> steps, List<String> expressions) {
    follow(project, steps);
    ourExpressions.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>()).addAll(expressions);
  }

  private static Queue<String> subscribe(Project project) {
    Queue<String> next = new ConcurrentLinkedQueue<>();
    project.getMessageBus().connect().subscribe(XDebuggerManager.TOPIC, new XDebuggerManagerListener() {
      @Override
      public void processStarted(XDebugProcess debugProcess) {
        XDebugSession session = debugProcess.getSession();
        System.out.println("  debug session '" + session.getSessionName() + "' started");
        session.addSessionListener(new XDebugSessionListener() {
          @Override
          public void sessionPaused() {
            // the process that tells of the pause answers the questions about it: asked from another thread
            ApplicationManager.getApplication().executeOnPooledThread(() -> goOn(session, next.poll()));
          }

          @Override
          public void sessionStopped() {
            System.out.println("  debug session '" + session.getSessionName() + "' stopped");
          }
        });
      }
    });
    return next;
  }

  private static void goOn(XDebugSession session, String step) {
    try {
      print(session);
    }
    catch (Exception e) {
      System.out.println("    cannot show the pause: " + e);
    }
    System.out.println("    " + (step == null ? "resume" : "step " + step));
    if ("over".equals(step)) session.stepOver(false);
    else if ("into".equals(step)) session.stepInto();
    else if ("out".equals(step)) session.stepOut();
    else session.resume();
  }

  private static void print(XDebugSession session) throws Exception {
    XSourcePosition position = session.getCurrentPosition();
    System.out.println("  paused at " + (position == null ? "an unknown position" : position.getFile().getPath() + ":" + (position.getLine() + 1)));
    XExecutionStack stack = session.getSuspendContext() == null ? null : session.getSuspendContext().getActiveExecutionStack();
    List<XStackFrame> frames = new ArrayList<>();
    if (stack != null) {
      CompletableFuture<Void> done = new CompletableFuture<>();
      stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
        @Override
        public void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last) {
          frames.addAll(stackFrames);
          if (last) done.complete(null);
        }

        @Override
        public void errorOccurred(String errorMessage) {
          System.out.println("    frames: " + errorMessage);
          done.complete(null);
        }
      });
      done.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
    System.out.println("    frames:");
    for (XStackFrame frame : frames) {
      StringBuilder text = new StringBuilder();
      frame.customizePresentation(new ColoredTextContainer() {
        @Override
        public void append(String fragment, SimpleTextAttributes attributes) { text.append(fragment); }
      });
      System.out.println("      " + text);
    }
    XStackFrame top = session.getCurrentStackFrame();
    if (top == null) return;
    System.out.println("    variables:");
    printChildren(top, "      ", true);
    XDebuggerEvaluator evaluator = top.getEvaluator();
    for (String expression : ourExpressions.getOrDefault(session.getProject(), List.of())) {
      CompletableFuture<String> value = new CompletableFuture<>();
      if (evaluator == null) value.complete("the frame cannot evaluate");
      else evaluator.evaluate(expression, new XDebuggerEvaluator.XEvaluationCallback() {
        @Override
        public void evaluated(XValue result) {
          try {
            value.complete(presentation(result));
          }
          catch (Exception e) {
            value.complete(e.toString());
          }
        }

        @Override
        public void errorOccurred(String errorMessage) { value.complete("error: " + errorMessage); }
      }, position);
      System.out.println("    evaluate " + expression + " = " + value.get(TIMEOUT_SECONDS, TimeUnit.SECONDS));
    }
  }

  /** Prints the container's values (and, where asked, its top groups with theirs), waiting for them. */
  private static void printChildren(XValueContainer container, String indent, boolean withGroups) throws Exception {
    CompletableFuture<Void> done = new CompletableFuture<>();
    List<String> names = new ArrayList<>();
    List<XValue> values = new ArrayList<>();
    List<XValueGroup> groups = new ArrayList<>();
    container.computeChildren(new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) {
          names.add(children.getName(i));
          values.add(children.getValue(i));
        }
        groups.addAll(children.getTopGroups());
        if (last) done.complete(null);
      }

      @Override
      public void setErrorMessage(String errorMessage) {
        System.out.println(indent + errorMessage);
        done.complete(null);
      }
    });
    done.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    if (withGroups) {
      for (XValueGroup group : groups) {
        System.out.println(indent + group.getName() + ":");
        printChildren(group, indent + "  ", false);
      }
    }
    for (int i = 0; i < values.size(); i++) System.out.println(indent + names.get(i) + " = " + presentation(values.get(i)));
  }

  /** The value as the variables view shows it: "{type} value". */
  private static String presentation(XValue value) throws Exception {
    CompletableFuture<String> text = new CompletableFuture<>();
    value.computePresentation(new XValueNode() {
      @Override
      public void setPresentation(Icon icon, String type, String presentation, boolean hasChildren) {
        text.complete((type == null || type.isEmpty() ? "" : "{" + type + "} ") + presentation);
      }
    }, XValuePlace.TREE);
    return text.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
  }
}
