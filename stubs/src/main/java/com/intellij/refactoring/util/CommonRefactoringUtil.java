// Stand-in for the host IDE's platform: messages of refactorings that cannot run. Headless: the message goes to the log.
package com.intellij.refactoring.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public final class CommonRefactoringUtil {
  private static final Logger LOG = Logger.getInstance(CommonRefactoringUtil.class);

  private CommonRefactoringUtil() { }

  /** Shows why the refactoring (of the title) cannot run, as a hint in the editor. */
  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    LOG.warn(title + ": " + message);
  }
}
