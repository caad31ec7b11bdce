/*
 * Tells whether a PSI element lies inside a decorator that the element's Gherkin API accepts as a
 * step definition, the check shared by the regex injector and the magic-literal extension.
 */
package com.jetbrains.python.gherkin.extensions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

/**
 * Common utility methods used by the extension points
 */
final class PyBDDExtensionUtil {

  private PyBDDExtensionUtil() {
  }

  static boolean isStepDefinitionWithRegexp(@NotNull final PsiElement element,
                                             @NotNull final TypeEvalContext context) {

    final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(element);
    final PyDecorator possibleStepDefinition = PsiTreeUtil.getParentOfType(element, PyDecorator.class);
    // With no Gherkin API for the element or no enclosing decorator, the element can't belong to a
    // step definition.
    if (api == null || possibleStepDefinition == null) {
      return false;
    }
    return api.isStepDefinition(possibleStepDefinition, true, context);
  }
}
