/*
 * Returns one fixed localized message from PyBDDBundle as quick info for any Gherkin step, and
 * null for every other element.
 */
package com.jetbrains.python.gherkin;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.documentation.PythonDocumentationQuickInfoProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/**
 * Documentation provider for steps
 */
public class PyBDDDocumentationProvider implements PythonDocumentationQuickInfoProvider {
  @Override
  @Nullable
  public String getQuickInfo(@NotNull final PsiElement originalElement) {
    if (originalElement instanceof GherkinStep) {
      return PyBDDBundle.message("com.jetbrains.python.gherkin.step_quick_info");
    }
    return null;
  }
}
