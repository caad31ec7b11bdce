package com.intellij.lang.javascript.psi.resolve;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyPropertyElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSThisType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import java.util.Collection;
import java.util.Collections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluator {
  protected static final PsiElement EXPLICIT_TYPE_MARKER_ELEMENT = PsiUtilCore.NULL_PSI_ELEMENT;
  /**
   * Each thread gets its own recursion guard, so concurrent evaluations do not see each other's
   * in-progress elements.
   */
  private static final ThreadLocal<JSRecursionGuard> recursionGuardHolder = new ThreadLocal<>();
  public static final int MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE = 20;
  /**
   * Can be overridden through the system property, and defaults to 10 when it is not set.
   */
  private static final int MAX_MODULES_TO_EVALUATE = JSUtils.getSystemPropertySafely("idea.javascript.max.modules.to.process", 10);
  private static final String JQUERY_NS = "jQuery";
  protected final JSEvaluateContext myContext;
  protected final JSTypeProcessor myTypeProcessor;
  protected final JSTypeEvaluationHelper myHelper;

  /**
   * Delegates with the default evaluation helper.
   */
  @Deprecated
  protected JSTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor) {
    this(context, processor, JSTypeEvaluationHelper.DEFAULT);
  }

  protected JSTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor, @NotNull JSTypeEvaluationHelper helper) {

    myContext = context;
    myTypeProcessor = processor;
    myHelper = helper;
  }

  /**
   * Returns null when the evaluation produced no result.
   */
  @Nullable
  public static JSType forceEvaluateType(@NotNull PsiElement target, @NotNull JSExpression expr, @NotNull PsiFile targetFile) {
    JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor(target));
    evaluateTypes(expr, targetFile, typeProcessor, JSEvaluateContext.JSEvaluationPlace.FORCE_EVALUATE_TYPE);
    JSTypeEvaluationResult result = typeProcessor.getResult();
    return result != null ? result.getType() : null;
  }

  public static void evaluateTypes(@NotNull final JSExpression expr, @NotNull final JSTypeProcessor typeProcessor) {
    evaluateTypes(expr, expr.getContainingFile(), typeProcessor, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  public static void evaluateTypes(@NotNull final JSExpression expr, @NotNull final PsiFile targetFile, @NotNull final JSTypeProcessor typeProcessor) {
    evaluateTypes(expr, targetFile, typeProcessor, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  public static void evaluateTypes(@NotNull final JSExpression expr, @NotNull final PsiFile targetFile, @NotNull final JSTypeProcessor typeProcessor,
                                   @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    evaluateExpressionOrElementTypes(targetFile, typeProcessor, expr, place);
  }

  public static void evaluateExpressionOrElementTypes(@NotNull final PsiFile targetFile,
                                                      @NotNull final JSTypeProcessor typeProcessor,
                                                      @NotNull PsiElement element,
                                                      @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // Only resolve processors go through the evaluation guard. Other processors are evaluated
    // directly.
    if (typeProcessor instanceof ResolveProcessor) {
      processWithEvaluationGuard(element, place, el -> {
        doEvaluateExpressionOrElementTypes(targetFile, typeProcessor, el, place);
      });
    }
    else {
      doEvaluateExpressionOrElementTypes(targetFile, typeProcessor, element, place);
    }
  }

  private static void doEvaluateExpressionOrElementTypes(@NotNull PsiFile targetFile,
                                                         @NotNull JSTypeProcessor typeProcessor,
                                                         @NotNull PsiElement element,
                                                         @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    final JSTypeEvaluator typeEvaluator = createEvaluator(targetFile, typeProcessor, element, false);
    runWithRecursionGuard(recursionGuard -> {
      // Complexity is reset per top-level evaluation, so the budget spent by one evaluation does
      // not carry over to the next.
      getComplexityTracker().resetComplexity(() -> {
        if (element instanceof JSExpression) {
          // Resolve processors evaluate the expression uncached. Every other processor reuses the
          // cached expression type.
          if (typeEvaluator.myTypeProcessor instanceof ResolveProcessor) {
            typeEvaluator.doEvaluateTypes((JSExpression)element, place);
          }
          else {
            typeEvaluator.evaluateCachedTypes((JSExpression)element);
          }
        }
        else if (element instanceof JSDestructuringContainer) {
          typeEvaluator.evaluateDestructuringContainer((JSDestructuringContainer)element);
        }
        else {
          typeEvaluator.addTypeFromResolveResult(element);
        }
      });
      return true;
    });
  }

  private static JSTypeEvaluator createEvaluator(@NotNull final PsiFile targetFile, @NotNull final JSTypeProcessor typeProcessor,
                                                 @NotNull PsiElement element, boolean contextualOverrideEvaluation) {
    // The dialect of the target file wins when it is a JS dialect. Otherwise the element's own
    // dialect picks the handlers.
    Language fileLanguage = DialectDetector.languageOfElement(targetFile);
    final JSDialectSpecificHandlersFactory factory = fileLanguage instanceof JSLanguageDialect
                                                     ? JSDialectSpecificHandlersFactory.forLanguage(fileLanguage)
                                                     : JSDialectSpecificHandlersFactory.forElement(element);
    return factory.newTypeEvaluator(new JSEvaluateContext(targetFile, contextualOverrideEvaluation), typeProcessor);
  }

  @Nullable
  public static JSTypeEvaluationResult getExpressionType(@NotNull JSExpression expression) {
    return getElementType(expression);
  }

  @Nullable
  public static JSTypeEvaluationResult getElementType(@NotNull PsiElement element) {
    return getElementType(element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  @Nullable
  public static JSTypeEvaluationResult getElementType(@NotNull PsiElement element, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // Returns null when the guard refuses to evaluate this element in this place, for example
    // while it is already being evaluated.
    if (!canProcessWithEvaluationGuard(element, place)) return null;

    // Contextual evaluation uses a separate cache key and an evaluator created with
    // contextualOverrideEvaluation set. Sharing one key would mix contextual and plain results for
    // the same element.
    if (place == JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS) {
      return CachedValuesManager.getManager(element.getProject())
        .getParameterizedCachedValue(element, CACHE_KEY_CONTEXTUAL_EXPRESSION_TYPE, CACHE_PROVIDER_CONTEXTUAL_EXPRESSION_TYPE, false,
                                     element);
    }
    Ref<JSTypeEvaluationResult> result = Ref.create();

    processWithEvaluationGuard(element, place, el -> {
      result.set(CachedValuesManager.getManager(element.getProject())
                   .getParameterizedCachedValue(element, CACHE_KEY_EXPRESSION_TYPE, CACHE_PROVIDER_EXPRESSION_TYPE, false, element));
    });

    return result.get();
  }

  @Nullable
  public static JSTypeEvaluationResult getContextualType(@NotNull JSExpression element) {
    return getElementType(element, JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS);
  }

  private static final Key<ParameterizedCachedValue<JSTypeEvaluationResult, PsiElement>> CACHE_KEY_EXPRESSION_TYPE = Key.create("js.evaluator.expression.type");
  private static final Key<ParameterizedCachedValue<JSTypeEvaluationResult, PsiElement>> CACHE_KEY_CONTEXTUAL_EXPRESSION_TYPE = Key.create("js.contextual.evaluator.expression.type");
  private static final ParameterizedCachedValueProvider<JSTypeEvaluationResult, PsiElement> CACHE_PROVIDER_EXPRESSION_TYPE =
    element -> {
      JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor(element));
      JSTypeEvaluator typeEvaluator = createEvaluator(element.getContainingFile(), typeProcessor, element, false);
      runWithRecursionGuard(recursionGuard -> {
        getComplexityTracker().resetComplexity(() -> {
          if (element instanceof JSExpression) {
            typeEvaluator.doEvaluateTypes((JSExpression)element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
          }
          else {
            typeEvaluator.addTypeFromResolveResult(element);
          }
        });
        return true;
      });
      // The result depends on every file accessed and every element processed during resolve, so
      // any change to them invalidates the cached value.
      return new CachedValueProvider.Result<>(typeProcessor.getResult(),
                                              ArrayUtil.mergeArrays(typeEvaluator.myContext.getAccessedFiles(),
                                                                    typeEvaluator.myContext.getResolveProcessedElements(),
                                                                    PsiElement.ARRAY_FACTORY
                                              ));
    };
  private static final ParameterizedCachedValueProvider<JSTypeEvaluationResult, PsiElement> CACHE_PROVIDER_CONTEXTUAL_EXPRESSION_TYPE =
    element -> {
      JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor(element));
      JSTypeEvaluator typeEvaluator = createEvaluator(element.getContainingFile(), typeProcessor, element, true);
      runWithRecursionGuard(recursionGuard -> {
        getComplexityTracker().resetComplexity(() -> {
          if (element instanceof JSExpression) {
            typeEvaluator.doEvaluateTypes((JSExpression)element, JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS);
          }
          else {
            typeEvaluator.addTypeFromResolveResult(element);
          }
        });
        return true;
      });
      return new CachedValueProvider.Result<>(typeProcessor.getResult(),
                                              ArrayUtil.mergeArrays(typeEvaluator.myContext.getAccessedFiles(),
                                                                    typeEvaluator.myContext.getResolveProcessedElements(),
                                                                    PsiElement.ARRAY_FACTORY
                                              ));
    };

  private void addTypeEvaluationResultElement(@NotNull JSTypeEvaluationResult.JSTypeEvaluationResultElement element) {
    JSType originalType = element.getType();
    JSNamespace namespace = element.getNamespace();
    PsiElement source = element.getSource();
    myContext.withCombinedContext(element.getEvaluationContext(), () -> {
      JSType type = myHelper.getGuardedTypeByEvaluateContext(originalType, myContext, source);
      // A namespace takes precedence over an any-type, because the namespace carries more
      // information. With neither a type nor a namespace, the resolved source element is the only
      // thing left to evaluate, hence the assert.
      if (type != null && (namespace == null || !(type instanceof JSAnyType))) {
        myHelper.applyContextAndProcess(type, myContext, source, myTypeProcessor);
      }
      else if (namespace != null) {
        applyContextAndProcessNamespace(namespace, myContext, source, myTypeProcessor);
      }
      else {
        assert source != null;
        applyContextAndProcessResolvedElement(source);
      }
    });
  }

  public void addType(@Nullable final JSType type, @Nullable PsiElement source) {
    addType(type, source, false);
  }

  public void addType(@Nullable final JSType type, @Nullable PsiElement source, boolean skipGuard) {
    JSType newType = skipGuard ? type : myHelper.getGuardedTypeByEvaluateContext(type, myContext, source);
    if (newType == null) {
      return;
    }
    // The guessed flag is scoped to this one type. A non-strict type marks everything added
    // beneath it as guessed, and the caller's previous value is restored afterwards, so the flag
    // does not leak to sibling types.
    boolean init = myContext.isTypeGuessed();
    if(!newType.isSourceStrict()) {
      myContext.setTypeIsGuessed(true);
    }
    doAddType(newType, source);
    myContext.setTypeIsGuessed(init);
  }

  protected void doAddType(@NotNull JSType type, @Nullable PsiElement source) {
    final JSType rawType = JSTypeUtils.unwrapDecorations(type);

    if(addEvaluableOnlyType(rawType, source)) return;

    // A this-type is only redirected while a reference expression is being processed. Unqualified,
    // it becomes a static namespace of the this-type's source. Qualified, the qualifier's type is
    // evaluated instead. Without a processed reference it is handled like any other type.
    if (rawType instanceof JSThisType) {
      final JSReferenceExpression reference = myContext.getProcessedExpression();
      if (reference != null) {
        final JSExpression qualifier = reference.getQualifier();
        if (qualifier == null) {
          addType(JSNamedTypeFactory.createNamespace(null, rawType.getSource(), JSTypeContext.STATIC, false, false), source);
        }
        else {
          evaluateCachedTypes(qualifier);
        }
        return;
      }
    }

    // Modules referenced from JSDoc comments are evaluated under the guard, so a module that
    // refers back to itself is not re-entered.
    final Collection<PsiElement> referencedJSDocModules = CommonJSUtil.resolveJSDocCommentModules(rawType, null);
    for (PsiElement module : referencedJSDocModules) {
      if (module instanceof JSFile)
        processWithEvaluationGuard(module, JSEvaluateContext.JSEvaluationPlace.EXTERNAL_MODULE_FROM_TYPE, m -> {
          addTypeFromExternalModuleReferenceResolveResult(m);
        });
    }

    // The decorated type is passed on, not rawType. The JSDoc modules above are added in addition
    // to it, not instead of it.
    myHelper.applyContextAndProcess(type, myContext, source, myTypeProcessor);
  }

  private boolean addEvaluableOnlyType(@NotNull JSType type, @Nullable PsiElement source) {
    if (type instanceof JSRequireCallExpressionType) {
      final String referencedModule = ((JSRequireCallExpressionType)type).getReferencedModule();
      PsiFile scopeFile = ((JSRequireCallExpressionType)type).getScope();

      // Without a scope file there is nothing to resolve the module against, so no elements are
      // produced and the type falls through to the final check.
      Collection<PsiElement> elements = scopeFile != null ? JSFileReferencesUtil.resolveModuleReference(scopeFile, referencedModule) : Collections.emptyList();
      if (!elements.isEmpty()) {
        for (PsiElement element : elements) {
          evaluateWithComplexityCheck(element, JSEvaluateContext.JSEvaluationPlace.EXTERNAL_MODULE_FROM_TYPE,
                                      this::addTypeFromExternalModuleReferenceResolveResult);
        }
        return true;
      }
    }
    else if (type instanceof JSApplyNewType) {
      JSType wrappedType = ((JSApplyNewType)type).getBaseType();

      // The instance context makes types added for the base type be treated as the result of a new
      // call.
      myContext.processWithJSElementToApply(new JSApplyInstanceContextElement((JSCallItem)type), () -> {
        addType(wrappedType, source);
      });
      return true;
    }
    else if (type instanceof JSApplyCallType) {
      getComplexityTracker().accumulateComplexity(() -> {
        JSType wrappedType = ((JSApplyCallType)type).getBaseType();
        // An evaluable-only base type is substituted first, so the return type is taken from a
        // concrete callable type.
        JSType substituteType = wrappedType instanceof JSEvaluableOnlyType ? wrappedType.substitute() : wrappedType;

        addReturnType(substituteType, ((JSApplyCallType)type), source);
      });
      return true;
    }
    else if (type instanceof JSReferenceType) {
      PsiElement sourceElement = ((JSReferenceType)type).getSource().getSourceElement();
      if (sourceElement != null) {
        Collection<PsiElement> resultElements = ((JSReferenceType)type).getDeclarations();

        // Several declarations make the result ambiguous, so the source is reported as unknown.
        // Past MAX_RESULTS_COUNT_TO_KEEP nothing is evaluated at all, and returning true keeps the
        // raw reference type from reaching the processor.
        if(resultElements.size() > 1) {
          myTypeProcessor.setUnknownElement(sourceElement);
          if (resultElements.size() > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
            return true;
          }
        }

        boolean addedFromResolveResult = false;
        for (PsiElement resolveResult : resultElements) {
          boolean addedFromCurrentElement = false;
          if (resolveResult instanceof JSNamedElement || resolveResult instanceof ES6ImportExportSpecifier) {
            addedFromCurrentElement = !evaluateWithComplexityCheck(sourceElement, JSEvaluateContext.JSEvaluationPlace.TYPEOF_TYPE, element -> {
              if (resolveResult instanceof JSNamedElement) {
                addTypeFromResolveResult(resolveResult);
              }
              else {
                ResolveResult[] reference = ObjectUtils.notNull(ResolveResultSink.resolveImportExportSpecifiers(resolveResult), ResolveResult.EMPTY_ARRAY);
                for (ResolveResult result : reference) {
                  final PsiElement psiElement = result.getElement();
                  if (psiElement != null) addTypeFromResolveResult(psiElement);
                }
              }
            });
          }
          // If a named element or specifier contributed nothing, the namespace the element itself
          // provides is used as a fallback for this declaration.
          if (!addedFromCurrentElement && resolveResult instanceof JSElementBase) {
            JSNamespace namespace = JSNamedTypeFactory.buildProvidedNamespace((JSElementBase)resolveResult, false);
            if (namespace != null) {
              addedFromCurrentElement = true;
              addNamespace(namespace, sourceElement);
            }
          }
          addedFromResolveResult |= addedFromCurrentElement;
        }
        // If no declaration yielded anything, a static namespace built from the referenced name
        // keeps the reference from resolving to nothing.
        if (!addedFromResolveResult) {
          JSQualifiedNameImpl qname = JSQualifiedNameImpl.create(((JSReferenceType)type).getReferencedName(), null);
          JSNamespace namespace = JSNamedTypeFactory.createNamespace(qname, JSContext.STATIC, sourceElement, false, true, false);
          addNamespace(namespace, sourceElement);
        }
        return true;
      }
    }
    else if (type instanceof JSQualifiedReferenceType) {
      JSQualifiedReferenceType refType = (JSQualifiedReferenceType)type;
      // The property name is pushed as an element to apply while the qualifier type is added. This
      // way the property is looked up on each type the qualifier evaluates to.
      myContext.processWithJSElementToApply(new JSApplyPropertyElement(refType.getReferenceName()), () -> {
        addType(refType.getQualifierType(), source);
      });
      return true;
    }
    else if (type instanceof JSReturnedExpressionType) {
      final JSExpression expression = (((JSReturnedExpressionType)type).findAssociatedExpression());
      if (expression != null) {
        doEvaluateTypes(expression, JSEvaluateContext.JSEvaluationPlace.TYPEOF_TYPE);
      }
    }
    else if (type instanceof JSUnionOrIntersectionType) {
      JSUnionOrIntersectionType union = (JSUnionOrIntersectionType)type;
      // A union is split only when some member, after unwrapping decorations, is evaluable-only.
      // Each member is then added on its own so it can be evaluated. Plain unions go to the
      // processor unchanged.
      if (union.getTypes().stream().map(JSTypeUtils::unwrapDecorations).anyMatch(JSEvaluableOnlyType.class::isInstance)) {
        for (JSType t : union.getTypes()) {
          doAddType(t, source);
        }
        return true;
      }
    }

    // Types not handled above, or handled without a result (for example a require whose module did
    // not resolve), fall through here. An evaluable-only type is still reported as consumed, so it
    // never reaches the processor unevaluated.
    return type instanceof JSEvaluableOnlyType;
  }

  private void addReturnType(@NotNull JSType type, @NotNull JSApplyCallType callable, @Nullable PsiElement source) {
    JSType returnType = JSTypeUtils.getReturnType(type, callable);
    if (returnType != null) {
      addType(returnType, source);
    }
  }

  protected void addNamespace(@NotNull final JSNamespace namespace, @Nullable PsiElement source) {
    applyContextAndProcessNamespace(namespace, myContext, source, myTypeProcessor);
  }

}
