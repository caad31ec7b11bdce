/*
 * Checks whether the type of an expression fits an expected type in JavaScript, TypeScript or
 * ActionScript code, and reports a problem with quick fixes when it does not. Assignments to
 * variables and return statements lead into a chain of
 * checkExpressionIsAssignableToTypeAndReportError overloads. The chain turns type text into a
 * JSType, gets a processing context with a comparison cache, skips targets not worth checking,
 * then works out the expression's type, which is widened by its contextual type if asked. The last
 * overload applies the per-dialect exemptions, then builds the message and fixes and sends them to
 * the reporter given at construction. The reporter is the only state the class holds.
 */
package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeGuardFixHelper;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.highlighting.TypeGuardSurroundKind;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSOverflowTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeAssignableErrorMessage;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeComparingCache;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.lang.javascript.validation.fixes.ChangeJSDocTypeFix;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class JSTypeChecker {
  @NotNull
  protected final JSProblemReporter<?> myReporter;

  public JSTypeChecker(@NotNull JSProblemReporter<?> reporter) {
    myReporter = reporter;
  }

  /**
   * Being final, every report from this class and its subclasses reaches myReporter unchanged,
   * with the same element, message, highlight type and fixes.
   */
  public final void registerProblem(final PsiElement place,
    final String message,
    @Nullable ProblemHighlightType highlightType,
    final LocalQuickFix... fixes) {
    myReporter.registerProblem(place, message, highlightType, fixes);
  }

  /**
   * Entry point for a declared type given as text. It parses the text against a type source taken
   * from expr, then delegates. It reports nothing when the text or the expression is null.
   */
  public final void checkExpressionIsAssignableToTypeAndReportError(@Nullable final JSExpression expr,
                                                                    @Nullable final String type,
                                                                    @NotNull String problemKey,
                                                                    @Nullable PsiElement typeOwner, boolean widenLiteralTypes) {
    // A type text of "*" means any value is allowed, so it returns before any parsing is done.
    if ("*".equals(type)) return;
    if (type == null || expr == null) return;
    checkExpressionIsAssignableToTypeAndReportError(expr,
                                                    JSTypeUtils.createType(type, JSTypeSourceFactory.createTypeSource(expr)),
                                                    problemKey, typeOwner, widenLiteralTypes);
  }

  /**
   * Gets a processing context that carries a type-comparing cache for expr, so the assignability
   * comparisons in this check can reuse earlier results. It then delegates with typeOwner moved
   * ahead of problemKey. Returns true when nothing was reported.
   */
  public final boolean checkExpressionIsAssignableToTypeAndReportError(@Nullable final JSExpression expr,
                                                                       @Nullable JSType jsType,
                                                                       @NotNull String problemKey,
                                                                       @Nullable PsiElement typeOwner, boolean widenLiteralTypes) {

    final ProcessingContext context = JSTypeComparingContextService.getProcessingContextWithCache(expr);
    return checkExpressionIsAssignableToTypeAndReportError(expr, jsType, typeOwner, problemKey, context, widenLiteralTypes);
  }

  /**
   * canSkipTypeChecking runs before the expression type is computed, so a null, any or static
   * target type costs no type evaluation. Returns true when the check is skipped or passes, and
   * false when a problem was reported.
   */
  public boolean checkExpressionIsAssignableToTypeAndReportError(
    @Nullable final JSExpression expr,
    @Nullable JSType jsType,
    @Nullable PsiElement typeOwner,
    @NotNull String problemKey,
    @Nullable ProcessingContext context,
    boolean widenLiteralTypes
  ) {
    if (canSkipTypeChecking(expr, jsType)) return true;

    // With widenLiteralTypes set, literal and enum types are expanded against the contextual
    // expected type before they are compared.
    final JSType expressionJSType = getExpressionTypeForChecking(expr, widenLiteralTypes);
    return checkExpressionIsAssignableToTypeAndReportError(expr, jsType, typeOwner, problemKey, context, expressionJSType);
  }

  /**
   * Goes through the exemptions in a fixed order: unknown type, subclass hook, static reference,
   * non-strict source, assignable, empty object literal, XML or Proxy target. Only when all of
   * them fail does it report, so the result is true when nothing was reported.
   */
  public boolean checkExpressionIsAssignableToTypeAndReportError(
    final JSExpression expr,
    @Nullable JSType jsType,
    @Nullable PsiElement typeOwner,
    @NotNull String problemKey,
    @Nullable ProcessingContext context,
    @Nullable JSType expressionJSType
  ) {
    // An expression whose type cannot be evaluated is accepted instead of reported.
    if (expressionJSType == null) return true;
    if (skipByExpressionType(expr, expressionJSType)) return true;

    final DialectOptionHolder holder = DialectDetector.dialectOfElement(expr);
    boolean isTypescript = holder != null && holder.isTypeScript;
    final boolean isActionScript = holder != null && holder.isECMA4;

    // Outside TypeScript, a named type used in static context is accepted without comparison.
    if (!isTypescript && expressionJSType instanceof JSNamedType && ((JSNamedType)expressionJSType).isStaticOrInstance() == JSContext.STATIC) return true;
    // Expression types whose source is not strict are accepted in every dialect except
    // ActionScript, where they still go through comparison.
    if (!expressionJSType.getSource().isStrict() && !isActionScript) {
      return true;
    }

    // Even an assignable type gets one more ActionScript check: null assigned to a numeric type is
    // reported as an implicit coercion, and false is returned.
    if (JSResolveUtil.isAssignableJSType(jsType, expressionJSType, context)) {
      if (isActionScript && jsType != null) {
        final String expressionType = expressionJSType.getResolvedTypeText();
        if (ValidateTypesUtil.checkIfNullIsAssignedToNumeric(expr, jsType.getTypeText(), expressionType)) {
          registerProblem(expr,
                          JSBundle.message("javascript.expression.type.implicitly.coerced.to.unrelated.type",
                                           jsType.getResolvedTypeText(), expressionType),
                          ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                          getFixes(expr, jsType, typeOwner, expressionJSType, context, holder)
                            .toArray(LocalQuickFix.EMPTY_ARRAY));
          return false;
        }
      }

      return true;
    }

    // An empty object literal is accepted for a record-like expected type, for example assigning
    // {} to a variable with an object type. This does not apply when the literal is a call
    // argument, a returned value or the direct child of a function expression.
    final PsiElement expressionTypeSource = expressionJSType.getSource().getSourceElement();
    if (expressionTypeSource instanceof JSObjectLiteralExpression && !(expr.getParent() instanceof JSArgumentList) &&
        !(expr.getParent() instanceof JSReturnStatement) && !(expr.getParent() instanceof JSFunctionExpression) &&
        ((JSObjectLiteralExpression)expressionTypeSource).getProperties().length == 0) {
      final JSType valuableType = JSTypeUtils.getValuableType(jsType);
      if (valuableType instanceof JSRecordType) {
        return true;
      }
    }

    // Finds the object a member is taken from. For a.b() the method expression is a.b, and then
    // its qualifier a. For new with an array literal as the callee there is no such object, so the
    // Proxy check is skipped.
    JSExpression exprToCheckForProxy = expr;

    if (exprToCheckForProxy instanceof JSCallExpression) {
      exprToCheckForProxy = ((JSCallExpression)exprToCheckForProxy).getMethodExpression();
      if (expr instanceof JSNewExpression && (exprToCheckForProxy instanceof JSArrayLiteralExpression)) {
        exprToCheckForProxy = null;
      }
    }

    if (exprToCheckForProxy instanceof JSReferenceExpression) {
      exprToCheckForProxy = ((JSReferenceExpression)exprToCheckForProxy).getQualifier();
    }

    // Only done outside TypeScript, and never for a literal qualifier. The qualifier's type name
    // is resolved to a class so that dynamic targets can be accepted.
    if (exprToCheckForProxy != null && !(exprToCheckForProxy instanceof JSLiteralExpression)) {
      if (!isTypescript) {
        final String typeOfImmediateTarget = JSResolveUtil.getQualifiedExpressionType(exprToCheckForProxy, expr.getContainingFile());

        if (typeOfImmediateTarget != null) {
          final PsiElement typeOfTarget = JSResolveUtil.findType(typeOfImmediateTarget, exprToCheckForProxy, true);
          if (typeOfTarget instanceof JSClass) {
            // Because && binds tighter than ||, the third alternative needs all of these: holder
            // is null or JavaScript, the target is an XmlBackedJSClass, and expr is a this
            // expression. An XML or XMLList name alone is enough.
            if ("XML".equals(typeOfImmediateTarget) || "XMLList".equals(typeOfImmediateTarget) ||
                ((holder == null || holder.isJavaScript()) && typeOfTarget instanceof XmlBackedJSClass) && expr instanceof JSThisExpression) {
              return true;
            }

            // The Proxy class is looked up with the ECMAScript 4 dialect's class resolver in the
            // target's resolve scope. Any subclass of it is accepted.
            final JSClassResolver resolver = JSDialectSpecificHandlersFactory.forLanguage(JavaScriptSupportLoader.ECMA_SCRIPT_L4).getClassResolver();
            final PsiElement parentClass = resolver.findClassByQName("flash.utils.Proxy", typeOfTarget.getResolveScope());
            if (parentClass instanceof JSClass && JSInheritanceUtil.isParentClass((JSClass)typeOfTarget, (JSClass)parentClass, false)) return true;
          }
        }
      }
    }

    // Reaching here means every exemption failed. The highlight type comes from the expression,
    // and the fixes depend on the dialect and on typeOwner.
    String message = buildAssignableErrorMessage(expr, jsType, expressionJSType, holder, problemKey, context);
    Collection<LocalQuickFix> fixes = getFixes(expr, jsType, typeOwner, expressionJSType, context, holder);

    registerProblem(
      expr,
      message,
      ValidateTypesUtil.getHighlightTypeForTypeOrSignatureProblem(expr),
      fixes.toArray(LocalQuickFix.EMPTY_ARRAY)
    );

    return false;
  }

  /**
   * Hook for subclasses to accept an expression by its type; here it never skips.
   */
  protected boolean skipByExpressionType(@NotNull JSExpression expr, @Nullable JSType expressionJSType) {
    return false;
  }

  /**
   * Returns the evaluated expression type, or, when widening is asked for and expr is not null,
   * that type expanded by the contextual expected type.
   */
  @Nullable
  private JSType getExpressionTypeForChecking(@Nullable final JSExpression expr, boolean widenLiteralTypes) {
    final JSType expressionJSType = getExpressionType(expr);

    if (expr != null && widenLiteralTypes) {
      JSType contextual = JSDialectSpecificHandlersFactory.findExpectedType(expr, JSExpectedTypeKind.CONTEXTUAL);
      return JSTypeUtils.expandEnumAndLiteralTypeByExpectedType(expressionJSType, contextual);
    }

    return expressionJSType;
  }

  /**
   * Evaluates the expression type and simplifies it when it is a composite, so later checks see
   * the optimized form.
   */
  @Nullable
  protected JSType getExpressionType(JSExpression expr) {
    JSType evaluatedType = JSResolveUtil.getExpressionJSType(expr);

    return JSCompositeTypeImpl.optimizeTypeIfComposite(evaluatedType);
  }

  /**
   * Returns true for a null expression, a null target, the any type or a static named type. It
   * also returns true for a target whose source is neither ECMA nor strict, unless that target
   * contains a function type, so a loose type with a function part is still checked.
   */
  protected boolean canSkipTypeChecking(JSExpression expr, @Nullable JSType jsType) {
    if (jsType == null || expr == null || jsType instanceof JSAnyType) return true;
    if (jsType instanceof JSNamedType && ((JSNamedType)jsType).isStaticOrInstance() == JSContext.STATIC) return true;
    if (!jsType.getSource().isEcma() && !jsType.getSource().isStrict() && !JSTypeUtils.hasFunctionType(jsType, false, expr)) {
      return true;
    }
    return false;
  }

  /**
   * Does nothing in this class.
   */
  public void checkIfProperTypeReference(JSExpression rOperand) {
  }

  /**
   * Collects fixes in this order: cast and type guards, implement members, inheritance, then a
   * change to the declared type of the owning variable, parameter or function. A spread expression
   * gets no fixes.
   */
  @NotNull
  private static Collection<LocalQuickFix> getFixes(final JSExpression expr,
                                                    @NotNull final JSType declaredJSType,
                                                    @Nullable PsiElement elementToChangeTypeOf,
                                                    @NotNull final JSType expressionJSType,
                                                    final ProcessingContext context, @Nullable DialectOptionHolder holder) {
    if (expr instanceof JSSpreadExpression) return ContainerUtil.emptyList();

    Collection<LocalQuickFix> fixes = new ArrayList<>();
    // Both type texts are formatted for the dialect so that they can go straight into source.
    final String expressionType = formatTypeForFix(expressionJSType, holder);
    final String declaredTypeText = formatTypeForFix(declaredJSType, holder);
    final boolean hasTypes = holder != null && holder.hasFeature(JSLanguageFeature.TYPES);

    // A cast fix is offered in ActionScript whenever a problem is found, but in TypeScript only
    // when the declared type is a named type.
    if (holder != null && ((holder.isTypeScript && declaredJSType instanceof JSNamedType) || holder.isECMA4)) {
      final LocalQuickFix insertCastFix = ValidateTypesUtil.jsInsertCastFix(declaredTypeText, expr);

      if (holder.isTypeScript) {
        // When either type can be assigned directly to the other, a narrowing cast is possible.
        // Then the cast is offered along with type guards in if-statement and ternary form.
        if (declaredJSType.isDirectlyAssignableType(expressionJSType, context) ||
          expressionJSType.isDirectlyAssignableType(declaredJSType, context)) {
          fixes.add(insertCastFix);

          fixes.add(JSFixFactory.getInstance()
            .createInsertTypeGuardFix(expr, declaredJSType, TypeGuardSurroundKind.IfStatement, null, false, true));

          fixes.add(JSFixFactory.getInstance()
            .createInsertTypeGuardFix(expr, declaredJSType, TypeGuardSurroundKind.Ternary, null, false, true));
        }
        else if (declaredJSType instanceof JSPrimitiveType &&
                 !(declaredJSType instanceof JSLiteralType) &&
                 expressionJSType instanceof JSPrimitiveType) {
          fixes.add(JSFixFactory.getInstance().jsInsertPrimitiveWrapperFix(declaredTypeText, expr));
        }

        // For a union such as string | null checked against string: string matches and null is
        // found, with nothing else, so a null-check guard is offered. For string | number |
        // undefined, number sets foundOther and no guard is offered.
        if (expressionJSType instanceof JSCompositeTypeImpl) {
          List<JSType> types = ((JSCompositeTypeImpl)expressionJSType).getTypes();
          boolean foundNullOrUndefined = false;
          boolean foundExpectedType = false;
          boolean foundOther = false;

          for (JSType type : types) {
            if (type.isEquivalentTo(declaredJSType, null, true)) {
              foundExpectedType = true;
              continue;
            }

            if (type instanceof JSNullType || type instanceof JSUndefinedType) {
              foundNullOrUndefined = true;
            }
            else {
              foundOther = true;
            }
          }

          if (foundNullOrUndefined && foundExpectedType && !foundOther) {
            fixes.add(JSFixFactory.getInstance()
              .createInsertTypeGuardFix(expr, new JSNullType(expressionJSType.getSource()), TypeGuardSurroundKind.IfStatement, null, true,
                                        TypeScriptTypeGuardFixHelper.canSimplifyNullCheck(Collections.singletonList(declaredJSType))));
          }
        }
      }
      else {
        fixes.add(insertCastFix);
      }
    }

    // A TypeScript object literal checked against a non-primitive type can have the missing
    // members added.
    if (holder != null && holder.isTypeScript && expr instanceof JSObjectLiteralExpression && !(declaredJSType instanceof JSPrimitiveType)) {
      fixes.add(JSFixFactory.getInstance().createImplementMembersFix(expr));
    }

    // Added only when ValidateTypesUtil returns a fix for this pair of types.
    ContainerUtil.addIfNotNull(fixes, ValidateTypesUtil
      .tryCreateInheritanceFix(declaredTypeText, expressionType, expr));

    // A void expression never suggests changing the variable to its type, so only the fixes found
    // so far are returned.
    if (elementToChangeTypeOf instanceof JSVariable) {
      if (expressionJSType instanceof JSVoidType) return fixes;
      final JSVariable variable = (JSVariable)elementToChangeTypeOf;
      boolean hasJSDoc = variable.hasJSDoc();

      if (elementToChangeTypeOf instanceof JSParameter) {
        final JSParameter parameter = (JSParameter)elementToChangeTypeOf;
        JSFunction function = parameter.getDeclaringFunction();
        if (function != null) {
          // JSDoc on the declaring function also counts, so the JSDoc type fix below can be
          // offered for a parameter.
          hasJSDoc |= function.hasJSDoc();

          // With typed syntax, a call argument changes the signature from the whole argument list.
          // Any other expression changes only this parameter's type.
          if (hasTypes) {
            if (expr.getParent() instanceof JSArgumentList) {
              fixes.add(JSFixFactory.getInstance().changeSignatureFix(function, (JSArgumentList)expr.getParent()));
            }
            else {
              fixes.add(changeSignatureForSingleParameterFix(function, parameter.getName(), expressionType));
            }
          }
        }
      }
      else if (hasTypes) {
        fixes.add(ValidateTypesUtil.changeTypeFix(variable, expressionType, "javascript.fix.change.type"));
      }

      // Without typed syntax, the JSDoc type is offered instead, and only when the declared type
      // is strict and JSDoc exists.
      if (!hasTypes && declaredJSType.getSource().isStrict() && hasJSDoc) {
        fixes.add(new ChangeJSDocTypeFix((JSVariable)elementToChangeTypeOf, expressionJSType));
      }
    }
    else if (elementToChangeTypeOf instanceof JSFunction) {
      // For a function owner, the new return type is derived from the expression type in the
      // context of that function.
      final JSFunction function = (JSFunction)elementToChangeTypeOf;
      final JSType typeToUse = TypeFromUsageDetector.getReturnTypeInContext(expressionJSType, function);

      if (hasTypes) {
        // A function in an inheritance hierarchy gets a change-signature fix with no parameter
        // changes and the new return type. Other functions get a plain return type change.
        if (JSInheritanceUtil.participatesInHierarchy(function)) {
          fixes.add(JSFixFactory.getInstance().changeSignatureFix(function, Collections.emptyMap(), expressionType));
        }
        else {
          fixes.add(ValidateTypesUtil.changeTypeFix(function, formatTypeForFix(typeToUse, holder),
                                                    "javascript.fix.set.method.return.type"));
        }
      }
      else if (function.hasJSDoc()) {
        fixes.add(new ChangeJSDocTypeFix(function, typeToUse));
      }
    }
    return fixes;
  }


  /**
   * Uses the variable's declared type, makes the variable the owner for type-change fixes, and
   * always widens literal types.
   */
  public boolean checkExpressionIsAssignableToVariable(final JSVariable variable,
                                                       @Nullable final JSExpression expr,
                                                       @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String problemKey
  ) {
    return checkExpressionIsAssignableToTypeAndReportError(expr, variable.getJSType(), problemKey, variable, true);
  }

  /**
   * Accepts either a return statement or the expression body of a shorthand arrow function. It
   * checks that value against the return type of the enclosing function, which may come from its
   * hierarchy.
   */
  public void checkTypesInReturnStatement(@NotNull JSElement returnStatementOrShorthandArrowFunctionExpression) {
    JSFunction fun = PsiTreeUtil.getParentOfType(returnStatementOrShorthandArrowFunctionExpression, JSFunction.class);
    if (fun == null) return;

    JSType returnType = JSFunctionImpl.evaluateReturnTypeFromHierarchy(fun);
    if (returnType == null) return;

    final DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(fun);
    // Skipped when the dialect has no type syntax and the function has no doc comment. An unknown
    // dialect does not skip.
    if (dialectOptionHolder != null && !dialectOptionHolder.hasFeature(JSLanguageFeature.TYPES) &&
        JSDocumentationUtils.findFunctionComment(fun) == null) {
      return;
    }

    // In a generator, the returned value is checked against the iterable's component type when
    // there is one, for example number for an iterable of number.
    if (ES6PsiUtil.isGeneratorContext(fun)) {
      JSType iterableComponentType = JSTypeUtils.getIterableComponentType(returnType);
      if (iterableComponentType != null) {
        returnType = iterableComponentType;
      }
    }

    // Async functions are checked against the widened type from
    // getAsyncFunctionReturnTypeForValidation.
    if (ES6PsiUtil.isAsyncContext(fun)) {
      returnType = getAsyncFunctionReturnTypeForValidation(fun, returnType);
    }
    JSExpression expression;
    if (returnStatementOrShorthandArrowFunctionExpression instanceof JSReturnStatement) {
      expression = ((JSReturnStatement)returnStatementOrShorthandArrowFunctionExpression).getExpression();
      // A bare return has no expression to compare, so it is checked separately and nothing else
      // is done.
      if (expression == null) {
        checkEmptyReturnStatement((JSReturnStatement)returnStatementOrShorthandArrowFunctionExpression, fun, returnType);
        return;
      }
    }
    else {
      // Here the element itself is the arrow function's body expression.
      expression = (JSExpression)returnStatementOrShorthandArrowFunctionExpression;
    }

    // For a void function, any expression whose evaluated type is known and not void is reported.
    // Two fixes are offered: remove the expression, or change the return type to the actual type.
    // An unevaluated expression falls through to the general check.
    if (returnType instanceof JSVoidType) {
      JSType actualType = JSResolveUtil.getExpressionJSType(expression);

      if (actualType != null && !(actualType instanceof JSVoidType)) {
        registerProblem(returnStatementOrShorthandArrowFunctionExpression,
                        JSBundle.message("javascript.cannot.return.expression.from.function.with.void.result.type"),
                        ValidateTypesUtil.getHighlightTypeForTypeOrSignatureProblem
                          (returnStatementOrShorthandArrowFunctionExpression),
                        ValidateTypesUtil.removeASTNodeFix(expression, "javascript.cannot.return.expression.from.function.with.void.result.type.fix"),
                        ValidateTypesUtil.changeTypeFix(fun, actualType.getTypeText(JSType.TypeTextFormat.CODE),
                                                        "javascript.fix.set.method.return.type")
        );
        return;
      }
    }

    checkExpressionIsAssignableToTypeAndReportError(expression, returnType, "javascript.returned.expression.type.mismatch", fun, true);
  }

  /**
   * Reports a bare return only when ValidateTypesUtil decides that an empty return does not
   * satisfy this function's return type. The message names the required type.
   */
  private void checkEmptyReturnStatement(@NotNull final JSReturnStatement node, @NotNull final JSFunction function, @NotNull final JSType returnType) {
    if (!ValidateTypesUtil.emptyReturnIsAcceptable(function, returnType)) {
      String message = JSBundle.message("javascript.validation.message.return.value.of.type.is.required", returnType.getTypeText(JSType.TypeTextFormat.PRESENTABLE));
      ProblemHighlightType highlightType = ValidateTypesUtil.getHighlightTypeForTypeOrSignatureProblem(node);
      registerProblem(node, message, highlightType);
    }
  }

  /**
   * Allows either the declared type or what it resolves to. A declared promise of string becomes
   * the union of that promise and string. A type with no promise component, such as number,
   * becomes number or any, with the strictness of the declared type's source.
   */
  @NotNull
  protected JSType getAsyncFunctionReturnTypeForValidation(@NotNull JSFunction function, @NotNull JSType declaredType) {
    declaredType = JSTypeUtils.getValuableType(declaredType);

    final JSType componentType = JSTypeUtils.getPromiseComponentTypeOrNull(declaredType);
    final JSTypeSource typeSource = declaredType.getSource();
    if (componentType != null) {
      return new JSCompositeTypeImpl(typeSource, declaredType, componentType);
    }
    else {
      return new JSCompositeTypeImpl(typeSource, declaredType, JSAnyType.get(function, typeSource.isStrict()));
    }
  }

  /**
   * ActionScript uses the resolved type text. Other dialects build source-form text through
   * JSOverflowTypeTextStringBuilder.
   */
  @NotNull
  private static String formatTypeForFix(@NotNull JSType jsType, @Nullable DialectOptionHolder holder) {
    if (holder != null && holder.isECMA4) {
      return jsType.getResolvedTypeText();
    }

    final JSOverflowTypeTextStringBuilder builder = new JSOverflowTypeTextStringBuilder();
    jsType.buildTypeText(JSType.TypeTextFormat.CODE, builder);
    return builder.getResult();
  }

  /**
   * Does nothing in this class.
   */
  public void checkTypesInForIn(@NotNull JSForInStatement node) {
  }

  /**
   * Starts from the bundle message with the presentable texts of both types. The reason chain is
   * added only when the dialect is known, is not ActionScript, is not TypeScript with the compiler
   * service enabled, and the two types are not both JavaScript types.
   */
  @NotNull
  public static String buildAssignableErrorMessage(@NotNull JSExpression expression,
                                                   @NotNull JSType jsType,
                                                   @NotNull JSType expressionType,
                                                   @Nullable DialectOptionHolder holder,
                                                   @NotNull String problemKey,
                                                   @Nullable ProcessingContext context) {
    final Project project = expression.getProject();
    String message = JSBundle.message(problemKey,
                                      jsType.getTypeText(JSType.TypeTextFormat.PRESENTABLE),
                                      expressionType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
    );
    if (holder != null && !holder.isECMA4 &&
        !(holder.isTypeScript && TypeScriptCompilerSettings.getSettings(project).useService()) &&
        !(jsType.isJavaScript() && expressionType.isJavaScript())) {
      // Runs the comparison again on a copy of the context that has no comparing cache, with
      // tracking started and a fresh cache. This records the chain of reasons why the types do not
      // match.
      context = context == null ? new ProcessingContext() : JSTypeBaseImpl.copyProcessingContextWithoutComparingCache(context);
      JSTypeAssignableErrorMessage.startTracking(context);
      context.put(JSTypeComparingContextService.TYPE_COMPARATOR, new JSTypeComparingCache());
      // If the repeated comparison now says the types match, the mismatch is logged with the file
      // path and the plain message is returned.
      if (JSResolveUtil.isAssignableJSType(jsType, expressionType, context)) {
        Logger.getInstance(JSTypeChecker.class).error("Comparing returned different value without cache in " +
                                                      expression.getContainingFile().getVirtualFile().getPath() +
                                                      ": " +
                                                      jsType.getTypeText() +
                                                      ", " +
                                                      expressionType.getTypeText());
        return message;
      }
      final List<JSTypeAssignableErrorMessage> texts =
        context.get(JSTypeAssignableErrorMessage.NOT_ASSIGNABLE_CHAIN_KEY);
      // A chain with one entry adds nothing. For six entries, the list is reversed and its first
      // item skipped, up to three follow, and duplicates are dropped after that limit. A "..."
      // line comes first because 6 > 4. Each later line is indented two more non-breaking spaces
      // and is XML-escaped inside html tags.
      if (texts != null && texts.size() > 1) {
        int limit = 3;
        Stream<String> distinct = ContainerUtil.reverse(texts).stream().skip(1).limit(limit).map(el -> el.getText()).distinct();
        StringBuilder result = new StringBuilder();
        result.append("<html>");
        result.append(message);
        StringBuilder separator = new StringBuilder("<br>");
        if (texts.size() > limit + 1) {
          result.append(separator).append("...");
        }
        String spaces = "&nbsp;&nbsp;";
        distinct.forEach(el -> {
          separator.append(spaces);
          result.append(separator).append(XmlUtil.escape(el));
        });
        result.append("</html>");
        return result.toString();
      }
    }
    return message;
  }

  /**
   * Builds a one-entry map from the parameter name to its new type. It passes null as the return
   * type to the change-signature fix.
   */
  private static LocalQuickFix changeSignatureForSingleParameterFix(final JSFunction function,
                                                                    final String name,
                                                                    final String type) {
    final Map<String, String> parameters = ContainerUtil.newHashMap(Pair.create(name, type));
    return JSFixFactory.getInstance().changeSignatureFix(function, parameters, null);
  }
}
