package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Details" of a tool's run that failed: shows its command line, a description where there is one, and what the process wrote.
 */
public class JsqtViewProcessOutputAction implements IntentionAction, Iconable {
  @NotNull private final String myTitle;
  @Nullable private final Icon myIcon;
  @Nullable private final GeneralCommandLine myCommandLine;
  @Nullable private final String myDescription;
  @NotNull private final ProcessOutput myOutput;

  public JsqtViewProcessOutputAction(@NotNull String title,
                                     @Nullable Icon icon,
                                     @Nullable GeneralCommandLine commandLine,
                                     @Nullable String description,
                                     @NotNull ProcessOutput output) {
    myTitle = title;
    myIcon = icon;
    myCommandLine = commandLine;
    myDescription = description;
    myOutput = output;
  }

  @NotNull
  @Override
  public String getText() {
    // The text doubles as the family name.
    return "Show details";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // Always offered, since it only shows the output and needs nothing from the file.
    return true;
  }

  @Override
  public boolean startInWriteAction() {
    // It only shows a message, so no write action is needed.
    return false;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    StringBuilder text = new StringBuilder();
    // Each optional header part is followed by a blank line to set it apart from the output below.
    if (myCommandLine != null) text.append(myCommandLine.getCommandLineString()).append("\n\n");
    if (myDescription != null) text.append(myDescription).append("\n\n");
    text.append(myOutput.getStdout());
    // stderr follows stdout, with a line break between them only when both are non-empty.
    if (!myOutput.getStderr().isEmpty()) text.append(myOutput.getStdout().isEmpty() ? "" : "\n").append(myOutput.getStderr());
    Messages.showInfoMessage(text.toString(), myTitle);
  }

  @Override
  public Icon getIcon(int flags) {
    return myIcon;
  }
}
