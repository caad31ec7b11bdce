package com.intellij.javascript.nodejs;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Installs the dependencies of a package.json (the package manager's install in its folder), off the dispatch thread; a failure is
 * reported as a notification.
 */
public class NpmInstallQuickFix implements IntentionAction {
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.balloonGroup("npm install");

  @NotNull private final Project myProject;
  @NotNull private final VirtualFile myPackageJson;

  public NpmInstallQuickFix(@NotNull Project project, @NotNull VirtualFile packageJson) {
    myProject = project;
    myPackageJson = packageJson;
  }

  @NotNull
  @Override
  public String getText() {
    return "Run 'npm install'";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // The fix is offered only while the package.json is still valid.
    return myPackageJson.isValid();
  }

  @Override
  public boolean startInWriteAction() {
    // The fix runs outside a write action because the long install is moved to a pooled thread.
    return false;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    // The interpreter and folder are read on the calling thread; a missing interpreter is raised
    // inside the task so it is reported like any other failure.
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(myProject).getInterpreter();
    VirtualFile dir = myPackageJson.getParent();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      String error;
      try {
        if (interpreter == null) throw new ExecutionException("Node.js interpreter is not set");
        GeneralCommandLine commandLine =
          NpmUtil.createNpmCommandLine(myProject, VfsUtilCore.virtualToIoFile(dir), interpreter, NpmCommand.INSTALL, Collections.emptyList());
        ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
        // A non-zero exit reports its stderr; exit 0 reports nothing.
        error = output.getExitCode() == 0 ? null : output.getStderr();
      }
      catch (ExecutionException e) {
        error = e.getMessage();
      }
      // The refresh runs after success and failure alike, recursively, so the files npm wrote are
      // seen; false makes it asynchronous.
      dir.refresh(false, true);
      if (error != null) {
        NOTIFICATION_GROUP.createNotification("npm install failed: " + error, NotificationType.ERROR).notify(myProject);
      }
    });
  }
}
