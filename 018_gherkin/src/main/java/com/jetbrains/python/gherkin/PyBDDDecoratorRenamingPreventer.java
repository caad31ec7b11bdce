/*
 * Answers whether a PSI element is a decorator that the applicable Gherkin API accepts as a step
 * definition, passing false for importedAlso; any other element, or one with no API, gives false.
 */
package com.jetbrains.python.gherkin;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.types.TypeEvalContext;

/**
 * Checks if decorator is step definition
 */
public class PyBDDDecoratorRenamingPreventer implements Condition<PsiElement> {
  @Override
  public boolean value(final PsiElement t) {
    final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(t);
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(t.getProject());
    return ((t instanceof PyDecorator) && (api != null) && api.isStepDefinition((PyDecorator)t, false, context));
  }
}
