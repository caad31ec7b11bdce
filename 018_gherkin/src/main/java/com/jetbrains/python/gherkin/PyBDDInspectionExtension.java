/*
 * Keeps the unused-code inspection from flagging parameters of step definition functions and
 * from-imports that bring in such functions. A parameter qualifies when its enclosing function has
 * a decorator that the Gherkin API accepts as a step definition. A from-import qualifies when any
 * function it imports does. The shared helper performs that decorator check.
 */
package com.jetbrains.python.gherkin;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyStarImportElement;
import com.jetbrains.python.psi.types.PyFunctionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PyBDDInspectionExtension extends PyInspectionExtension {
  @Override
  public boolean ignoreUnused(@NotNull final PsiElement local, @NotNull final TypeEvalContext evalContext) {
    // If param or import belongs to a "step" decorated function, it may be unused
    final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(local);

    // Elements with no applicable Gherkin API are reported as usual.
    if (api == null)
      return false;

    if (local instanceof PyParameter) {
      final PyFunction function = PsiTreeUtil.getParentOfType(local, PyFunction.class);
      if (function == null)
        return false;

      return isStepDefinition(function, api, evalContext);
    }
    else if (local instanceof PyFromImportStatement) {
      final PyFromImportStatement fromImport = (PyFromImportStatement)local;
      final StreamEx<PyFunction> functions;

      final PyStarImportElement starImport = fromImport.getStarImportElement();
      if (starImport != null) {
        // For a star import, the names that the star element iterates are filtered down to
        // functions, with no type evaluation needed.
        functions = StreamEx.of(starImport.iterateNames().iterator()).select(PyFunction.class);
      }
      else {
        // Explicit import names are resolved by type: only names whose type is a function type
        // backed by a PyFunction remain, and unresolved references are dropped.
        final TypeEvalContext context = TypeEvalContext.codeAnalysis(local.getProject(), local.getContainingFile());
        functions = StreamEx
          .of(fromImport.getImportElements()).map(PyImportElement::getImportReferenceExpression).nonNull()
          .map(context::getType)
          .select(PyFunctionType.class).map(PyFunctionType::getCallable).select(PyFunction.class);
      }

      // Stream evaluation stops at the first step definition found.
      return functions.anyMatch(f -> isStepDefinition(f, api, evalContext));
    }

    return false;
  }

  private static boolean isStepDefinition(@NotNull final PyFunction function,
                                          @NotNull final PyGherkinApi api,
                                          @NotNull final TypeEvalContext context) {
    final PyDecoratorList decoratorList = function.getDecoratorList();

    if (decoratorList == null)
      return false;

    for (final PyDecorator decorator : decoratorList.getDecorators()) {
      // Passes false for importedAlso; one matching decorator is enough.
      if (api.isStepDefinition(decorator, false, context)) {
        return true;
      }
    }

    return false;
  }
}
