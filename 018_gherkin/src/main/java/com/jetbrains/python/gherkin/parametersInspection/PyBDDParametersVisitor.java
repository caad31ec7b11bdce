/*
 * Checks each step-definition function's parameters against an expected list. The list holds the
 * framework's fixed required parameters, followed by the placeholders found in the decorator's
 * step text. Matching is by position: each named parameter is compared with the head of the list,
 * which is then removed. Extra parameters, wrong placeholder names and docstring types that differ
 * are reported. Any expectations left over become one "not enough arguments" problem with
 * AddParameterQuickFix.
 */
package com.jetbrains.python.gherkin.parametersInspection;

import com.google.common.collect.Lists;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.gherkin.PyBDDFramework;
import com.jetbrains.python.gherkin.PyBDDUnnamedArgumentsGenerator;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.inspections.quickfix.PyRemoveArgumentQuickFix;
import com.jetbrains.python.inspections.quickfix.RenameParameterQuickFix;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.StructuredDocString;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PyBDDParametersVisitor extends PyInspectionVisitor {

  @NotNull
  private final PyBDDFramework myFrameworkToLaunch;

  PyBDDParametersVisitor(@Nullable ProblemsHolder holder, @NotNull LocalInspectionToolSession session, @NotNull PyBDDFramework frameworkToLaunch) {
    super(holder, session);
    myFrameworkToLaunch = frameworkToLaunch;
  }

  @Override
  public void visitPyFunction(@NotNull PyFunction node) {
    PyDecoratorList decoratorList = node.getDecoratorList();
    if (decoratorList == null) return;

    TypeEvalContext context = TypeEvalContext.deepCodeInsight(node.getProject());
    for (PyDecorator decorator : decoratorList.getDecorators()) {
      if (!myFrameworkToLaunch.isStepDefinition(decorator, false, context)) {
        continue;
      }
      // A fresh mutable list is built for each step decorator, because the loop below uses it up
      // with remove(0).
      final List<Trinity<String, String, Boolean>> requiredParams = getRecommendedParams(decorator, context);
      StructuredDocString docString = node.getStructuredDocString();
      for (PyParameter parameter : node.getParameterList().getParameters()) {
        final PyNamedParameter namedParameter = parameter.getAsNamed();
        // *args / **kwargs may accept anything, so the function is not checked at all
        if (namedParameter == null || namedParameter.isPositionalContainer() || namedParameter.isKeywordContainer()) {
          // This is return, not continue, so the remaining decorators are skipped too, and no
          // missing-argument problem is reported.
          return;
        }
        // Ignored parameters do not use up an expected entry, so the next parameter is compared
        // with the same expectation.
        if (PyBDDParametersInspectionExtension.Companion.ignoreParameter(namedParameter, myTypeEvalContext)) {
          continue;
        }

        final String parameterName = namedParameter.getRepr(false);
        // Once every expectation has been used, the first extra parameter is reported and the loop
        // stops. This gives at most one excess-parameter problem per decorator.
        if (requiredParams.isEmpty()) {
          registerProblem(parameter, PyBDDBundle.message("com.jetbrains.python.gherkin.inspections.parameters.excess_param", parameterName),
                          new PyRemoveArgumentQuickFix());
          break;
        }
        final Trinity<String, String, Boolean> recommendedParameter = requiredParams.get(0);
        // Only placeholder entries (third == true) enforce a name. For example, with framework
        // entry ("context", null, false) and placeholder "count", parameters (ctx, n) flag only n,
        // with a fix to rename it to count.
        if (recommendedParameter.first != null && recommendedParameter.third) {
          if (!parameterName.equals(recommendedParameter.first)) {
            registerProblem(parameter,
                            PyBDDBundle.message("com.jetbrains.python.gherkin.inspections.parameters.bad_name", parameterName, recommendedParameter.first),
                            new RenameParameterQuickFix(recommendedParameter.first));
          }
        }
        if (docString != null && recommendedParameter.second != null) {
          final String currentType = docString.getParamType(parameterName);
          final PyStringLiteralExpression docStringExpression = node.getDocStringExpression();
          // A mismatch is reported only when the docstring already declares a type for the
          // parameter; a missing type is not reported here.
          if (currentType != null && !recommendedParameter.second.equals(currentType) && docStringExpression != null) {
            registerProblem(parameter,
                            PyBDDBundle.message("com.jetbrains.python.gherkin.inspections.parameters.bad_type", parameterName, recommendedParameter.second, currentType));
          }
        }

        // The head is removed even after a mismatch, so the next parameter is always compared with
        // the next expectation.
        requiredParams.remove(0);
      }
      if (!requiredParams.isEmpty()) {
        // The name-enforcement flag is dropped, leaving name/type pairs for the report and the
        // quick fix.
        processLackOfArguments(node, requiredParams.stream().map(o -> Pair.create(o.first, o.second)).collect(Collectors.toList()));
      }
    }
  }

  private void processLackOfArguments(@NotNull PyFunction stepDefinitionFunction, @NotNull List<Pair<String, String>> unacceptedParameters) {
    // The message lists the original names, and a null name appears as the unnamed-parameter
    // placeholder.
    List<String> paramsLeft = Lists.transform(unacceptedParameters, GetParamNamesFilter.INSTANCE);
    List<Pair<String, String>> paramAndTypeInfo = new ArrayList<>();
    final PyBDDUnnamedArgumentsGenerator argumentsGenerator = new PyBDDUnnamedArgumentsGenerator(stepDefinitionFunction.getParameterList());
    for (Pair<String, String> param : unacceptedParameters) {
      // Expectations without a name get a name from a generator built on the function's current
      // parameter list, so the quick fix always has a name to insert.
      final String name = param.first == null ? argumentsGenerator.generateArgName() : param.first;
      paramAndTypeInfo.add(Pair.create(name, param.second));
    }

    registerProblem(stepDefinitionFunction.getParameterList(),
                    PyBDDBundle.message("com.jetbrains.python.gherkin.inspections.parameters.not_enough_arguments", paramsLeft),
                    new AddParameterQuickFix(paramAndTypeInfo, stepDefinitionFunction));
  }

  @NotNull
  private List<Trinity<String, String, Boolean>> getRecommendedParams(@NotNull PyDecorator decorator, @NotNull TypeEvalContext context) {
    // The framework's required parameters come first, flagged false so that only their position
    // matters. The result is collected into an ArrayList because the visitor removes entries from
    // it.
    List<Trinity<String, String, Boolean>> requiredParams =
      myFrameworkToLaunch.getStepDefinitionRequiredParams().stream()
        .map(o -> Trinity.create(o.first, o.second, false))
        .collect(Collectors.toCollection(ArrayList::new));

    for (String varName : myFrameworkToLaunch.createStepDefinition(decorator, context).getPlaceHolders(myTypeEvalContext)) {
      // Each placeholder from the step text is expected with type "str" and a name that must match
      // exactly.
      requiredParams.add(Trinity.create(varName, "str", true));
    }
    return requiredParams;
  }
}
