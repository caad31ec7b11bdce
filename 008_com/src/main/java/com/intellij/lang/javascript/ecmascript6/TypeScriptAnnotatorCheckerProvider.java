package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.validation.JSAnnotatorProblemReporter;
import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Who checks the types of a TypeScript file: the first registered provider available for the file (the language service's, when it
 * reports the type errors), else the built-in checker.
 */
public class TypeScriptAnnotatorCheckerProvider {
  /**
   * Providers register under this name, so changing it leaves them unregistered.
   */
  public static final ExtensionPointName<TypeScriptAnnotatorCheckerProvider> EP_NAME =
    ExtensionPointName.create("JavaScript.TypeScript.annotatorCheckerProvider");
  private static final TypeScriptAnnotatorCheckerProvider DEFAULT = new TypeScriptAnnotatorCheckerProvider();

  @NotNull
  public static TypeScriptAnnotatorCheckerProvider getCheckerProvider(@NotNull PsiElement context) {
    Project project = context.getProject();
    // Registration order decides: the first provider available for the context wins, and later
    // ones are not asked.
    for (TypeScriptAnnotatorCheckerProvider provider : EP_NAME.getExtensionList(project)) {
      if (provider.isAvailable(context)) return provider;
    }
    // The fallback is the base class itself: built-in reporter and checker, with errors reported.
    return DEFAULT;
  }

  /** Whether the provider checks the context's file. */
  protected boolean isAvailable(@NotNull PsiElement context) {
    // The base is available for any file, so a subclass that does not override this takes every
    // file.
    return true;
  }

  @NotNull
  public JSAnnotatorProblemReporter getProblemReporter(@NotNull AnnotationHolder holder) {
    return new JSAnnotatorProblemReporter(holder);
  }

  @NotNull
  public JSTypeChecker getTypeChecker(@NotNull JSProblemReporter<?> reporter) {
    return new JSTypeChecker(reporter);
  }

  /** Where a type error of the expression is marked instead of on the expression itself, or null for the expression. */
  @Nullable
  protected PsiElement getAdjustedTypeCheckProblemPlace(PsiElement expression) {
    // The base marks each type error on the expression itself.
    return null;
  }

  /** Whether the built-in type errors are not reported (another tool reports them). */
  public boolean skipErrors() {
    return false;
  }
}
