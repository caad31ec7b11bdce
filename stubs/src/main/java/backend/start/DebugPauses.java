// Stand-in for the host IDE: follows the debug sessions started in a project as the debugger's tool window shows them: each pause
// prints where the program stopped, its frames (top first) and the variables of the top frame, then the session goes on with the
// next of the steps asked ("over", "into", "out"), else it resumes. Used by the verbs that start debug sessions (action, run --debug);
// it prints to the standard output of the moment.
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
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.swing.Icon;

final class DebugPauses {
  private DebugPauses() { }

  /** The steps still to take at the pauses of each followed project's sessions. */
  private static final Map<Project, Queue<String>> ourSteps = new ConcurrentHashMap<>();

  /** Follows the project's debug sessions from now on (once); the steps are taken at the next pauses in turn. */
  static void follow(Project project, List<String> steps) {
    ourSteps.computeIfAbsent(project, DebugPauses::subscribe).addAll(steps);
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
    print(session);
    System.out.println("    " + (step == null ? "resume" : "step " + step));
    if ("over".equals(step)) session.stepOver(false);
    else if ("into".equals(step)) session.stepInto();
    else if ("out".equals(step)) session.stepOut();
    else session.resume();
  }

  private static void print(XDebugSession session) {
    XSourcePosition position = session.getCurrentPosition();
    System.out.println("  paused at " + (position == null ? "an unknown position" : position.getFile().getPath() + ":" + (position.getLine() + 1)));
    XExecutionStack stack = session.getSuspendContext() == null ? null : session.getSuspendContext().getActiveExecutionStack();
    List<XStackFrame> frames = new ArrayList<>();
    if (stack != null) {
      stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
        @Override
        public void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last) { frames.addAll(stackFrames); }

        @Override
        public void errorOccurred(String errorMessage) { System.out.println("    frames: " + errorMessage); }
      });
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
    top.computeChildren(new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) {
          String name = children.getName(i);
          children.getValue(i).computePresentation(new XValueNode() {
            @Override
            public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
              System.out.println("      " + name + " = " + (type == null || type.isEmpty() ? "" : "{" + type + "} ") + value);
            }
          }, XValuePlace.TREE);
        }
      }

      @Override
      public void setErrorMessage(String errorMessage) { System.out.println("      " + errorMessage); }
    });
  }
}
