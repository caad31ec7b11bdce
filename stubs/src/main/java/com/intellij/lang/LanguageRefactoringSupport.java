// Stand-in for the host IDE's platform: the refactoring support providers registered per language (lang.refactoringSupport).
package com.intellij.lang;

import com.intellij.lang.refactoring.RefactoringSupportProvider;

public final class LanguageRefactoringSupport extends LanguageExtension<RefactoringSupportProvider> {
  public static final LanguageRefactoringSupport INSTANCE = new LanguageRefactoringSupport();

  private LanguageRefactoringSupport() {
    super("com.intellij.lang.refactoringSupport");
  }
}
