package com.intellij.lang.javascript.psi.resolve;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.amd.JSAmdModulesIndex;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSContextTypeEvaluator;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDestructuringTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.util.PsiUtilCore;
import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the types of variables, parameters, initializers and AMD modules to myTypeProcessor, using
 * myContext for the apply-element stack and the "guessed" flag; the methods here restore both
 * before they return normally.
 */
public class JSTypeEvaluator {
  /**
   * Passed as the source element when a type comes from a declaration or context rather than from
   * a particular PSI element.
   */
  protected static final PsiElement EXPLICIT_TYPE_MARKER_ELEMENT = PsiUtilCore.NULL_PSI_ELEMENT;

  protected final JSEvaluateContext myContext;
  protected final JSTypeProcessor myTypeProcessor;
  protected final JSTypeEvaluationHelper myHelper;

  protected void addTypeFromVariableResolveResult(@NotNull JSFieldVariable jsVariable) {
    JSReferenceExpression expression = myContext.getProcessedExpression();

    // Several branches change the guessed flag; it is restored to this value at the end.
    boolean wasGuessed = myContext.isTypeGuessed();

    // Branches below push apply elements (the destructuring search and the TypeScript copy at the
    // typed parent); the stack is cut back to this size near the end.
    final int jsElementsToApplySize = myContext.getJSElementsToApply().size();
    JSType variableType = jsVariable.getJSType();

    // Destructuring container should not be treated as a type
    boolean isDestructuringType = variableType instanceof JSDestructuringTypeImpl;
    // Dropping the destructuring type sends evaluation to the destructuring parent below;
    // isDestructuringType also decides the guessed flag for a typed parent and skips the namespace
    // step.
    if (isDestructuringType) {
      variableType = null;
    }

    if (variableType == null && jsVariable instanceof JSParameter && isAstAccessAllowed(jsVariable)) {
      JSParameter parameter = (JSParameter)jsVariable;

      // Returns at once when the parameter is an AMD require argument, so no parameter type or
      // namespace is added for it.
      if (addTypeFromAmdModuleReference(parameter)) {
        return;
      }

      variableType = JSContextTypeEvaluator.getParameterType(parameter, myContext, getContextualExpectedTypeKind());
    }

    if (jsVariable instanceof JSParameter) {
      JSParameter parameter = (JSParameter)jsVariable;

      // A rest type is unwrapped to its iterable type; any other type T becomes an array of T, and
      // a null type becomes an array with a null element type.
      if (parameter.isRest()) {
        if (!(variableType instanceof JSRestTypeImpl)) {
          JSTypeSource typeSource =
            variableType != null
            ? variableType.getSource()
            : JSTypeSourceFactory.createTypeSource(jsVariable, parameter.getTypeDecorator().isExplicitlyDeclared());
          variableType = new JSArrayTypeImpl(variableType, typeSource);
        }
        else {
          variableType = ((JSRestTypeImpl)variableType).getIterableType();
        }
      }
    }

    variableType = substituteThisType(variableType, jsVariable);

    JSType expanded;

    if (variableType instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)variableType).resolveType();
      if (resolvedType.isEnum()) {
        variableType = modifyTypeForEnumType((JSResolvableType)variableType, jsVariable);
      }
    }

    expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(variableType);

    // A static import type with exactly one declaration is handled as a module reference, and
    // nothing else is added; the cast assumes every JSTypeImpl is resolvable.
    if (expanded instanceof JSTypeImpl) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)expanded).resolveType();
      if (TypeScriptUtil.isImportType(expanded) &&
          resolvedType.getDeclarations().size() == 1
          && ((JSTypeImpl)expanded).getTypeContext() == JSTypeContext.STATIC
      ) {
        addTypeFromExternalModuleReferenceResolveResult(resolvedType.getDeclarations().iterator().next());
        return;
      }
    }

    boolean useVaribleType = useVariableType(variableType);
    // A code-based JavaScript type from the file being evaluated is not used directly
    // (require-call types excepted), so the initializer or declaration path below runs instead.
    if (useVaribleType &&
        variableType.isJavaScript() &&
        variableType instanceof JSCodeBasedType &&
        !(variableType instanceof JSRequireCallExpressionType) &&
        isFromCurrentFile(jsVariable)
    ) {
      useVaribleType = false;
    }
    if (useVaribleType) {
      addType(variableType, EXPLICIT_TYPE_MARKER_ELEMENT);
    } else {
      JSFunctionExpression functionExpression;
      if (jsVariable instanceof JSVariable) {
        JSExpression initializer = JSPsiImplUtils.getRightmostInitializer(jsVariable);
        functionExpression = initializer instanceof JSFunctionExpression ? (JSFunctionExpression)initializer : null;
      } else {
        functionExpression = null;
      }

      if (functionExpression != null) {
        processFunction(functionExpression);
      } else if (isAstAccessAllowed(jsVariable)) {
        final boolean isTypeScript = DialectDetector.isTypeScript(jsVariable);
        JSInitializerOwner initializerOwner = null;

        if (isTypeScript) {
          // accepts only owners with an explicit type declaration
          Condition<JSInitializerOwner> searchTypeDeclaration =
            owner -> owner instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner)owner).getTypeElement() != null;

          // The typed parent is searched with a separate context, so its apply elements reach
          // myContext only when that parent is accepted; pushing them in descending order keeps
          // their order.
          JSEvaluateContext context = new JSEvaluateContext(myContext.targetFile);
          JSInitializerOwner parent = JSDestructuringUtil.findDestructuringParent(jsVariable, context, searchTypeDeclaration);
          if (searchTypeDeclaration.value(parent)) {
            initializerOwner = parent;
            for(JSApplyContextElement element : StreamEx.of(context.getJSElementsToApply().descendingIterator())) {
              myContext.pushJSElementToApply(element);
            }
          }
        }

        // The fallback search runs on myContext itself; its pushes are removed by the size restore
        // below.
        if (initializerOwner == null) {
          final Condition<JSInitializerOwner> condition = owner -> owner.hasOwnInitializer();
          initializerOwner = JSDestructuringUtil.findDestructuringParent(jsVariable, myContext, condition);
        }

        JSInitializerOwner finalInitializerOwner = initializerOwner;
        JSExpression initializer = initializerOwner != null
                                   ? JSStubBasedPsiTreeUtil.forceAllowTreeLoading(initializerOwner.getContainingFile(),
                                                                                  () -> finalInitializerOwner.getInitializer())
                                   : null;

        if (isTypeScript &&
            initializerOwner instanceof JSTypeDeclarationOwner &&
            ((JSTypeDeclarationOwner)initializerOwner).getTypeElement() != null) {
          // The declared type of the destructuring parent counts as guessed unless the variable's
          // own type was a destructuring type.
          myContext.setTypeIsGuessed(!isDestructuringType);
          addType(((JSTypeDeclarationOwner)initializerOwner).getJSType(), initializerOwner);
        } else if (initializer != null) {
          if (jsVariable instanceof JSVariable) {
            // A non-const JavaScript variable reassigned in its scope may not hold its initializer
            // value at the reference, so the type is marked guessed.
            if (!isTypeScript &&
                !jsVariable.isConst() &&
                JSTreeUtil.hasLocalReassignments((TreeElement)jsVariable.getNode(), ((JSVariable)jsVariable).hasBlockScope())
            ) {
              myContext.setTypeIsGuessed(true);
            }
          }

          addTypeFromInitializer(initializer);
        } else if (variableType == null && jsVariable instanceof JSVariable && JSPsiImplUtils.isForStatementDeclaration((JSVariable)jsVariable)) {
          PsiElement forOf = JSResolveUtil.findParent(jsVariable);
          variableType = addLoopVariable(expression, jsVariable, (JSForInStatement)forOf);
        } else if (expression != null && variableType == null) {
          variableType = myHelper.getGuardedTypeByEvaluateContext(null, myContext, EXPLICIT_TYPE_MARKER_ELEMENT);
          if (variableType != null) {
            myContext.setTypeIsGuessed(JSTypeUtils.isStrictType(variableType));
            doAddType(variableType, EXPLICIT_TYPE_MARKER_ELEMENT);
          } else {
            myTypeProcessor.setUnknownElement(jsVariable);
          }
        }
      }
      else {
        // Without AST access, only the stub initializer is evaluated, and AST access stays
        // forbidden throughout.
        JSExpression initializer = jsVariable.getInitializerOrStub();
        if (initializer != null) {
          getEvaluationContext().withAstAccessForbidden(() -> evaluateCachedTypes(initializer));
        }
      }
    }

    // The namespace is added unless the type came from destructuring or a strict declared type was
    // used.
    if (!isDestructuringType && (!useVaribleType || !JSTypeUtils.isStrictType(variableType))) {
      JSNamespace namespace = getNamespaceFromQualifiedNamedElement(jsVariable, false);
      addNamespace(namespace, jsVariable);
    }

    restoreEvaluationContextApplingElementsSize(jsElementsToApplySize);

    myContext.setTypeIsGuessed(wasGuessed);
  }

  /**
   * Pops until the stack is back to sizeBefore; does nothing if it is already that size or
   * smaller.
   */
  private void restoreEvaluationContextApplingElementsSize(int sizeBefore) {
    while (myContext.getJSElementsToApply().size() > sizeBefore) {
      myContext.popJSElementToApply();
    }
  }

  protected JSType modifyTypeForEnumType(@NotNull JSResolvableType type, @NotNull JSFieldVariable jsVariable) {
    return type;
  }

  @Nullable
  public static JSType getTypeFromTypeGuard(
    @NotNull PsiElement namedElement,
    @Nullable JSReferenceExpression expression,
    @Nullable JSType preprocessedType,
    @Nullable PsiElement resolvedElement) {
    return JSDialectSpecificHandlersFactory.forElement(namedElement)
      .getTypeEvaluationHelper()
      .getTypeFromTypeGuard(namedElement, expression, preprocessedType, resolvedElement);
  }

  /**
   * In TypeScript only the contextual type is used. In JavaScript a null literal outside a call
   * adds the any type, and empty object literals add nothing.
   */
  private void addTypeFromInitializer(@Nullable JSExpression initializer) {
    if (initializer == null) return;

    // True when an apply element is pending, meaning evaluation takes place inside a call.
    boolean inCall = !myContext.isJSElementsToApplyEmpty();

    if (DialectDetector.isTypeScript(initializer)) {
      final JSType contextType = getExpressionTypeInContext(initializer);
      if (contextType != null) {
        addType(contextType, EXPLICIT_TYPE_MARKER_ELEMENT);
      }
      return;
    }
    else if (!inCall && JSSymbolUtil.isNullLiteral(initializer)) {
      addType(JSAnyType.get(initializer, false), initializer);
    }
    // empty object literals in JavaScript are not evaluated
    else if (!DialectDetector.isJavaScript(initializer) ||
             !(initializer instanceof JSObjectLiteralExpression) ||
             !(((JSObjectLiteralExpression)initializer)).isEmpty()) {

      evaluateCachedTypes(initializer);
    }
  }

  /**
   * Every matching kind of owner adds its own type, so a declared type, an initializer and a
   * parameter type can all be added for one container.
   */
  private void evaluateDestructuringContainer(@NotNull JSDestructuringContainer destructuringContainer) {
    JSInitializerOwner owner = JSDestructuringUtil.findDestructuringParent(
      destructuringContainer, myContext,
      e -> e instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner)e).getTypeElement() != null ||
           e.hasOwnInitializer() ||
           e instanceof JSParameterListElement
    );
    if (owner == null) return;

    if (owner instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner) owner).getTypeElement() != null) {
      addType(((JSTypeDeclarationOwner) owner).getJSType(), owner);
    }
    if (owner.hasOwnInitializer()) {
      boolean wasGuessed = myContext.isTypeGuessed();
      // The initializer type counts as guessed unless the declared type is itself a destructuring
      // type; the previous flag is restored afterwards.
      if (!(owner instanceof JSTypeDeclarationOwner) || !(((JSTypeDeclarationOwner)owner).getJSType() instanceof JSDestructuringTypeImpl)) {
        myContext.setTypeIsGuessed(true);
      }
      JSExpression initializer =
        JSStubBasedPsiTreeUtil.forceAllowTreeLoading(owner.getContainingFile(), () -> owner.getInitializer());
      addTypeFromInitializer(initializer);
      myContext.setTypeIsGuessed(wasGuessed);
    }
    if (owner instanceof JSParameterListElement) {
      // A parameter of a continuation of a dynamic import() call takes the imported module's type;
      // other parameters use the expected parameter type.
      ES6ImportCall importCall = ES6PsiUtil.getImportCallIfContinuationParameter((JSParameterListElement)owner);
      if (importCall != null) addTypeFromImportCall(importCall);
      else addType(
        JSContextTypeEvaluator.getParameterType((JSParameterListElement)owner, myContext, JSExpectedTypeKind.EXPECTED),
        owner
      );
    }
  }

  protected JSType substituteThisType(JSType type, JSFieldVariable jsVariable) {
    return type;
  }

  protected boolean addTypeFromAmdModuleReference(@NotNull JSParameter parameter) {
    boolean result = false;

    if (!myContext.isAstAccessAllowed()) return result;

    JSLiteralExpression amdModuleReference = JSSymbolUtil.getParameterInitializationIfRequireArgument(parameter);

    if (amdModuleReference != null) {
      PsiReference[] references = amdModuleReference.getReferences();

      Collection<PsiElement> modules = JSFileReferencesUtil.getMostPriorityModules(parameter, references);

      // The non-short-circuit OR makes sure every resolved module is processed; the result is true
      // if any module added a type.
      for(PsiElement resolve: modules) {
        result |= addTypeFromAmdModule(amdModuleReference, resolve);
      }
    }
    return result;
  }

  private boolean addTypeFromAmdModule(@NotNull JSLiteralExpression amdModuleReference, @NotNull PsiElement resolve) {
    boolean result = false;
    JSFunctionExpression moduleInitializer = null;

    // A file counts as handled whether it has a default AMD module or is treated as an external
    // module.
    if (resolve instanceof JSFile) {
      JSFunctionExpression amdModule = JSAmdModulesIndex.findDefaultAmdModule((JSFile)resolve);
      if (amdModule != null) {
        moduleInitializer = amdModule;
      }
      else {
        addTypeFromExternalModuleReferenceResolveResult(resolve);
      }
      result = true;
    }
    else if (resolve instanceof JSFunctionExpression) {
      moduleInitializer = (JSFunctionExpression)resolve;
      // The module is typed statically by its unified module name.
      JSType type = JSNamedTypeFactory.createType(
        JSAmdPsiUtil.unifyModuleName(amdModuleReference),
        JSTypeSourceFactory.createTypeSource(resolve,  true),
        JSContext.STATIC
      );
      addType(type, EXPLICIT_TYPE_MARKER_ELEMENT);
      result = true;
    }

    if (moduleInitializer != null) {
      JSFunctionExpression finalModuleInitializer = moduleInitializer;
      // The module function is evaluated as if it were called, then its static "exports" namespace
      // is added.
      myContext.processWithJSElementToApply(
        JSApplyCallElement.fromContextStubSafe(moduleInitializer), () -> addTypeFromResolveResult(finalModuleInitializer)
      );
      JSNamespace exportsNamespace = JSNamedTypeFactory.createNamespace(
        JSQualifiedNameImpl.create("exports", null),
        JSContext.STATIC, moduleInitializer, true, false, true
      );
      addType(exportsNamespace, moduleInitializer);
    }
    return result;
  }

  protected boolean useVariableType(JSType type) {
    return type != null;
  }

  public boolean isFromCurrentFile(@NotNull PsiElement element) {
    PsiElement context = myContext.getProcessedExpression();
    // Falls back to the target file when no expression is being processed, and is false when
    // neither exists; comparing original files lets non-physical copies match their source files.
    if (context == null) context = myContext.targetFile;
    return context != null &&
           context.getContainingFile().getOriginalFile().isEquivalentTo(element.getContainingFile().getOriginalFile());
  }
  private void evaluateCachedTypes(@NotNull JSExpression expression) {
    if (!isAstAccessAllowed(expression)) {
      // With AST access forbidden, only stub-backed expressions are evaluated here; others fall
      // through to the steps below.
      if (expression instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)expression).getStub() != null) {
        doEvaluateTypesStubSafely(expression);
        return;
      }
    }


    // The cached result in context is used only when no apply elements are pending, because it
    // does not include the call context.
    if (myContext.isJSElementsToApplyEmpty() && isAstAccessAllowed(expression, true)) {
      final JSTypeEvaluationResult result = getTypeEvaluationResultInContext(expression);

      if (result != null) {
        List<JSTypeEvaluationResult.JSTypeEvaluationResultElement> results = result.getResults();

        for(JSTypeEvaluationResult.JSTypeEvaluationResultElement element: results) {
          addTypeEvaluationResultElement(element);
        }
      }

      return;
    }

    processItem(expression, JSEvaluateContext.JSEvaluationPlace.DEFAULT, el -> doEvaluateTypes(el, JSEvaluateContext.JSEvaluationPlace.DEFAULT));
  }

  private void doEvaluateTypesStubSafely(JSExpression expression) {
    // Only functions, calls, class expressions and object literals can be evaluated from stubs;
    // any other expression adds nothing.
    if (expression instanceof JSFunction) {
      processFunction((JSFunction)expression);
    } else if (expression instanceof JSCallExpression) {
      evaluateCallExpressionTypes((JSCallExpression)expression, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
    }
    else if (expression instanceof JSClassExpression) {
      addTypeFromClassExpression((JSClassExpression<?>)expression);
    } else if (expression instanceof JSObjectLiteralExpression) {
      addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)expression, false);
    }
  }

  /**
   * Hook that adds nothing by default.
   */
  public void addTypeFromClassExpression(JSClassExpression<?> classExpression) {}


  protected boolean processInstanceContextForClass(@NotNull JSClass jsClass) {
    JSApplyContextElement peek = myContext.peekJSElementToApply();

    // Requires an instance context element to be on top of the apply stack.
    assert peek instanceof JSApplyInstanceContextElement;
    addTypeFromClassCandidate(jsClass);
    return true;
  }
}
