package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.LanguageExtension;
import org.jetbrains.annotations.NotNull;

/**
 * Which of JavaScript's refactorings and editing helpers a dialect (a language built on JavaScript) takes; registered per
 * language, the default taking them all.
 */
public class JSRefactoringFilterProvider {
  /**
   * Dialects register subclasses under this key to turn refactorings off.
   */
  public static final LanguageExtension<JSRefactoringFilterProvider> INSTANCE =
    new LanguageExtension<>("JavaScript.refactoringFilterProvider");
  /**
   * This is a provider that takes every refactoring.
   */
  public static final JSRefactoringFilterProvider DEFAULT_INSTANCE = new JSRefactoringFilterProvider();

  /** Whether the refactoring or helper of the class works in the language. */
  public boolean isRefactoringEnabled(@NotNull Class<?> refactoringClass) {
    // The base class never excludes anything; subclasses override this to drop refactorings.
    return true;
  }
}
