// Stand-in for the host IDE's debugger: starts the debug sessions of a project: the starter makes the session's process, the session
// is initialized (the process begins debugging) and its content is handed to the environment's callback, as a run's is.
package com.intellij.xdebugger;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XDebuggerManager {
  private static final java.util.Map<Project, XDebuggerManager> ourManagers = new java.util.concurrent.ConcurrentHashMap<>();
  private final Project myProject;
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<>();

  private XDebuggerManager(Project project) {
    myProject = project;
  }

  public static XDebuggerManager getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, XDebuggerManager::new);
  }

  public List<XDebugSession> getDebugSessions() { return mySessions; }

  public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) throws ExecutionException {
    Session session = new Session(environment.getRunProfile().getName());
    session.myProcess = starter.start(session);
    session.myDescriptor = new RunContentDescriptor(session.myProcess.createConsole(), session.myProcess.getProcessHandler(), null,
                                                    session.getSessionName());
    mySessions.add(session);
    session.myProcess.sessionInitialized();
    if (environment.getCallback() != null) {
      environment.getCallback().processStarted(new DefaultExecutionResult(session.myDescriptor.getExecutionConsole(),
                                                                          session.myDescriptor.getProcessHandler()));
    }
    return session;
  }

  private final class Session implements XDebugSession {
    private final String myName;
    private XDebugProcess myProcess;
    private RunContentDescriptor myDescriptor;
    private volatile boolean myStopped;

    private Session(String name) {
      myName = name;
    }

    @Override public Project getProject() { return myProject; }
    @Override public XDebugProcess getDebugProcess() { return myProcess; }
    @Override public RunContentDescriptor getRunContentDescriptor() { return myDescriptor; }
    @Override public String getSessionName() { return myName; }
    @Override public boolean isStopped() { return myStopped; }

    @Override
    public void stop() {
      if (myStopped) return;
      myStopped = true;
      mySessions.remove(this);
      myProcess.stop();
    }
  }
}
