package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.application.ApplicationManager;

/**
 * The JavaScript refactorings' remembered choices (application service).
 */
public class JSRefactoringSettings {
  /** Whether Inline, invoked on a reference, inlines only that reference. */
  public boolean INLINE_THIS = true;

  /**
   * There is one instance per application, so its choices apply across projects.
   */
  public static JSRefactoringSettings getInstance() {
    return ApplicationManager.getApplication().getService(JSRefactoringSettings.class);
  }
}
