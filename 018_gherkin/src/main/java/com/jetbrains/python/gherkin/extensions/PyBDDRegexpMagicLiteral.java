/*
 * Marks string literals inside step-definition decorators as magic literals of the step-definition
 * kind, enabled only where a Gherkin API with a preferred framework exists.
 */
package com.jetbrains.python.gherkin.extensions;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.magicLiteral.PyMagicLiteralExtensionPoint;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public final class PyBDDRegexpMagicLiteral implements PyMagicLiteralExtensionPoint {

  public boolean isMagicLiteral(@NotNull final StringLiteralExpression element) {
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(element.getProject());
    // Uses the same decorator check as the regex injector, so both treat the same literals as step
    // patterns.
    return PyBDDExtensionUtil.isStepDefinitionWithRegexp(element, context);
  }

  public boolean isEnabled(@NotNull final PsiElement anchor) {
    final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(anchor);
    // Both an API and a preferred framework are required; lacking either disables the extension
    // for this anchor.
    return api != null && api.getPreferedFramework() != null;
  }

  public @NotNull String getLiteralType() {
    // The label comes from the bundle, so the shown text can be localized.
    return PyBDDBundle.message("com.jetbrains.python.gherkin.step_definition");
  }
}
