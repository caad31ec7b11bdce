// Stand-in for the host IDE's platform: changes to documents and files as one undoable command, in a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class WriteCommandAction {
  private WriteCommandAction() { }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(runnable));
  }

  /** Runs the change as the named command (of the group: changes undone together). */
  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable) {
    // The name and group are ignored here: unlike the platform, no command is recorded, so nothing
    // of it can be undone.
    runWriteCommandAction(project, runnable);
  }

  /** Runs the change to the files as the named command. */
  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable,
                                           com.intellij.psi.PsiFile... files) {
    runWriteCommandAction(project, runnable);
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder(project);
  }

  /** A write command of the project that changes the files. */
  public static Builder writeCommandAction(Project project, com.intellij.psi.PsiFile... files) {
    return new Builder(project);
  }

  /** A write command of the project. */
  public static final class Builder {
    private final Project myProject;

    private Builder(Project project) {
      myProject = project;
    }

    /** The command's name (shown for undo; not kept here). */
    public Builder withName(String name) {
      return this;
    }

    /** Runs the action as the command; what it throws is thrown here. */
    @SuppressWarnings("unchecked")
    public <E extends Throwable> void run(com.intellij.util.ThrowableRunnable<E> action) throws E {
      Throwable[] thrown = new Throwable[1];
      runWriteCommandAction(myProject, () -> {
        try {
          action.run();
        }
        catch (Throwable e) {
          thrown[0] = e;
        }
      });
      if (thrown[0] != null) throw (E)thrown[0];
    }
  }
}
