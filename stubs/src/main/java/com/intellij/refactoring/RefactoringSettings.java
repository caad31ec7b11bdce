// Stand-in for the host IDE's platform: the refactorings' remembered options (application-wide).
package com.intellij.refactoring;

public class RefactoringSettings {
  private static final RefactoringSettings ourInstance = new RefactoringSettings();

  public boolean SAFE_DELETE_SEARCH_IN_COMMENTS = true;
  public boolean SAFE_DELETE_SEARCH_IN_NON_JAVA = true;

  /**
   * Settings here are not saved between runs, unlike the IDE's persisted application service.
   */
  public static RefactoringSettings getInstance() {
    return ourInstance;
  }
}
