package com.intellij.lang.javascript.psi.resolve;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.frameworks.gcl.JSGclModuleReference;
import com.intellij.lang.javascript.frameworks.gcl.JSGclReferenceContributor;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextUtil;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluator {
  /**
   * Upper bound on modules a single require call may resolve to before its type is given up as
   * unknown. It is read from a system property and defaults to 10.
   */
  private static final int MAX_MODULES_TO_EVALUATE = JSUtils.getSystemPropertySafely("idea.javascript.max.modules.to.process", 10);

  protected final JSEvaluateContext myContext;
  protected final JSTypeProcessor myTypeProcessor;

  private void processThisQualifierExpression(@NotNull JSThisExpression rawqualifier) {
    // When the owner declares an explicit this parameter, the class is ignored and this is typed
    // from its execution scope instead.
    JSClass jsClass = JSResolveUtil.ownerHasExplicitThisParameter(rawqualifier)
      ? null
      : JSResolveUtil.getClassOfContext(rawqualifier, true);

    if (jsClass != null) {
      // A this inside a static member yields the class's static side; anywhere else it yields an
      // instance.
      final JSContext staticOrInstance = JSResolveUtil.calculateStaticFromContext(rawqualifier)
                                         ? JSContext.STATIC
                                         : JSContext.INSTANCE;
      processThisQualifierExpression(rawqualifier, jsClass, staticOrInstance);
    }
    else {
      PsiElement thisScope = JSUseScopeProvider.getLexicalScopeOrFile(rawqualifier);
      processThisQualifierInExecutionScope(rawqualifier, thisScope);
    }
  }

  protected void processThisQualifierExpression(@NotNull JSThisExpression rawqualifier, @NotNull final JSClass jsClass,
                                                @NotNull final JSContext staticOrInstance) {
    String name = jsClass.getQualifiedName();

    // A class without a qualified name adds no type for this.
    if (name != null) {
      JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
      addType(createTypeForThisExpression(staticOrInstance, jsClass, typeSource), jsClass);
    }
  }

  @NotNull
  protected JSType createTypeForThisExpression(@NotNull JSContext staticOrInstance, @NotNull JSClass jsClass,
                                               @NotNull JSTypeSource typeSource) {
    return JSNamedTypeFactory.copyWithJSContext(getNamespaceFromQualifiedNamedElement(jsClass, typeSource.isStrict()), staticOrInstance);
  }

  protected void processThisQualifierInExecutionScope(@NotNull JSThisExpression thisQualifier, PsiElement thisScope) {
    // Sources are tried in order: the documented context type, the resolved context, and then the
    // this type expected for a function expression passed as an argument. If none gives a type,
    // the expression is marked unknown.
    JSType type = JSDocumentationUtils.findContextType(thisScope);

    if (type != null) {
      addType(type, null);
    } else {
      JSType thisType = JSContextResolver.resolveContext(thisQualifier);

      if (thisType != null) {
        addType(thisType, thisQualifier);
      } else if (thisScope instanceof JSFunctionExpression && thisScope.getParent() instanceof JSArgumentList) {
        JSType funcType = JSDialectSpecificHandlersFactory.findExpectedType((JSFunctionExpression)thisScope, getContextualExpectedTypeKind());
        funcType = JSTypeUtils.getValuableType(funcType);

        if (funcType instanceof JSFunctionTypeImpl) {
          thisType = ((JSFunctionTypeImpl)funcType).getThisType();
          if (thisType != null) {
            addType(thisType, thisQualifier);
          }
        }
      }

      // thisType also stays null when the expected type is not a function type or has no this
      // type.
      if (thisType == null) {
        this.myTypeProcessor.setUnknownElement(thisQualifier);
      }
    }
  }

  private void resolveAsBinaryOperationExpression(final JSExpression rawqualifier, final JSExpression rOperand) {
    boolean isClassCast = false;
    if (rOperand instanceof JSReferenceExpression) {
      final PsiElement resolve = ((JSReferenceExpression)rOperand).resolve();

      if (resolve instanceof JSVariable) {
        final JSType type = ((JSVariable)resolve).getJSType();
        // A right operand that is a variable typed Class makes the result any, because the actual
        // class is not known statically.
        if (type instanceof JSNamedType && "Class".equals(type.getTypeText(JSType.TypeTextFormat.SIMPLE))) {
          isClassCast = true;
        }
      }
    }

    if (isClassCast) {
      addType(JSAnyType.get(rawqualifier, false), rawqualifier);
    } else {
      // Otherwise the type is the one named by the right operand's text.
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(rOperand, false);
      addType(JSTypeUtils.createType(rOperand.getText(), source), null);
    }
  }

  protected void processSuperQualifierExpression(final JSSuperExpression rawqualifier, @Nullable final JSClass jsClass) {
    if (jsClass != null) {
      JSClass[] classes = jsClass.getSuperClasses();

      if (classes.length > 0) {
        // Only the first superclass is used, and only when it has a qualified name.
        JSClass aClass = classes[0];
        String name = aClass.getQualifiedName();

        if (name != null) {
          addType(
            JSNamedTypeFactory.createType(
              name,
              JSTypeSourceFactory.createTypeSource(aClass, false), JSContext.UNKNOWN),
            aClass);
        }
      }
    }
  }

  @Nullable
  private JSType getConditionalPartTypeOrAny(final JSExpression conditionalExpression, final JSExpression part) {
    JSType partType = null;

    // A missing part gives null. A part that exists but has no evaluated type gives any.
    if (part != null) {
      partType = getExpressionTypeInContext(part);

      if (partType == null) {
        partType = JSAnyType.get(conditionalExpression, false);
      }
    }
    return partType;
  }

  private boolean isContextualOverloadEvaluation() {
    return myContext.isContextualOverloadEvaluation();
  }

  @Nullable
  protected JSType getExpressionTypeInContext(@Nullable JSExpression toEvaluate) {
    return JSResolveUtil.getElementJSType(toEvaluate, isContextualOverloadEvaluation() ? JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS : JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  @Nullable
  protected JSTypeEvaluationResult getTypeEvaluationResultInContext(@Nullable JSExpression toEvaluate) {
    return toEvaluate == null
           ? null
           : getElementType(toEvaluate, isContextualOverloadEvaluation() ? JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS : JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  /**
   * Generates type for <tt>[el1, el2, ...]</tt> array literals.
   */
  @NotNull
  protected JSType getArrayTypeFromExpressions(@NotNull JSArrayLiteralExpression rawQualifier,
                                                  @NotNull Stream<JSExpression> expressions)
  {
    DialectOptionHolder holder = DialectDetector.dialectOfElement(rawQualifier);

    // The providers are lazy: each element is evaluated only when getCommonType asks for it.
    List<JSTypeUtils.TypeProvider> providers =
      expressions.map(el -> () -> getExpressionTypeForArrayLiteral(rawQualifier, el, holder, null)).collect(Collectors.toList());

    JSType commonType = JSTypeUtils.getCommonType(providers, rawQualifier, true);
    return new JSArrayTypeImpl(commonType, JSTypeSourceFactory.createTypeSource(rawQualifier, true));
  }

  @Nullable
  protected JSType getExpressionTypeForArrayLiteral(@Nullable JSExpression rawqualifier,
                                                    @Nullable JSExpression expression,
                                                    @Nullable DialectOptionHolder holder,
                                                    @Nullable AtomicInteger typesToEvaluateLimit)
  {
    // A spread contributes its element type, and a null element contributes the null type.
    // Otherwise the constant's type is tried first.
    JSType exprType = expression instanceof JSSpreadExpression
                      ? getArrayElementTypeFromSpread((JSSpreadExpression)expression)
                      : expression != null ? getTypeFromConstant(expression) : createNullType(rawqualifier);
    // Full evaluation runs only when the cheaper attempts gave nothing and the limit permits. With
    // a limit of 3, three elements may be fully evaluated, and a null limit means no bound.
    if (exprType == null && (typesToEvaluateLimit == null || typesToEvaluateLimit.decrementAndGet() >= 0)) {
      exprType = getExpressionTypeInContext(expression);
    }
    return widenExpressionTypeByContextualType(expression, holder != null && holder.isTypeScript, exprType);
  }

  @Nullable
  private JSType getArrayElementTypeFromSpread(@NotNull JSSpreadExpression expression) {
    JSType type = getExpressionTypeInContext(expression.getExpression());
    return type == null ? null : JSTypeUtils.getIndexableComponentType(type);
  }

  @Nullable
  protected JSType widenExpressionTypeByContextualType(JSExpression expression, boolean isTypeScript, JSType exprType) {
    // Here the expression and dialect are ignored, and literal types are widened, so 1 becomes
    // number. Overriders receive both parameters.
    return JSTypeUtils.expandEnumLiteralIfNeeded(JSTypeUtils.widenLiteralTypes(exprType));
  }

  @NotNull
  protected JSType createNullType(@Nullable JSExpression rawqualifier) {
    return JSNamedTypeFactory.createType("null", JSTypeSourceFactory.createTypeSource(rawqualifier, true), JSContext.INSTANCE);
  }

  protected void addTypeFromLocalName(PsiNamedElement resolveResult) {
    final String name = resolveResult.getName();

    if (name != null && DialectDetector.isJavaScript(resolveResult)) {
      // A named JavaScript element is added as a static namespace under its own simple name. Other
      // dialects and unnamed elements add nothing.
      final JSNamespace ns = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create(name, null), JSContext.STATIC, resolveResult, false, true, true);
      addNamespace(ns, resolveResult);
    }
  }

  /**
   * @param  rawqualifier the expression to be resolved
   * @return true if adding of something to {@link #myTypeProcessor} happened
   */
  protected boolean evaluateDialectSpecificTypes(JSExpression rawqualifier) {
    // The base evaluator has no dialect-specific types. Overriders return true once they have
    // added something.
    return false;
  }

  protected void evaluateNewExpressionTypes(final JSNewExpression newExpression, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    JSExpression methodExpression = newExpression.getMethodExpression();
    // The constructor expression is evaluated in an instance-apply context, so the result
    // describes the constructed object.
    myContext.processWithJSElementToApply(new JSApplyInstanceContextElement(newExpression), () -> evaluateTypes(methodExpression, place));
  }

  protected void evaluateCallExpressionTypes(@NotNull JSCallExpression callExpression, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // Without AST access, only stub-safe data and cached types are used. A new expression gets an
    // instance context, and any other call gets a context built from its method expression.
    if (!isAstAccessAllowed(callExpression)) {
      JSExpression methodExpression = callExpression.getStubSafeMethodExpression();

      if (methodExpression != null) {
        JSApplyContextElement applyContextElement = callExpression instanceof JSNewExpression
                                                    ? new JSApplyInstanceContextElement(callExpression)
                                                    : JSApplyCallElement.fromMethodExpressionStubSafe(methodExpression);
        getEvaluationContext().processWithJSElementToApply(applyContextElement, () -> evaluateCachedTypes(methodExpression));
      }
      return;
    }

    JSExpression methodExpression = callExpression.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression) {
      JSReferenceExpression invoked = (JSReferenceExpression)methodExpression;
      String referencedName = invoked.getReferenceName();
      DialectOptionHolder dialect = DialectDetector.dialectOfElement(callExpression);
      boolean isTypeScript = dialect != null && dialect.isTypeScript;

      // A create call in JavaScript ends here only when processCreateMethodCall handled it.
      // Otherwise it falls through to the generic evaluation below.
      if ("create".equals(referencedName) && dialect != null && dialect.isJavaScript()) {
        boolean processed = processCreateMethodCall(callExpression, invoked);
        if (processed) return;
      }
      else if (!isTypeScript && ("apply".equals(referencedName) || "call".equals(referencedName))) {
        // For f.call(...) or f.apply(...) resolving into the ECMAScript library, the method
        // expression is swapped for the qualifier f.
        methodExpression = processApplyOrCallMethodCall(methodExpression, invoked);
      }
      else if (!isTypeScript && ("reduce".equals(referencedName) || "reduceRight".equals(referencedName))) {
        // For a reduce call on an array literal, the first element is evaluated instead. For
        // example, [1, 2].reduce(...) is typed from 1, and an empty literal keeps the original
        // method expression.
        methodExpression = processReduceMethodCall(methodExpression, invoked);
      }
      else {
        // require and goog.require calls are handled entirely by their own paths and skip the
        // generic evaluation.
        if (processRequireMethodCall(callExpression, invoked, isTypeScript)) {
          return;
        }
        if (JSGclReferenceContributor.isGoogRequireCall(methodExpression)) {
          addTypeFromGclRequireCall(callExpression);
          return;
        }
      }
    }
    // All remaining calls evaluate the (possibly replaced) method expression with a context
    // element derived from the call.
    JSApplyContextElement elementToApply = JSApplyContextUtil.fromCallExpression(callExpression);

    final JSExpression finalMethodExpression = methodExpression;
    myContext.processWithJSElementToApply(elementToApply, () ->
      evaluateTypes(finalMethodExpression, place));
  }

  private void addTypeFromGclRequireCall(@NotNull JSCallExpression callExpression) {
    // The guessed flag is saved here and reset at the end. In TypeScript it is forced on while the
    // goog.require result is evaluated.
    boolean typeGuessed = myContext.isTypeGuessed();

    if (!typeGuessed && DialectDetector.isTypeScript(callExpression)) {
      myContext.setTypeIsGuessed(true);
    }

    boolean resolvedToModule = false;
    JSGclModuleReference reference = JSGclReferenceContributor.getGclModuleReference(callExpression);
    if (reference != null) {
      ResolveResult[] results = reference.multiResolve(false);
      for (ResolveResult result:results) {
        PsiElement element = result.getElement();
        if (element instanceof JSImplicitElement && "gcl".equals(((JSImplicitElement)element).getUserString())) {
          PsiFile file = element.getContainingFile();
          if (file instanceof JSFile) {
            resolvedToModule = true;
            addTypeFromExternalModuleReferenceResolveResult(file);
            Collection<JSPsiElementBase> exportsList = JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("exports", file);

            // The exports element is followed only when exactly one exists. With zero or several,
            // only the module file's own type is added.
            if (exportsList.size() == 1) {
              processWithEvaluationGuard(
                (PsiElement)exportsList.iterator().next(),
                JSEvaluateContext.JSEvaluationPlace.EXPORTED_ELEMENT,
                this::addTypeFromResolveResult
              );
            }
          }
        }
      }

      // When no result resolved to a gcl module file, the type falls back to a static namespace
      // built from the required qualified name.
      if (!resolvedToModule) {
        JSQualifiedName qName = reference.getQualifiedName();
        final JSNamespace namespace = JSNamedTypeFactory.createNamespace(qName, JSContext.STATIC, reference.getElement(), true);

        addNamespace(namespace, reference.getElement());
      }
    }
    myContext.setTypeIsGuessed(typeGuessed);
  }

  protected boolean processRequireMethodCall(@NotNull JSCallExpression callExpression,
                                             @Nullable JSReferenceExpression invoked, boolean isTypeScript) {
    Collection<PsiElement> modules = CommonJSUtil.findReferencedModulesIfRequireCall(callExpression);

    // Above the limit no module is evaluated and the call is marked unknown. Returning false lets
    // the caller go on to the goog.require check and the generic call evaluation.
    if (modules.size() > MAX_MODULES_TO_EVALUATE) {
      Logger.getInstance(JSTypeEvaluator.class).warn("Too many resolved modules (" + modules.size() + ") for " + callExpression.getText());
      myTypeProcessor.setUnknownElement(callExpression);

      return false;
    } else if (!modules.isEmpty()) {
      if (JSAmdPsiUtil.isWithinAmdModule(callExpression)) {
        JSLiteralExpression amdModuleReference = (JSLiteralExpression)callExpression.getArguments()[0];
        boolean result = false;
        for (PsiElement module : modules) {
          // The non-short-circuit |= makes every resolved module contribute a type, even after an
          // earlier one succeeded.
          result |= addTypeFromAmdModule(amdModuleReference, module);
        }

        return result;
      }

      // The processed expression is restored in the finally block, so nested evaluation during
      // module processing sees the invoked reference only for this call.
      JSReferenceExpression previousProcessedExpression = myContext.getProcessedExpression();
      try {
        boolean oldIsTypeGuessed = myContext.isTypeGuessed();
        // In TypeScript, types taken from require'd modules are marked as guessed while the
        // modules are added, then the previous flag is put back.
        if (isTypeScript) {
          myContext.setTypeIsGuessed(true);
        }
        myContext.setProcessedExpression(invoked);
        for (PsiElement module: modules) {
          addModuleFromRequire(module);
        }
        if (isTypeScript) {
          myContext.setTypeIsGuessed(oldIsTypeGuessed);
        }
      } finally {
        myContext.setProcessedExpression(previousProcessedExpression);
      }
      return true;
    }

    return false;
  }

  private static JSExpression processReduceMethodCall(final JSExpression methodExpression, final JSReferenceExpression invoked) {
    JSExpression qualifier = invoked.getQualifier();
    if (qualifier instanceof JSArrayLiteralExpression) {
      Optional<JSExpression> first = ((JSArrayLiteralExpression)qualifier).getExpressionStream().findFirst();
      if (first.isPresent()) {
        return first.get();
      }
    }
    return methodExpression;
  }

  private JSExpression processApplyOrCallMethodCall(@NotNull final JSExpression methodExpression, @NotNull final JSReferenceExpression invoked) {
    final JSExpression qualifier = invoked.getQualifier();
    if (qualifier != null) {
      Ref<Boolean> referencesLib = Ref.create(false);
      processItem(qualifier, JSEvaluateContext.JSEvaluationPlace.CALL_FUNCTION, ref -> {
        ResolveResult[] results = invoked.multiResolve(false);
        for (ResolveResult result:results) {
          final PsiElement element = result.getElement();
          if (element != null) {
            // A qualifier counts as a library function only when the invoked name resolves into an
            // ECMAScript library file.
            String fileName = element.getContainingFile().getName();
            if ("ECMAScript.js2".equals(fileName) ||
                JSCorePredefinedLibrariesProvider.isECMAScriptLibraryFileName(fileName)) {
              referencesLib.set(true);
              return;
            }
          }
        }
      });
      if (referencesLib.get()) return qualifier;
    }
    return methodExpression;
  }
}
