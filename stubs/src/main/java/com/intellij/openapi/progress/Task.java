// Stand-in for the host IDE's platform: a task run with a progress indicator: run, then onSuccess, onCancel or onThrowable,
// then onFinished. A headless host (the start, the tests) runs a queued task on the calling thread, as the host does.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() { }
  public void onCancel() { }
  public void onThrowable(Throwable error) { com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error); }
  public void onFinished() { }

  public String getTitle() { return myTitle; }
  public Project getProject() { return myProject; }
  public boolean isCancellable() { return myCanBeCancelled; }
  public boolean isConditionalModal() { return false; }

  public void queue() { ProgressManager.getInstance().run(this); }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) { this(project, title, true); }

    public Backgroundable(Project project, String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }

    public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) { super(project, title, canBeCancelled); }
  }
}
