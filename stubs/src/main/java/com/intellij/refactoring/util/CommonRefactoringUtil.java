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

  /** Whether the element's file can be written (the user is told when it cannot). */
  public static boolean checkReadOnlyStatus(com.intellij.psi.PsiElement element) {
    return checkReadOnlyStatusRecursively(element.getProject(), java.util.List.of(element), true);
  }

  public static boolean checkReadOnlyStatus(Project project, com.intellij.psi.PsiElement element) {
    return checkReadOnlyStatusRecursively(project, java.util.List.of(element), true);
  }

  /** Shows the error (a dialog: here the log). */
  public static void showErrorMessage(String title, String message, String helpId, Project project) {
    LOG.warn(title + ": " + message);
  }

  /** Whether the elements' files can be written (the user is told of those that cannot). */
  public static boolean checkReadOnlyStatusRecursively(Project project, java.util.Collection<? extends com.intellij.psi.PsiElement> elements, boolean notifyOnFail) {
    for (com.intellij.psi.PsiElement element : elements) {
      com.intellij.openapi.vfs.VirtualFile file = element.getContainingFile() == null ? null : element.getContainingFile().getVirtualFile();
      // Only a local file this process cannot write fails; the platform instead asks to make
      // read-only files writable.
      if (file != null && file.isInLocalFileSystem() && !java.nio.file.Files.isWritable(java.nio.file.Path.of(file.getPath()))) {
        if (notifyOnFail) LOG.warn("Read-only: " + file.getPath());
        return false;
      }
    }
    return true;
  }
}
