/*
 * Infers a function parameter's type from context, trying the sources in a fixed order. A
 * parameter matched in a super declaration wins outright. Next, for function expressions and
 * object-literal methods, the expected function type is found, the parameter at the same index is
 * picked, generics are evaluated against the called function, and results from several function
 * types are merged. Finally, for an immediately invoked function, the passed argument's type is
 * used; null is returned when no source applies.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSContextTypeEvaluator {

  @Nullable
  public static JSType getTypeByFunctionParamIndex(JSFunctionTypeImpl funcType, int paramIndex) {
    final List<JSParameterTypeDecorator> funcTypeParameters = funcType.getParameters();
    // Example: for (a, ...rest), index 1 reads rest directly, while index 3 goes to the branch
    // below and also takes rest's inferred type.
    if (paramIndex < funcTypeParameters.size()) {
      return funcTypeParameters.get(paramIndex).getInferredType();
    }
    else {
      JSType parameterType = null;
      // An empty parameter list, or a last parameter that is not rest, makes any out-of-range
      // index give null.
      JSParameterTypeDecorator lastParam = funcTypeParameters.size() > 0? funcTypeParameters.get(funcTypeParameters.size() - 1) : null;
      if (lastParam != null && lastParam.isRest()) {
        parameterType = lastParam.getInferredType();
      }
      return parameterType;
    }
  }

  @Nullable
  public static JSType getParameterType(@NotNull JSParameterListElement parameter,
                                         @NotNull JSEvaluateContext evaluateContext,
                                         JSExpectedTypeKind expectedTypeKind) {
    final JSFunction fun = parameter.getDeclaringFunction();
    // Without a declaring function there is no context to read a type from.
    if (fun == null) {
      return null;
    }

    if (parameter instanceof JSParameter) {
      JSParameter superParameter = JSInheritanceUtil.findMatchedSuperParameter((JSParameter) parameter, fun);

      // The super parameter's type is returned even when null, so contextual inference is skipped
      // entirely.
      if (superParameter != null) return superParameter.getJSType();
    }

    JSType parameterType = null;

    if (fun instanceof JSFunctionExpression || fun instanceof ES6FunctionProperty) {
      final PsiElement parentOfFunction = fun.getParent();

      JSType funcType;
      if (fun instanceof ES6FunctionProperty) {
        // Getters, setters and methods not directly inside an object literal get no expected
        // function type.
        if (fun.isGetProperty() || fun.isSetProperty() || !(parentOfFunction instanceof JSObjectLiteralExpression)) {
          funcType = null;
        } else {
          JSType parentType = JSDialectSpecificHandlersFactory.findExpectedType((JSObjectLiteralExpression)parentOfFunction, expectedTypeKind);
          String name = fun.getName();

          if (parentType != null && name != null) {
            // The method's name is looked up in the literal's expected type, e.g. {onClick(e) {}}
            // where the expected type has onClick: (e: Event) => void.
            JSRecordType.PropertySignature propertySignature = parentType.asRecordType().findPropertySignature(name);

            if (propertySignature != null) {
              funcType = propertySignature.getJSType();
            } else {
              funcType = null;
            }
          } else {
            funcType = null;
          }
        }
      } else {
        // A function expression uses its own expected type, such as the parameter type it is
        // passed to.
        funcType = JSDialectSpecificHandlersFactory.findExpectedType((JSFunctionExpression)fun, expectedTypeKind);
      }

      // The expected type may yield several function types, and each is examined below.
      Collection<JSType> types = JSTypeUtils.getFunctionType(funcType, false, evaluateContext.getProcessedExpression()).collect(Collectors.toList());

      if (!types.isEmpty()) {
        // A destructured binding such as a in ({a}) climbs to its top-level parameter, so the
        // index is the top-level parameter's position.
        JSInitializerOwner outerParameter = JSDestructuringUtil.findDestructuringParent(parameter, evaluateContext,
                item -> item.getParent() instanceof JSParameterList);

        if (outerParameter == null) {
          // Only logged; evaluation continues with the index search below.
          Logger.getInstance(JSContextTypeEvaluator.class).error("outerParameter not found: " + fun.getText());
        }

        final JSParameterItem[] parameters = fun.getParameters();
        int paramIndex;
        for (paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
          if (parameters[paramIndex] == outerParameter) break;
        }
        // When not found, paramIndex equals the length, so lookups fall to the rest-parameter
        // rule.
        if (paramIndex == parameters.length) {
          Logger.getInstance(JSContextTypeEvaluator.class).error("paramIndex not found: " + fun.getText());
        }

        for (JSType type : types) {
          if (type instanceof JSFunctionTypeImpl) {
            JSType currentType = getTypeByFunctionParamIndex((JSFunctionTypeImpl)type, paramIndex);
            if (currentType != null) {
              // The function's grandparent; when it is a call expression, generics are evaluated
              // against what its callee resolves to.
              final PsiElement callExpr = parentOfFunction.getParent();
              if (callExpr instanceof JSCallExpression) {
                JSExpression methodExpr = ((JSCallExpression) callExpr).getMethodExpression();

                if (methodExpr instanceof JSReferenceExpression) {
                  Collection<PsiElement> elements = JSResolveResult.toElements(((JSReferenceExpression)methodExpr).multiResolve(false));
                  PsiElement resolve = findTypeArgumentsOwner(elements);
                  currentType = JSDialectSpecificHandlersFactory.forElement(methodExpr).getTypeEvaluationHelper()
                    .getGenericTypeEvaluator()
                    .evaluateGenerics(currentType, methodExpr, resolve);
                }
              }

              // Several function types are merged into one common type in the call's dialect.
              parameterType = parameterType == null ? currentType : JSTypeUtils
                .getCommonType(parameterType, currentType, DialectDetector.dialectOfElement(callExpr), false);
            }
          }
        }
      }

      // Types taken from non-strict TypeScript sources are marked non-strict as well.
      if (funcType != null && parameterType != null && funcType.getSource().isTypeScript() && !funcType.getSource().isStrict()) {
        parameterType = JSTypeUtils.copyWithStrict(parameterType, false);
      }
    }

    // Reached when no contextual type was found, or for functions that are neither expressions nor
    // object properties.
    if (parameterType == null) {
      // parameter of an immediately invoked function: use the type of the passed argument
      if (fun instanceof JSFunctionExpression &&
          ((JSFunctionExpression)fun).isAnonymousFunctionCall() &&
          parameter instanceof JSParameter) {
        JSExpression initialization = JSSymbolUtil.getParameterInitialization((JSParameter)parameter);

        if (initialization != null) {
          parameterType = JSResolveUtil.getExpressionJSType(initialization);
        }
      }
    }

    return parameterType;
  }

  @Nullable
  private static PsiElement findTypeArgumentsOwner(@NotNull Collection<PsiElement> elements) {
    PsiElement typeArgumentsOwner = null;
    for (PsiElement element : elements) {
      TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(element);
      if (typeParameters.length > 0) {
        if (typeArgumentsOwner == null) {
          typeArgumentsOwner = element;
        }
        else {
          // Two or more generic candidates make the owner ambiguous, and null is returned.
          typeArgumentsOwner = null;
          break;
        }
      }
    }
    if (typeArgumentsOwner != null) {
      return typeArgumentsOwner;
    }
    // No generic candidate: exactly one element is returned as is, several give null, and an empty
    // collection gives null.
    return elements.size() > 1? null : ContainerUtil.getFirstItem(elements, null);
  }
}
