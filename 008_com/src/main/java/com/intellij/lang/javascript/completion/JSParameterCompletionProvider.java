/*
 * Suggests parameter names for a parameter of a function expression, based on the function type
 * expected at that position. It finds which of the expression's parameters is being completed and
 * offers the expected signature's parameter name at the same index. When the expression has
 * exactly one parameter, it also offers one item listing all expected names. The completion
 * position's parent must be a JSParameter, which the assert checks.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class JSParameterCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull final CompletionParameters completionParameters, @NotNull final ProcessingContext processingContext,
                                @NotNull final CompletionResultSet result) {
    PsiElement parent = completionParameters.getPosition().getParent();
    assert parent instanceof JSParameter;
    JSFunction function = ((JSParameter)parent).getDeclaringFunction();
    // Only function expressions are handled; a parameter of any other kind of function gets no
    // suggestions.
    if (function instanceof JSFunctionExpression) {
      final JSFunctionExpression fun = (JSFunctionExpression)function;

      JSType type = JSDialectSpecificHandlersFactory.findExpectedType(fun);
      type = JSTypeUtils.getValuableType(type);
      if (type instanceof JSFunctionTypeImpl) {
        final JSFunctionTypeImpl functionType = (JSFunctionTypeImpl)type;

        // Parameter names can be read only when the function type's source element is a
        // JSFunctionItem.
        final PsiElement element = functionType.getSource().getSourceElement();

        if (element instanceof JSFunctionItem) {
          final JSParameterItem[] parameterList = ((JSFunctionItem)element).getParameters();
          final JSParameterItem[] actualParams = fun.getParameters();

          // The edited parameter is found by identity. If it is not found, index stays -1 and
          // neither item below is added.
          int index = -1;
          for (int i = 0, paramsLength = actualParams.length; i < paramsLength; i++) {
            if (parent == actualParams[i]) {
              index = i;
              break;
            }
          }

          // For expected parameters (a, b, c) and an expression with a single parameter being
          // edited, this adds one item with the text "a, b, c".
          if (index == 0 && actualParams.length == 1 && parameterList.length > 0) {
            StringBuilder params = new StringBuilder();
            for (JSParameterItem p : parameterList) {
              if (params.length() > 0) params.append(", ");
              params.append(p.getName());
            }

            result.addElement(JSLookupUtilImpl.createMultiparamCompletionItem(element, params.toString()));
          }

          // An index past the expected list adds nothing, and a parameter with a null name is
          // skipped.
          if (index >= 0 && index < parameterList.length) {
            final String name = parameterList[index].getName();

            if (name != null) {
              result.addElement(LookupElementBuilder.create(element, name).withIcon(PlatformIcons.PARAMETER_ICON));
            }
          }
        }
      }
    }
  }
}
