/*
 * Builds completion items that fill in a whole argument list when the completed reference is a
 * call whose target has a signature matching a parameter list around it.
 * TypeScriptDelegatingMethodsUtil walks the possible delegation targets and, for each one, picks
 * the function whose parameters should be used. Each accepted target becomes one multi-parameter
 * lookup item whose text is the comma-joined parameter names.
 */
package com.intellij.lang.typescript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.completion.JSCompletionUtil;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.ecmascript6.TypeScriptDelegatingMethodsUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptSameSignatureCallParametersContributor {
  @Nullable
  public static List<LookupElement> getSameSignatureCallItems(@NotNull JSReferenceExpression location) {
    final List<LookupElement> matches = ContainerUtil.newArrayList();
    TypeScriptDelegatingMethodsUtil.processDelegationCandidates(location, (methodExpression, container, candidateFunction, parameterList, candidateFunctionParameterList) -> {
      // Out-parameter filled by getMethodToTakeParametersFrom: when it ends up true, the names
      // come from the returned function's parameters rather than from parameterList.
      final Ref<Boolean> invertedOrder = Ref.create(false);
      final JSFunction from =
        TypeScriptDelegatingMethodsUtil.getMethodToTakeParametersFrom(methodExpression, container, candidateFunction, parameterList, candidateFunctionParameterList, invertedOrder, false);

      if (from != null) {
        matches.add(createParametersLookupElement(parameterList.getParameters(), from.getParameters(), invertedOrder.get()));
      }
    }, false);

    // An empty result is reported as null, as the @Nullable contract allows, so callers merging
    // variants get nothing to add.
    return matches.size() == 0 ? null : matches;
  }

  @NotNull
  private static LookupElement createParametersLookupElement(@NotNull JSParameterListElement[] parameters, @NotNull JSParameterListElement[] fromParameters, boolean inverted) {
    // For example, parameters named a and b give the lookup string "a, b".
    final String lookupString =
      StringUtil.join(inverted ? fromParameters : parameters, parameter -> parameter.getName(), ", ");
    return JSCompletionUtil.withJSLookupPriority(JSLookupUtilImpl.createMultiparamCompletionItem(null, lookupString), JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY_EXOTIC);
  }
}
