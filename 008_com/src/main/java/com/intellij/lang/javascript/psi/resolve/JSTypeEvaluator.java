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
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyStaticContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSUnwrapPromiseTypeElement;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import java.util.List;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.frameworks.gcl.JSGclModuleReference;
import com.intellij.lang.javascript.frameworks.gcl.JSGclReferenceContributor;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiNamedElement;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.intellij.json.psi.JsonFile;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.util.Processor;
import java.util.Objects;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.amd.JSAmdModulesIndex;
import com.intellij.lang.javascript.psi.JSContextTypeEvaluator;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSDestructuringTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.TreeElement;
import one.util.streamex.StreamEx;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement;
import com.intellij.lang.javascript.psi.types.JSForInStringType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.util.AstLoadingFilter;
import java.math.BigInteger;
import java.util.ArrayList;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.index.JSImplicitElementsIndex;
import com.intellij.lang.javascript.index.JSIndexContent;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyDestructuringPropertyElement;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import java.util.Map;
import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import java.util.function.Consumer;
import java.util.function.Function;
import org.jetbrains.annotations.Contract;
import com.intellij.psi.util.PsiModificationTracker;

public class JSTypeEvaluator {
  /**
   * Shared placeholder passed as the source of a type that comes from a declaration rather than
   * from a concrete element: a used variable type, a TypeScript initializer's contextual type, an
   * AMD module name, a namespace with an explicit doc tag, or a type produced by guards alone.
   */
  protected static final PsiElement EXPLICIT_TYPE_MARKER_ELEMENT = PsiUtilCore.NULL_PSI_ELEMENT;
  /**
   * Guard for the current thread; runWithRecursionGuard creates it only when absent and removes it
   * when that outermost call finishes, so nested evaluations on one thread share one set of
   * in-progress (element, place) pairs and one complexity tracker.
   */
  private static final ThreadLocal<JSRecursionGuard> recursionGuardHolder = new ThreadLocal<>();
  /**
   * Threshold used by shouldSkipProcessing: a reference that resolves to 20 or more results is not
   * evaluated unless the results come from TypeScript declaration merging.
   */
  public static final int MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE = 20;
  /**
   * Upper bound on the modules one require call may resolve to before processRequireMethodCall
   * gives up; read once from a system property, 10 when the property is absent.
   */
  private static final int MAX_MODULES_TO_EVALUATE = JSUtils.getSystemPropertySafely("idea.javascript.max.modules.to.process", 10);
  private static final String JQUERY_NS = "jQuery";
  /**
   * Per-evaluation state: the apply stack, the type-guessed flag, the processed reference and the
   * target file; methods push and pop around recursive calls and must leave it as they found it.
   */
  protected final JSEvaluateContext myContext;
  /**
   * Receives every type, namespace, resolved element and unknown marker; whether it is a
   * ResolveProcessor decides between direct and cached evaluation in evaluateTypes and enables
   * element-by-index lookups in getComponentTypeFromArrayExpression.
   */
  protected final JSTypeProcessor myTypeProcessor;
  /**
   * Supplies the guard narrowing applied to each added type, the final application of context
   * before processing, and the generic evaluator used for merged TypeScript elements.
   */
  protected final JSTypeEvaluationHelper myHelper;

  @Deprecated
  protected JSTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor) {
    // Uses the default helper, so guard narrowing and context application behave as in the
    // three-argument form.
    this(context, processor, JSTypeEvaluationHelper.DEFAULT);
  }

  protected JSTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor, @NotNull JSTypeEvaluationHelper helper) {

    myContext = context;
    myTypeProcessor = processor;
    myHelper = helper;
  }

  @Nullable
  public static JSType forceEvaluateType(@NotNull PsiElement target, @NotNull JSExpression expr, @NotNull PsiFile targetFile) {
    // Evaluates at FORCE_EVALUATE_TYPE with a fresh processor and reads back its combined type;
    // null when nothing was added.
    JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor(target));
    evaluateTypes(expr, targetFile, typeProcessor, JSEvaluateContext.JSEvaluationPlace.FORCE_EVALUATE_TYPE);
    JSTypeEvaluationResult result = typeProcessor.getResult();
    return result != null ? result.getType() : null;
  }

  public static void evaluateTypes(@NotNull final JSExpression expr, @NotNull final JSTypeProcessor typeProcessor) {
    // The expression's own file becomes the target file, so current-file checks and AST access are
    // judged against it.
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
    // Only resolve processors pass through the evaluation guard here; if the element is already
    // being evaluated at this place on this thread, the call does nothing, which stops cycles.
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
    // The evaluator is created before the guard exists but used only inside it;
    // getComplexityTracker reads the thread-local guard without a null check, so the body must
    // stay within runWithRecursionGuard.
    final JSTypeEvaluator typeEvaluator = createEvaluator(targetFile, typeProcessor, element, false);
    runWithRecursionGuard(recursionGuard -> {
      getComplexityTracker().resetComplexity(() -> {
        // Expressions go to doEvaluateTypes for resolve processors and to the cached path
        // otherwise; destructuring containers are typed through their owning declaration, and any
        // other element is treated as a resolve result.
        if (element instanceof JSExpression) {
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
    // A target file in a JS dialect fixes the evaluator's dialect; for any other file language the
    // element's own dialect chooses the factory.
    Language fileLanguage = DialectDetector.languageOfElement(targetFile);
    final JSDialectSpecificHandlersFactory factory = fileLanguage instanceof JSLanguageDialect
                                                     ? JSDialectSpecificHandlersFactory.forLanguage(fileLanguage)
                                                     : JSDialectSpecificHandlersFactory.forElement(element);
    // The contextual flag stored in the new context later makes getExpressionTypeInContext and
    // getContextualExpectedTypeKind use overload-aware evaluation.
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
    // Returns null rather than recurse when this element is already being evaluated at this place
    // on the current thread.
    if (!canProcessWithEvaluationGuard(element, place)) return null;

    // Contextual requests use their own key and provider and skip the guard wrapper below, so a
    // default result cached on the same element is not returned for them.
    if (place == JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS) {
      return CachedValuesManager.getManager(element.getProject())
        .getParameterizedCachedValue(element, CACHE_KEY_CONTEXTUAL_EXPRESSION_TYPE, CACHE_PROVIDER_CONTEXTUAL_EXPRESSION_TYPE, false,
                                     element);
    }
    Ref<JSTypeEvaluationResult> result = Ref.create();

    // The cache is read inside the guard, so a cache miss that recursively asks for the same
    // element at the same place gets null instead of looping.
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

  /**
   * Separate keys keep the default and the contextual, overload-resolving result of one element
   * apart.
   */
  private static final Key<ParameterizedCachedValue<JSTypeEvaluationResult, PsiElement>> CACHE_KEY_EXPRESSION_TYPE = Key.create("js.evaluator.expression.type");
  private static final Key<ParameterizedCachedValue<JSTypeEvaluationResult, PsiElement>> CACHE_KEY_CONTEXTUAL_EXPRESSION_TYPE = Key.create("js.contextual.evaluator.expression.type");
  /**
   * Computes the default-place result from scratch with a new evaluator and an empty context,
   * recomputed after any PSI change through MODIFICATION_COUNT; because it ignores the caller's
   * apply stack, evaluateCachedTypes reads it only when that stack is empty.
   */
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
      return new CachedValueProvider.Result<>(typeProcessor.getResult(),
                                              com.intellij.psi.util.PsiModificationTracker.MODIFICATION_COUNT);
    };
  /**
   * Same as CACHE_PROVIDER_EXPRESSION_TYPE, but the evaluator carries the contextual flag and
   * expressions are evaluated at RESOLVE_OVERLOADS.
   */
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
                                              com.intellij.psi.util.PsiModificationTracker.MODIFICATION_COUNT);
    };

  private void addTypeEvaluationResultElement(@NotNull JSTypeEvaluationResult.JSTypeEvaluationResultElement element) {
    // Replays one element of an already computed result into this evaluator, with that element's
    // evaluation context combined with the current one while it is processed.
    JSType originalType = element.getType();
    JSNamespace namespace = element.getNamespace();
    PsiElement source = element.getSource();
    myContext.withCombinedContext(element.getEvaluationContext(), () -> {
      JSType type = myHelper.getGuardedTypeByEvaluateContext(originalType, myContext, source);
      // A usable type wins unless it is an any type that came with a namespace, in which case the
      // namespace carries more; with neither, the element must have a source, which is processed
      // as a resolved element, as the assert requires.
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
    // skipGuard bypasses the helper's narrowing for types already computed in context; a null
    // type, whether given or returned by the guard, adds nothing.
    JSType newType = skipGuard ? type : myHelper.getGuardedTypeByEvaluateContext(type, myContext, source);
    if (newType == null) {
      return;
    }
    // A type with a non-strict source marks its own addition as guessed, and the previous flag is
    // restored right after. Example: a non-strict inferred number added while the flag is false is
    // processed as guessed, and the flag reads false again afterwards.
    boolean init = myContext.isTypeGuessed();
    if(!newType.isSourceStrict()) {
      myContext.setTypeIsGuessed(true);
    }
    doAddType(newType, source);
    myContext.setTypeIsGuessed(init);
  }

  protected void doAddType(@NotNull JSType type, @Nullable PsiElement source) {
    // Decorations are removed only for the checks below; the final processing still receives the
    // original, decorated type.
    final JSType rawType = JSTypeUtils.unwrapDecorations(type);

    // Evaluable-only types are expanded into other additions and do not reach the processor
    // themselves.
    if(addEvaluableOnlyType(rawType, source)) return;

    // A this-type met while a reference is processed is replaced: without a qualifier it becomes
    // an unnamed static namespace built from the this-type's source; with a qualifier, as in
    // `a.m()`, the type of `a` is evaluated instead under the same apply stack.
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

    // Modules that CommonJSUtil resolves from JSDoc references in the type are each processed as
    // an external module, guarded at EXTERNAL_MODULE_FROM_TYPE so a module that leads back to
    // itself is not re-entered.
    final Collection<PsiElement> referencedJSDocModules = CommonJSUtil.resolveJSDocCommentModules(rawType, null);
    for (PsiElement module : referencedJSDocModules) {
      if (module instanceof JSFile)
        processWithEvaluationGuard(module, JSEvaluateContext.JSEvaluationPlace.EXTERNAL_MODULE_FROM_TYPE, m -> {
          addTypeFromExternalModuleReferenceResolveResult(m);
        });
    }

    myHelper.applyContextAndProcess(type, myContext, source, myTypeProcessor);
  }

  /**
   * Returns true when the type was handled here and must not be processed as is; false only for
   * ordinary types, which doAddType then processes.
   */
  private boolean addEvaluableOnlyType(@NotNull JSType type, @Nullable PsiElement source) {
    if (type instanceof JSRequireCallExpressionType) {
      final String referencedModule = ((JSRequireCallExpressionType)type).getReferencedModule();
      PsiFile scopeFile = ((JSRequireCallExpressionType)type).getScope();

      // The module is resolved relative to the scope file stored in the type; when nothing
      // resolves, the final instanceof check decides the return value.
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
      // `new` applied to a type: the base type is evaluated with an instance element on the stack,
      // so a constructor or class yields its instance type.
      JSType wrappedType = ((JSApplyNewType)type).getBaseType();

      myContext.processWithJSElementToApply(new JSApplyInstanceContextElement((JSCallItem)type), () -> {
        addType(wrappedType, source);
      });
      return true;
    }
    else if (type instanceof JSApplyCallType) {
      // An evaluable-only base is substituted first so JSTypeUtils.getReturnType sees a concrete
      // callable; the work is counted by accumulateComplexity.
      getComplexityTracker().accumulateComplexity(() -> {
        JSType wrappedType = ((JSApplyCallType)type).getBaseType();
        JSType substituteType = wrappedType instanceof JSEvaluableOnlyType ? wrappedType.substitute() : wrappedType;

        addReturnType(substituteType, ((JSApplyCallType)type), source);
      });
      return true;
    }
    else if (type instanceof JSReferenceType) {
      // A reference type needs its source element, which also keys the guard below; without one
      // the final check decides.
      PsiElement sourceElement = ((JSReferenceType)type).getSource().getSourceElement();
      if (sourceElement != null) {
        Collection<PsiElement> resultElements = ((JSReferenceType)type).getDeclarations();

        // Several declarations make the result ambiguous, so the source is marked unknown; above
        // JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP nothing more is evaluated.
        if(resultElements.size() > 1) {
          myTypeProcessor.setUnknownElement(sourceElement);
          if (resultElements.size() > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
            return true;
          }
        }

        boolean addedFromResolveResult = false;
        for (PsiElement resolveResult : resultElements) {
          boolean addedFromCurrentElement = false;
          // Each named declaration or import/export specifier is evaluated under the TYPEOF_TYPE
          // guard keyed on the reference's source; specifiers are first resolved to the elements
          // they import or export.
          if (resolveResult instanceof JSNamedElement || resolveResult instanceof ES6ImportExportSpecifier) {
            addedFromCurrentElement = evaluateWithComplexityCheck(sourceElement, JSEvaluateContext.JSEvaluationPlace.TYPEOF_TYPE, element -> {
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
          // When that evaluation added nothing or was refused by the guard, an element that
          // provides a namespace contributes the namespace instead.
          if (!addedFromCurrentElement && resolveResult instanceof JSElementBase) {
            JSNamespace namespace = JSNamedTypeFactory.buildProvidedNamespace((JSElementBase)resolveResult, false);
            if (namespace != null) {
              addedFromCurrentElement = true;
              addNamespace(namespace, sourceElement);
            }
          }
          addedFromResolveResult |= addedFromCurrentElement;
        }
        // If no declaration contributed, the referenced name itself becomes a static namespace so
        // member lookups still have a base. Example: an unresolved reference type naming Foo
        // yields the namespace Foo.
        if (!addedFromResolveResult) {
          JSQualifiedNameImpl qname = JSQualifiedNameImpl.create(((JSReferenceType)type).getReferencedName(), null);
          JSNamespace namespace = JSNamedTypeFactory.createNamespace(qname, JSContext.STATIC, sourceElement, false, true, false);
          addNamespace(namespace, sourceElement);
        }
        return true;
      }
    }
    else if (type instanceof JSQualifiedReferenceType) {
      // For `Q.name`, the type of Q is evaluated with a property element for name on the stack, so
      // the property is looked up on whatever Q turns out to be.
      JSQualifiedReferenceType refType = (JSQualifiedReferenceType)type;
      myContext.processWithJSElementToApply(new JSApplyPropertyElement(refType.getReferenceName()), () -> {
        addType(refType.getQualifierType(), source);
      });
      return true;
    }
    else if (type instanceof JSReturnedExpressionType) {
      // The associated expression is evaluated in place; there is no early return, so the final
      // instanceof check decides whether the type counts as handled.
      final JSExpression expression = (((JSReturnedExpressionType)type).findAssociatedExpression());
      if (expression != null) {
        doEvaluateTypes(expression, JSEvaluateContext.JSEvaluationPlace.TYPEOF_TYPE);
      }
    }
    else if (type instanceof JSUnionOrIntersectionType) {
      JSUnionOrIntersectionType union = (JSUnionOrIntersectionType)type;
      // A union is split only when a member, with decorations removed, is evaluable-only; each
      // member then goes through doAddType, skipping addType's guard step. Unions of ordinary
      // types fall through and are processed whole.
      if (union.getTypes().stream().map(JSTypeUtils::unwrapDecorations).anyMatch(JSEvaluableOnlyType.class::isInstance)) {
        for (JSType t : union.getTypes()) {
          doAddType(t, source);
        }
        return true;
      }
    }

    // Any other evaluable-only type is consumed here without output; ordinary types return false.
    return type instanceof JSEvaluableOnlyType;
  }

  private void addReturnType(@NotNull JSType type, @NotNull JSApplyCallType callable, @Nullable PsiElement source) {
    // Nothing is added when the type has no return type for this call.
    JSType returnType = JSTypeUtils.getReturnType(type, callable);
    if (returnType != null) {
      addType(returnType, source);
    }
  }

  protected void addNamespace(@NotNull final JSNamespace namespace, @Nullable PsiElement source) {
    applyContextAndProcessNamespace(namespace, myContext, source, myTypeProcessor);
  }

  static void applyContextAndProcessNamespace(@NotNull JSNamespace namespace,
                                              @NotNull JSEvaluateContext context,
                                              @Nullable PsiElement source,
                                              @NotNull JSTypeProcessor processor) {
    // Folds the leading instance, static and property elements of the apply stack into the
    // namespace before processing it, then restores the stack.
    List<JSApplyContextElement> elementsToApply =
      context.isJSElementsToApplyEmpty() ? ContainerUtil.emptyList() : new SmartList<>();
    // Pops from the top: instance and static elements switch the namespace's context, a property
    // element appends its name. Example: namespace a with property elements b and then c on top
    // becomes a.b, then a.b.c. The first other element, such as a call, stops the loop.
    while (!context.isJSElementsToApplyEmpty()) {
      final JSApplyContextElement peek = context.peekJSElementToApply();
      if (peek instanceof JSApplyInstanceContextElement) {
        namespace = JSNamedTypeFactory.copyWithJSContext(namespace, JSContext.INSTANCE);
      }
      else if (peek instanceof JSApplyStaticContextElement) {
        namespace = JSNamedTypeFactory.copyWithJSContext(namespace, JSContext.STATIC);
      }
      else if (peek instanceof JSApplyPropertyElement) {
        final String name = ((JSApplyPropertyElement)peek).getName();
        source = null; // source is no more valid for this namespace
        namespace = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create(name, namespace.getQualifiedName()),
                                                       JSContext.STATIC, null, namespace.isSourceStrict());
      }
      else {
        break;
      }
      //noinspection DataFlowIssue
      elementsToApply.add(context.popJSElementToApply());
    }
    // Only a fully consumed stack is reported; if a call or other element remains, the namespace
    // cannot represent it and nothing is processed.
    if (context.isJSElementsToApplyEmpty()) {
      processor.processNamespace(namespace, context, source);
    }
    // push back the elements
    for (int i = elementsToApply.size() - 1; i >= 0; --i) {
      context.pushJSElementToApply(elementsToApply.get(i));
    }
  }

  protected void evaluateTypes(@Nullable JSExpression rawqualifier, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // A null expression adds nothing.
    if (rawqualifier == null) return;
    // Resolve processors evaluate directly under the guard, so a recursive request for the same
    // expression is stopped; others use evaluateCachedTypes, which may reuse the per-element
    // cache.
    if (myTypeProcessor instanceof ResolveProcessor) {
      processItem(rawqualifier, place, expression -> doEvaluateTypes(rawqualifier, place));
    } else {
      evaluateCachedTypes(rawqualifier);
    }
  }

  private void doEvaluateTypes(JSExpression rawqualifier, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // A type given in an inline comment on the expression overrides every other rule, but only
    // where AST access is allowed in the current file.
    if (rawqualifier != null && isAstAccessAllowed(rawqualifier)) {
      final JSType typecast = evaluateTypeFromInlineComment(rawqualifier);
      if (typecast != null) {
        addType(typecast, null);
        return;
      }
    }

    // Definition expressions, such as assignment targets, are typed by the expression they wrap.
    if (rawqualifier instanceof JSDefinitionExpression) {
      rawqualifier = ((JSDefinitionExpression)rawqualifier).getExpression();
    }

    if (rawqualifier instanceof JSReferenceExpression refExpr) {
      // A bare undefined keyword is typed directly instead of being resolved as a name.
      if (refExpr.getQualifier() == null && rawqualifier.getNode().findChildByType(JSTokenTypes.UNDEFINED_KEYWORD) != null) {
        addType(new JSUndefinedType(JSTypeSourceFactory.createTypeSource(rawqualifier, true)), rawqualifier);
        return;
      }

      processRefExpr(refExpr);
    }
    else if (rawqualifier instanceof JSNewExpression) {
      evaluateNewExpressionTypes((JSNewExpression)rawqualifier, place);
    }
    else if (rawqualifier instanceof JSCallExpression) {
      evaluateCallExpressionTypes((JSCallExpression)rawqualifier, place);
    }
    else if (rawqualifier instanceof JSPrefixExpression) {
      // Prefix operators: `!` and `delete` give boolean; arithmetic and bitwise signs give a
      // literal type for signed literals such as `-1`, and otherwise number or bigint outside
      // ActionScript; `typeof` gives the set of possible typeof strings; `await` unwraps the
      // operand. Any other sign marks the expression unknown.
      JSPrefixExpression prefixExpression = (JSPrefixExpression)rawqualifier;
      final IElementType sign = prefixExpression.getOperationSign();

      String evaluatedType = null;
      JSType evaluatedJsType = null;
      if (JSTokenTypes.EXCL == sign || JSTokenTypes.DELETE_KEYWORD == sign) {
        evaluatedType = "boolean";
      }
      else if (JSTokenTypes.PLUS == sign ||
               JSTokenTypes.PLUSPLUS == sign ||
               JSTokenTypes.TILDE == sign ||
               JSTokenTypes.MINUSMINUS == sign ||
               JSTokenTypes.MINUS == sign) {
        if (JSSymbolUtil.isLiteralOrLiteralWithSign(prefixExpression)) {
          addTypeFromLiteralExpression(prefixExpression);
          return;
        }
        // Outside ActionScript `+x`, `-x`, `~x`, `++x` and `--x` are number, or bigint when the
        // operand is bigint.
        if (!DialectDetector.isActionScript(rawqualifier)) {
          addNumericOperatorType(prefixExpression.getExpression(), prefixExpression);
          return;
        }
        // ActionScript keeps the operand's type by name, so `-i` with i typed int stays int; an
        // untyped operand leaves the expression unknown.
        final JSType type = getExpressionTypeInContext(prefixExpression.getExpression());
        if (type != null) evaluatedType = type.getTypeText();
      }
      else if (JSTokenTypes.TYPEOF_KEYWORD == sign) {
        if (!DialectDetector.isActionScript(rawqualifier)) {
          // A union of string literal types, one per value in JSCommonTypeNames.TYPEOF_VALUES,
          // each with a strict source.
          final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
          evaluatedJsType = new JSCompositeTypeImpl(typeSource, ContainerUtil.map(
            JSCommonTypeNames.TYPEOF_VALUES,
            it -> JSStringLiteralTypeImpl.createType(it, typeSource)
          ));
        }
        else {
          evaluatedType = "string";
        }
      }
      else if (JSTokenTypes.AWAIT_KEYWORD == sign) {
        // The pushed unwrap element makes the operand's promise type resolve to its contents. It
        // is popped once the operand is evaluated, and no type is added for the await expression itself.
        myContext.processWithJSElementToApply(JSUnwrapPromiseTypeElement.INSTANCE, () -> {
          if (prefixExpression.getExpression() != null) {
            evaluateCachedTypes(prefixExpression.getExpression());
          }
        });
        return;
      }

      // A composite type takes precedence over a type name; with neither, the expression is marked
      // unknown.
      if (evaluatedJsType != null) {
        addType(evaluatedJsType, rawqualifier);
      } else if (evaluatedType != null) {
        JSTypeSource source = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
        final JSType type = JSNamedTypeFactory.createType(evaluatedType, source, JSContext.INSTANCE);
        addType(type, rawqualifier);
      }
      else {
        myTypeProcessor.setUnknownElement(rawqualifier);
      }
    }
    else if (rawqualifier instanceof JSPostfixExpression) {
      JSPostfixExpression postfixExpression = (JSPostfixExpression)rawqualifier;
      IElementType sign = postfixExpression.getOperationSign();
      // Only `++` and `--` are handled; any other postfix sign adds nothing and does not mark the
      // expression unknown. ActionScript keeps the operand's type, other dialects use number or
      // bigint.
      if (JSTokenTypes.PLUSPLUS == sign || JSTokenTypes.MINUSMINUS == sign) {
        if (DialectDetector.isActionScript(rawqualifier)) {
          simpleEvalType(rawqualifier, postfixExpression.getExpression());
        }
        else {
          addNumericOperatorType(postfixExpression.getExpression(), rawqualifier);
        }
      }
    }
    else if (rawqualifier instanceof JSBinaryExpression) {
      JSBinaryExpression binaryExpression = (JSBinaryExpression)rawqualifier;
      IElementType sign = binaryExpression.getOperationSign();
      JSExpression rOperand = binaryExpression.getROperand();
      JSExpression lOperand = binaryExpression.getLOperand();
      // An incomplete binary expression adds nothing and is not marked unknown.
      if (lOperand == null || rOperand == null) {
        // invalid syntax
      }
      else if (sign == JSTokenTypes.AS_KEYWORD) {
        // `x as T` takes its type from the right operand.
        resolveAsBinaryOperationExpression(rawqualifier, rOperand);
      }
      else if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(sign) ||
               JSTokenTypes.EQUALITY_OPERATIONS.contains(sign) ||
               sign == JSTokenTypes.IS_KEYWORD) {
        // Comparisons, equality and `is` give a non-strict boolean whatever the operand types.
        addType(new JSBooleanType(true, JSTypeSourceFactory.createTypeSource(rawqualifier, false), JSTypeContext.INSTANCE), null);
      }
      else if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(sign) ||
               JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign) ||
               sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.OR || sign == JSTokenTypes.AND ||
               sign == JSTokenTypes.XOR || sign == JSTokenTypes.OROR || sign == JSTokenTypes.QUEST_QUEST ||
               sign == JSTokenTypes.MULTMULT) {
        // `/` is numeric in every dialect; `|`, `&`, `^`, `-`, `**` and the other multiplicative
        // signs are numeric outside ActionScript, with bigint when the left operand is bigint.
        // Example: `a - b` with a bigint gives bigint.
        if (sign == JSTokenTypes.DIV ||
            (sign == JSTokenTypes.OR || sign == JSTokenTypes.AND || sign == JSTokenTypes.XOR || sign == JSTokenTypes.MINUS ||
             sign == JSTokenTypes.MULTMULT || JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign)) &&
            !DialectDetector.isActionScript(rawqualifier)) {
          addNumericOperatorType(lOperand, rawqualifier);
        }
        else {
          // The remaining operators need both operand types, evaluated in this evaluator's
          // contextual mode.
          final JSType lProcType = JSTypeUtils.getValuableType(getExpressionTypeInContext(lOperand));
          final JSType rProcType = JSTypeUtils.getValuableType(getExpressionTypeInContext(rOperand));

          // `||`, `&&` and `??` add both operand types as alternatives; `+`, and in ActionScript
          // the other arithmetic and bitwise signs, go through evaluatePlusType.
          if (sign == JSTokenTypes.OROR || sign == JSTokenTypes.ANDAND || sign == JSTokenTypes.QUEST_QUEST) {
            evaluateAndOrOrType(rawqualifier, sign, lProcType, rProcType);
          }
          else {
            evaluatePlusType(binaryExpression, lProcType, rProcType);
          }
        }
      }
      else if (JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS.contains(sign)) {
        JSTypeEvaluationResult result = null;

        // ActionScript types an assignment by its target and falls back to the value; other
        // dialects use only the assigned value. Each element of that result is replayed with its
        // own context and source.
        if (DialectDetector.isActionScript(rawqualifier)) {
          result = getTypeEvaluationResultInContext(lOperand);
        }
        if (result == null) {
          result = getTypeEvaluationResultInContext(rOperand);
        }

        if (result != null) {
          for (JSTypeEvaluationResult.JSTypeEvaluationResultElement element : result.getResults()) {
            addTypeEvaluationResultElement(element);
          }
        }
        else {
          myTypeProcessor.setUnknownElement(rawqualifier);
        }
      }
      else if (JSTokenTypes.SHIFT_OPERATIONS.contains(sign)) {
        // Shifts take the left operand's type; an untyped left operand marks the expression
        // unknown.
        simpleEvalType(rawqualifier, lOperand);
      }
    }
    else if (rawqualifier instanceof JSLiteralExpression) {
      addTypeFromLiteralExpression(rawqualifier);
    }
    else if (rawqualifier instanceof JSArrayLiteralExpression) {
      JSType type;
      JSArrayLiteralExpression literal = (JSArrayLiteralExpression)rawqualifier;
      // A non-empty literal becomes an array of the elements' common type; an empty one is any[]
      // in TypeScript and the named type Array elsewhere.
      if (!literal.isEmpty()) {
        type = getArrayTypeFromExpressions(literal, literal.getExpressionStream());
      } else {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
        if (DialectDetector.isTypeScript(rawqualifier)) {
          type = new JSArrayTypeImpl(JSAnyType.get(rawqualifier, true), typeSource);
        } else {
          type = JSNamedTypeFactory.createType("Array", typeSource, JSContext.INSTANCE);
        }
      }

      addType(type, rawqualifier);
    }
    else if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
      addType(getIndexedPropertyAccessType((JSIndexedPropertyAccessExpression)rawqualifier), rawqualifier);
    }
    else if (rawqualifier instanceof JSObjectLiteralExpression) {
      // Property value types are evaluated only when the literal's AST may be read in the current
      // file; otherwise members carry no types.
      addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)rawqualifier, isAstAccessAllowed(rawqualifier));
    }
    else if (rawqualifier instanceof JSParenthesizedExpression) {
      evaluateTypes(((JSParenthesizedExpression)rawqualifier).getInnerExpression(), place);
    }
    else if (rawqualifier instanceof JSThisExpression) {
      final JSThisExpression thisExpression = (JSThisExpression)rawqualifier;
      processThisQualifierExpression(thisExpression);
    }
    else if (rawqualifier instanceof JSSuperExpression) {
      // `super` is typed by the first superclass of the class around the expression.
      final JSClass jsClass = JSResolveUtil.getClassOfContext(rawqualifier);
      processSuperQualifierExpression((JSSuperExpression)rawqualifier, jsClass);
    }
    else if (rawqualifier instanceof JSFunctionExpression) {
      processFunction((JSFunctionExpression)rawqualifier);
    }
    else if (rawqualifier instanceof JSConditionalExpression) {
      JSConditionalExpression conditionalExpression = (JSConditionalExpression)rawqualifier;
      JSExpression thenPart = conditionalExpression.getThen();
      JSExpression elsePart = conditionalExpression.getElse();

      // Each present branch contributes its type, or any when unknown; only when both branches are
      // missing is nothing added. The two types are merged by getBestChoiceType.
      JSType thenType = getConditionalPartTypeOrAny(conditionalExpression, thenPart);
      JSType elseType = getConditionalPartTypeOrAny(conditionalExpression, elsePart);
      if (thenType != null || elseType != null) {
        JSType common = TypeScriptTypeRelations.getBestChoiceType(thenType, elseType, conditionalExpression);
        addType(common, conditionalExpression);
      }
    }
    else if (rawqualifier instanceof JSEmptyExpression) {
      addType(new JSUndefinedType(JSTypeSourceFactory.createTypeSource(rawqualifier, false)), rawqualifier);
    }
    else if (!evaluateDialectSpecificTypes(rawqualifier)) {
      if (rawqualifier != null) myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  protected JSType evaluateTypeFromInlineComment(@NotNull JSExpression rawqualifier) {
    // Overridable source of inline-comment casts, read first by doEvaluateTypes.
    return JSDocumentationUtils.findTypeFromInlineComment(rawqualifier);
  }

  private void addNumericOperatorType(JSExpression expressionToGetType, JSExpression evaluatedExpression) {
    // Only whether the operand is bigint matters; every other operand type, including an unknown
    // one, yields number. Example: `x++` with x a bigint gives bigint, with x untyped gives
    // number.
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(evaluatedExpression, true);
    final JSType expressionType = getExpressionTypeInContext(expressionToGetType);

    if (expressionType instanceof JSBigIntType) {
      addType(new JSBigIntType(true, typeSource, JSTypeContext.INSTANCE), evaluatedExpression);
    } else {
      addType(new JSNumberType(true, typeSource, JSTypeContext.INSTANCE), evaluatedExpression);
    }
  }

  protected void evaluatePlusType(@NotNull JSBinaryExpression binaryExpression, @Nullable JSType lProcType, @Nullable JSType rProcType) {
    JSType evaluatedType = null;
    // The result source is strict only in TypeScript. Cases are tried in order: a string on either
    // side gives string (`"a" + 1`), two int or uint sides give int, any mix of number, int and
    // uint gives number, two bigints give bigint. Anything else, such as bigint plus number or an
    // unknown side, marks the expression unknown.
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(binaryExpression, DialectDetector.isTypeScript(binaryExpression));

    if (lProcType instanceof JSStringType || rProcType instanceof JSStringType) {
      evaluatedType = new JSStringType(true, typeSource, JSTypeContext.INSTANCE);
    }
    else if (((lProcType instanceof JSIntType) || (lProcType instanceof JSUintType)) &&
             ((rProcType instanceof JSIntType) || (rProcType instanceof JSUintType))) {
      evaluatedType = new JSIntType(true, typeSource, JSTypeContext.INSTANCE);
    }
    else if (((lProcType instanceof JSNumberType) || (lProcType instanceof JSIntType) || (lProcType instanceof JSUintType)) &&
             ((rProcType instanceof JSNumberType) || (rProcType instanceof JSIntType) || (rProcType instanceof JSUintType))) {
      evaluatedType = new JSNumberType(true, typeSource, JSTypeContext.INSTANCE);
    }
    else if (lProcType instanceof JSBigIntType && rProcType instanceof JSBigIntType) {
      evaluatedType = new JSBigIntType(true, typeSource, JSTypeContext.INSTANCE);
    }

    if (evaluatedType != null) {
      addType(evaluatedType, binaryExpression);
    }
    else {
      myTypeProcessor.setUnknownElement(binaryExpression);
    }
  }

  protected void evaluateAndOrOrType(@NotNull JSExpression rawqualifier,
                                     @NotNull IElementType sign,
                                     @Nullable JSType lProcType,
                                     @Nullable JSType rProcType) {
    // Both operands are added as alternatives without narrowing, so `a || b` reports the types of
    // a and of b; the sign is not used here. Only when both are unknown is the expression marked
    // unknown.
    if (lProcType != null) {
      addType(lProcType, rawqualifier);
    }
    if (rProcType != null) {
      addType(rProcType, rawqualifier);
    }
    if (lProcType == null && rProcType == null) myTypeProcessor.setUnknownElement(rawqualifier);
  }

  protected JSType getIndexedPropertyAccessType(@NotNull JSIndexedPropertyAccessExpression rawqualifier) {
    // Adds every component type of the qualifier and returns one only when there is exactly one.
    return addComponentTypeFromArrayExpression(rawqualifier, rawqualifier.getQualifier());
  }

  protected void addTypeFromImportCall(@NotNull ES6ImportCall importCall) {
    // Each JS file the import call resolves to is processed as a module, without the
    // default-export fallback used for require.
    for (PsiElement module : importCall.resolveReferencedElements()) {
      if (module instanceof JSFile) {
        addTypeFromModuleFile((JSFile)module, false);
      }
    }
  }

  private void processThisQualifierExpression(@NotNull JSThisExpression rawqualifier) {
    // A function with an explicit this parameter ignores the enclosing class, and `this` is typed
    // through its execution scope instead.
    JSClass jsClass = JSResolveUtil.ownerHasExplicitThisParameter(rawqualifier)
      ? null
      : JSResolveUtil.getClassOfContext(rawqualifier);

    if (jsClass != null) {
      // Inside a class, `this` is the class's static side in static contexts and an instance
      // otherwise.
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

    // Classes without a qualified name add nothing.
    if (name != null) {
      JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
      addType(createTypeForThisExpression(staticOrInstance, jsClass, typeSource), jsClass);
    }
  }

  @NotNull
  protected JSType createTypeForThisExpression(@NotNull JSContext staticOrInstance, @NotNull JSClass jsClass,
                                               @NotNull JSTypeSource typeSource) {
    // The class's namespace, strict when the type source is, switched to static or instance
    // context.
    return JSNamedTypeFactory.copyWithJSContext(getNamespaceFromQualifiedNamedElement(jsClass, typeSource.isStrict()), staticOrInstance);
  }

  protected void processThisQualifierInExecutionScope(@NotNull JSThisExpression thisQualifier, PsiElement thisScope) {
    // Sources are tried in order: a context type that documentation gives the scope, then
    // JSContextResolver, then, for a function expression passed as an argument, the this-type of
    // the function type expected there. Only when all give nothing is `this` marked unknown.
    JSType type = JSDocumentationUtils.findContextType(thisScope);

    if (type != null) {
      addType(type, null);
    } else {
      JSType thisType = JSContextResolver.resolveContext(thisQualifier);

      if (thisType != null) {
        addType(thisType, thisQualifier);
      } else if (thisScope instanceof JSFunctionExpression && thisScope.getParent() instanceof JSArgumentList) {
        // The expected function type is looked up with the contextual kind matching this
        // evaluator's mode.
        JSType funcType = JSDialectSpecificHandlersFactory.findExpectedType((JSFunctionExpression)thisScope, getContextualExpectedTypeKind());
        funcType = JSTypeUtils.getValuableType(funcType);

        if (funcType instanceof JSFunctionTypeImpl) {
          thisType = ((JSFunctionTypeImpl)funcType).getThisType();
          if (thisType != null) {
            addType(thisType, thisQualifier);
          }
        }
      }

      if (thisType == null) {
        this.myTypeProcessor.setUnknownElement(thisQualifier);
      }
    }
  }

  private void resolveAsBinaryOperationExpression(final JSExpression rawqualifier, final JSExpression rOperand) {
    // `x as C` where C is a variable whose type is the named type Class cannot tell the class
    // statically, so the result is any; otherwise a non-strict type is built from the right
    // operand's source text, such as Foo for `x as Foo`.
    boolean isClassCast = false;
    if (rOperand instanceof JSReferenceExpression) {
      final PsiElement resolve = ((JSReferenceExpression)rOperand).resolve();

      if (resolve instanceof JSVariable) {
        final JSType type = ((JSVariable)resolve).getJSType();
        if (type instanceof JSNamedType && "Class".equals(type.getTypeText(JSType.TypeTextFormat.SIMPLE))) {
          isClassCast = true;
        }
      }
    }

    if (isClassCast) {
      addType(JSAnyType.get(rawqualifier, false), rawqualifier);
    } else {
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(rOperand, false);
      addType(JSTypeUtils.createType(rOperand.getText(), source), null);
    }
  }

  protected void processSuperQualifierExpression(final JSSuperExpression rawqualifier, @Nullable final JSClass jsClass) {
    if (jsClass != null) {
      // Only the first superclass is used, with UNKNOWN context; a class without superclasses, or
      // a superclass without a qualified name, adds nothing.
      JSClass[] classes = jsClass.getSuperClasses();

      if (classes.length > 0) {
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
    // Null for a missing branch and any for a present branch whose type is unknown, so an untyped
    // branch still widens the conditional's result.
    JSType partType = null;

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
    // Keeps nested lookups in one mode: RESOLVE_OVERLOADS when this evaluator was created for
    // contextual overload evaluation, DEFAULT otherwise.
    return JSResolveUtil.getElementJSType(toEvaluate, isContextualOverloadEvaluation() ? JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS : JSEvaluateContext.JSEvaluationPlace.DEFAULT);
  }

  @Nullable
  protected JSTypeEvaluationResult getTypeEvaluationResultInContext(@Nullable JSExpression toEvaluate) {
    // Same mode choice as getExpressionTypeInContext, but returns the full result with each
    // element's source and context.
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

    // Element types are wrapped in providers so getCommonType evaluates them lazily, only as far
    // as it needs.
    List<JSTypeUtils.TypeProvider> providers =
      expressions.map(el -> (JSTypeUtils.TypeProvider)() -> getExpressionTypeForArrayLiteral(rawQualifier, el, holder, null)).collect(Collectors.toList());

    JSType commonType = JSTypeUtils.getCommonType(providers, rawQualifier, true);
    // The array type has a strict source even when the element types are guessed.
    return new JSArrayTypeImpl(commonType, JSTypeSourceFactory.createTypeSource(rawQualifier, true));
  }

  @Nullable
  protected JSType getExpressionTypeForArrayLiteral(@Nullable JSExpression rawqualifier,
                                                    @Nullable JSExpression expression,
                                                    @Nullable DialectOptionHolder holder,
                                                    @Nullable AtomicInteger typesToEvaluateLimit)
  {
    // Spread elements contribute their component type, literals their constant type, and a null
    // element the null type.
    JSType exprType = expression instanceof JSSpreadExpression
                      ? getArrayElementTypeFromSpread((JSSpreadExpression)expression)
                      : expression != null ? getTypeFromConstant(expression) : createNullType(rawqualifier);
    // Full evaluation is the fallback for elements without a constant type; a null limit means no
    // limit, otherwise each fallback uses one unit. Example: a limit of 2 lets the first two such
    // elements be evaluated and leaves the third untyped.
    if (exprType == null && (typesToEvaluateLimit == null || typesToEvaluateLimit.decrementAndGet() >= 0)) {
      exprType = getExpressionTypeInContext(expression);
    }
    // The result passes through widening, so literal element types are widened before they are
    // combined.
    return widenExpressionTypeByContextualType(expression, holder != null && holder.isTypeScript, exprType);
  }

  @Nullable
  private JSType getArrayElementTypeFromSpread(@NotNull JSSpreadExpression expression) {
    JSType type = getExpressionTypeInContext(expression.getExpression());
    // Nothing when the spread operand's type is unknown; otherwise whatever that type yields as
    // indexable component.
    return type == null ? null : JSTypeUtils.getIndexableComponentType(type);
  }

  @Nullable
  protected JSType widenExpressionTypeByContextualType(JSExpression expression, boolean isTypeScript, JSType exprType) {
    // Ignores the expression and dialect arguments, which are there for overriding evaluators.
    return JSTypeUtils.expandEnumLiteralIfNeeded(JSTypeUtils.widenLiteralTypes(exprType));
  }

  @NotNull
  protected JSType createNullType(@Nullable JSExpression rawqualifier) {
    return JSNamedTypeFactory.createType("null", JSTypeSourceFactory.createTypeSource(rawqualifier, true), JSContext.INSTANCE);
  }

  protected void addTypeFromLocalName(PsiNamedElement resolveResult) {
    final String name = resolveResult.getName();

    // Only named plain JavaScript elements get a namespace; it is static, local and keyed by the
    // simple name alone.
    if (name != null && DialectDetector.isJavaScript(resolveResult)) {
      final JSNamespace ns = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create(name, null), JSContext.STATIC, resolveResult, false, true, true);
      addNamespace(ns, resolveResult);
    }
  }

  /**
   * @param  rawqualifier the expression to be resolved
   * @return true if adding of something to {@link #myTypeProcessor} happened
   */
  protected boolean evaluateDialectSpecificTypes(JSExpression rawqualifier) {
    // Declines every expression here; overriding evaluators return true once they have added
    // something.
    return false;
  }

  protected void evaluateNewExpressionTypes(final JSNewExpression newExpression, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    JSExpression methodExpression = newExpression.getMethodExpression();
    // The instance element makes the callee yield the constructed instance rather than the
    // constructor.
    myContext.processWithJSElementToApply(new JSApplyInstanceContextElement(newExpression), () -> evaluateTypes(methodExpression, place));
  }

  protected void evaluateCallExpressionTypes(@NotNull JSCallExpression callExpression, @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // Without AST access the call is typed from stubs: the stub method expression is evaluated
    // with a new or call element on top, and none of the name-based cases below apply.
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

      // `X.create(arg)` in JavaScript may be typed by its argument; when processCreateMethodCall
      // declines, evaluation continues as an ordinary call.
      if ("create".equals(referencedName) && dialect != null && dialect.isJavaScript()) {
        boolean processed = processCreateMethodCall(callExpression, invoked);
        if (processed) return;
      }
      else if (!isTypeScript && ("apply".equals(referencedName) || "call".equals(referencedName))) {
        // Outside TypeScript, `f.apply(...)` and `f.call(...)` on the library functions are typed
        // as a call of f itself.
        methodExpression = processApplyOrCallMethodCall(methodExpression, invoked);
      }
      else if (!isTypeScript && ("reduce".equals(referencedName) || "reduceRight".equals(referencedName))) {
        // Outside TypeScript, the first element of an array literal qualifier of reduce or
        // reduceRight replaces the method expression, so the call element is applied to that
        // element.
        methodExpression = processReduceMethodCall(methodExpression, invoked);
      }
      else {
        // Require calls that resolve to modules end evaluation here; calls recognised by
        // isGoogRequireCall are typed from the required module and end it too.
        if (processRequireMethodCall(callExpression, invoked, isTypeScript)) {
          return;
        }
        if (JSGclReferenceContributor.isGoogRequireCall(methodExpression)) {
          addTypeFromGclRequireCall(callExpression);
          return;
        }
      }
    }
    // The call element built from the call makes the callee's evaluation yield its return type for
    // this call.
    JSApplyContextElement elementToApply = JSApplyContextUtil.fromCallExpression(callExpression);

    final JSExpression finalMethodExpression = methodExpression;
    myContext.processWithJSElementToApply(elementToApply, () ->
      evaluateTypes(finalMethodExpression, place));
  }

  private void addTypeFromGclRequireCall(@NotNull JSCallExpression callExpression) {
    // TypeScript files treat the result as guessed; the old flag is restored at the end.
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
        // Only implicit elements with the user string "gcl" inside a JS file count as the module;
        // for those the file's exports are added, plus the single exports element when exactly one
        // exists.
        if (element instanceof JSImplicitElement && "gcl".equals(((JSImplicitElement)element).getUserString())) {
          PsiFile file = element.getContainingFile();
          if (file instanceof JSFile) {
            resolvedToModule = true;
            addTypeFromExternalModuleReferenceResolveResult(file);
            Collection<JSPsiElementBase> exportsList = JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("exports", file);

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

      // An unresolved module still yields an explicit static namespace named by the reference's
      // qualified name.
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

    // Too many candidates: the call is marked unknown and false is returned, so the caller still
    // evaluates it as an ordinary call.
    if (modules.size() > MAX_MODULES_TO_EVALUATE) {
      Logger.getInstance(JSTypeEvaluator.class).warn("Too many resolved modules (" + modules.size() + ") for " + callExpression.getText());
      myTypeProcessor.setUnknownElement(callExpression);

      return false;
    } else if (!modules.isEmpty()) {
      // Inside an AMD module every module goes through addTypeFromAmdModule, with the call's first
      // argument taken as the module reference.
      if (JSAmdPsiUtil.isWithinAmdModule(callExpression)) {
        JSLiteralExpression amdModuleReference = (JSLiteralExpression)callExpression.getArguments()[0];
        boolean result = false;
        for (PsiElement module : modules) {
          result |= addTypeFromAmdModule(amdModuleReference, module);
        }

        return result;
      }

      // The invoked reference becomes the processed expression while modules are added, which
      // addTypeFromExternalModuleReferenceResolveResult uses to pick the file for its ES6 checks;
      // the previous value is restored in finally.
      JSReferenceExpression previousProcessedExpression = myContext.getProcessedExpression();
      try {
        boolean oldIsTypeGuessed = myContext.isTypeGuessed();
        // TypeScript marks types from require as guessed for the duration of the loop.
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
      // True whenever modules were found, even if none added a type, so the caller stops.
      return true;
    }

    return false;
  }

  private static JSExpression processReduceMethodCall(final JSExpression methodExpression, final JSReferenceExpression invoked) {
    // Only an array literal qualifier with at least one element is replaced; anything else keeps
    // the method expression.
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
    // The qualifier replaces the method expression only when apply or call resolves into a
    // predefined ECMAScript library file, checked under the CALL_FUNCTION guard on the qualifier;
    // if the guard refuses, the method expression is kept.
    if (qualifier != null) {
      Ref<Boolean> referencesLib = Ref.create(false);
      processItem(qualifier, JSEvaluateContext.JSEvaluationPlace.CALL_FUNCTION, ref -> {
        ResolveResult[] results = invoked.multiResolve(false);
        for (ResolveResult result:results) {
          final PsiElement element = result.getElement();
          if (element != null) {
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

  private boolean processCreateMethodCall(@NotNull final JSCallExpression callExpression, @NotNull JSReferenceExpression invoked) {
    // A null @NotNull argument throws through $$$reportNull$$$0; the same checks open several
    // methods below.
    if (callExpression == null) {
      $$$reportNull$$$0(71);
    }
    if (invoked == null) {
      $$$reportNull$$$0(72);
    }
    final Ref<Boolean> processed = Ref.create(false);
    processItem(invoked, JSEvaluateContext.JSEvaluationPlace.REFERENCE_EXPRESSION, ref -> {
      boolean parsedReturnType = false;
      PsiElement resolve = ref.resolve();
      if (resolve != null) {
        // A resolved function with a strict return type leaves the call to ordinary evaluation.
        JSFunctionItem functionItem = JSPsiImplUtils.calculatePossibleFunction(resolve, ref, true);
        if (functionItem != null) {
          JSType type = functionItem.getReturnType();
          if (JSTypeUtils.isStrictType(type)) parsedReturnType = true;
        }
      }

      JSExpression[] arguments = callExpression.getArguments();
      JSExpression firstArgument = arguments.length > 0 ? arguments[0] : null;

      // Otherwise a quoted string or a reference as first argument names the created type.
      // Example: `X.create("my.Type")` adds the named type my.Type, and `X.create(my.Type)` builds
      // the same name from the reference.
      if (!parsedReturnType && ((firstArgument instanceof JSLiteralExpression &&
                                 ((JSLiteralExpression)firstArgument).isQuotedLiteral()) ||
                                 firstArgument instanceof JSReferenceExpression)) {
        final String typeString =
          firstArgument instanceof JSReferenceExpression ?
          JSQualifiedNameImpl.toString(JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)firstArgument)) :
          ((JSLiteralExpression)firstArgument).getStringValue();
        if (typeString != null) {
          final JSType type = JSNamedTypeFactory.createType(
            typeString,
            JSTypeSourceFactory.createTypeSource(firstArgument, false),
            JSTypeContext.UNKNOWN
          );
          addType(type, firstArgument);
        }
        // The call counts as handled even when no type string could be taken from the argument.
        processed.set(true);
      }
    });

    // Also false when the guard on the invoked reference refused to run the body.
    return Boolean.TRUE.equals(processed.get());
  }

  private void addModuleFromRequire(@NotNull PsiElement argument) {
    if (argument == null) {
      $$$reportNull$$$0(73);
    }
    // Guarded at EXTERNAL_MODULE and flagged as coming from require, which enables the
    // default-export fallback for ES6 modules.
    processWithEvaluationGuard(argument, JSEvaluateContext.JSEvaluationPlace.EXTERNAL_MODULE,
                               el -> addTypeFromExternalModuleReferenceResolveResult(el, true));
  }

  protected final void addTypeFromExternalModuleReferenceResolveResult(@Nullable PsiElement psiElement) {
    // A null element is ignored; otherwise fromRequire is false.
    if (psiElement == null) {
      return;
    }
    addTypeFromExternalModuleReferenceResolveResult(psiElement, false);
  }

  protected void addTypeFromExternalModuleReferenceResolveResult(@NotNull PsiElement resolve, boolean fromRequire) {
    if (resolve == null) {
      $$$reportNull$$$0(74);
    }
    if (resolve instanceof JSFile) {
      JSReferenceExpression place = myContext.getProcessedExpression();
      final PsiFile placeFile = place != null ? place.getContainingFile() : null;
      // isEs6Module is true when the processed reference's file is a JS file without ES6 syntax.
      // Together with an ES6 target module and either a JavaScript place or a require call, it
      // lets the module's default export stand in when the module exports nothing else.
      final boolean isEs6Module = placeFile instanceof JSFile && !((JSFile)placeFile).hasES6Syntax();

      final JSFile jsFile = (JSFile)resolve;
      addTypeFromModuleFile(jsFile, isEs6Module && (DialectDetector.isJavaScript(place) || fromRequire) && jsFile.hasES6Syntax());
      return;
    }
    else if (resolve instanceof JsonFile) {
      // JSON files go through the apply stack, so a property element on top selects a member;
      // stylesheets go straight to the processor without applying the stack.
      applyContextAndProcessResolvedElement(resolve);
      return;
    }
    else if (resolve instanceof StylesheetFile) {
      myTypeProcessor.processResolvedElement(resolve, myContext);
      return;
    }

    // Any other element, such as a resolved declaration, is treated as an ordinary resolve result.
    addTypeFromResolveResult(resolve);
  }

  private void addTypeFromModuleFile(@NotNull JSFile jsFile, boolean processDefaultExportForLegacyCompatibility) {
    if (jsFile == null) {
      $$$reportNull$$$0(75);
    }
    // The file itself is processed first, then every exported element under the EXPORTED_ELEMENT
    // guard.
    applyContextAndProcessResolvedElement(jsFile);

    Collection<PsiElement> exportedElements = Collections.unmodifiableCollection(JSResolveUtil.getExportedElements(jsFile));
    // The default export is used only when the file exports nothing else and the caller asked for
    // the fallback; an export default assignment is resolved to the element it refers to, and if
    // that fails nothing is used.
    if (exportedElements.isEmpty() && processDefaultExportForLegacyCompatibility) {
      JSElement defaultExport = ES6PsiUtil.findDefaultExport(jsFile);
      if (defaultExport instanceof ES6ExportDefaultAssignment) {
        PsiElement resolvedExportAssignment = resolveExportAssignmentLocally((JSExportAssignment)defaultExport);
        if (resolvedExportAssignment != null) {
          exportedElements = Collections.singleton(resolvedExportAssignment);
        }
      }
      else if (defaultExport != null) {
        exportedElements = Collections.singleton(defaultExport);
      }
    }

    for (PsiElement exportedItem : exportedElements) {
      processWithEvaluationGuard(exportedItem, JSEvaluateContext.JSEvaluationPlace.EXPORTED_ELEMENT, this::addTypeFromResolveResult);
    }
  }

  @Nullable private static PsiElement resolveExportAssignmentLocally(JSExportAssignment defaultExport) {
    // A named reference is resolved within the file; when it does not resolve, null is returned
    // without trying the stub element. Without a reference the stub's exported element is used.
    String reference = defaultExport.getInitializerReference();
    if (reference != null) {
      final PsiElement localResolve = JSStubBasedPsiTreeUtil.resolveLocally(reference, defaultExport);
      if (localResolve != null) return localResolve;
    }
    else {
      JSElement element = defaultExport.getStubSafeElement();
      if (element != null) return element;
    }
    return null;
  }

  private static void addDefaultExportNamespaces(
    @NotNull PsiElement element,
    @NotNull JSEvaluateContext context,
    @NotNull JSTypeProcessor processor
  ) {
    if (element == null) {
      $$$reportNull$$$0(76);
    }
    if (context == null) {
      $$$reportNull$$$0(77);
    }
    if (processor == null) {
      $$$reportNull$$$0(78);
    }
    // Adds two explicit static namespaces for the expression's file, module.exports and exports,
    // each passed through the apply stack.
    final PsiFile file = element.getContainingFile();
    final JSNamespace moduleExports = JSNamedTypeFactory.createNamespace(
      JSQualifiedNameImpl.fromComponents("module", "exports"),
      JSContext.STATIC,
      file, true, true, true
    );
    applyContextAndProcessNamespace(moduleExports, context, element, processor);

    final JSNamespace exports = JSNamedTypeFactory.createNamespace(
      JSQualifiedNameImpl.create("exports", null),
      JSContext.STATIC,
      file, true, true, true
    );
    applyContextAndProcessNamespace(exports, context, element, processor);
  }

  @NotNull
  protected JSEvaluateContext getEvaluationContext() {
    final JSEvaluateContext myContext = this.myContext;
    if (myContext == null) {
      $$$reportNull$$$0(79);
    }
    return myContext;
  }

  protected boolean processFunction(@NotNull JSFunction function) {
    if (function == null) {
      $$$reportNull$$$0(80);
    }
    // Without AST access the function is typed from stubs, and the method reports success even
    // when nothing was added.
    if (!isAstAccessAllowed(function, true)) {
      JSApplyContextElement peek = getEvaluationContext().peekJSElementToApply();
      // In a call, the inherited return type is added with the call element removed, so that
      // element is consumed by this function and not applied again to the result.
      if (peek instanceof JSApplyCallElement) {
        JSType type = JSFunctionImpl.evaluateReturnTypeFromHierarchy(function);
        if (type != null) {
          getEvaluationContext().processWithoutTopJSElementToApply((Runnable)() -> addType(type, function, true));
        }
      }
      else if (peek instanceof JSApplyInstanceContextElement) {
        // With `new`, the type from getTypeFromConstructorName is added, again with the instance
        // element removed.
        JSType type = getTypeFromConstructorName(function);
        if (type != null) {
          getEvaluationContext().processWithoutTopJSElementToApply((Runnable)() -> addType(type, function, true));
        }
      }
      else {
        // Outside calls, both the function type and a local namespace for its name are added.
        addType(TypeScriptTypeParser.buildFunctionType(function), function);
        addTypeFromLocalName(function);
      }
      return true;
    }

    // Here we are in the case of ast is available for the function
    JSApplyContextElement elementToApply = myContext.peekJSElementToApply();
    // With AST access, a call or instance element on top means the function is being invoked.
    final boolean inCall = (elementToApply instanceof JSApplyCallElement) ||
                           (elementToApply instanceof JSApplyInstanceContextElement);

    boolean hasSomeType;
    // Accessors are typed by their value: a getter by its return type in context, a setter by its
    // parameter type.
    if (function.isGetProperty()) {
      final JSType returnType = JSFunctionImpl.getReturnTypeInContext(function, myContext.getProcessedExpression(), getContextualExpectedTypeKind());
      if (returnType != null) addType(returnType, null);
      hasSomeType = returnType != null;
    } else if (function.isSetProperty()) {
      final JSType parameterType = JSResolveUtil.getTypeFromSetAccessor(function);
      if (parameterType != null) addType(parameterType, null);
      hasSomeType = parameterType != null;
    } else if (!inCall) {
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(function,false);

      // Not invoked: TypeScript builds the function type from the signature.
      if (source.getLanguage() == JSTypeSource.SourceLanguage.TS) {
        addType(TypeScriptTypeParser.buildFunctionType(function), function);
      } else {
        JSExpression returned;
        // JavaScript functions in the current file with a single returned expression get a
        // function type whose return type is that expression's type; the tree is loaded even where
        // AST access is otherwise restricted.
        if (isFromCurrentFile(function) &&
            (returned = JSStubBasedPsiTreeUtil.forceAllowTreeLoading(function.getContainingFile(), () -> JSPsiImplUtils.getReturnedExpressionIfSingle(function))) != null)
        {
          // need to parse type of returned expression
          final List<JSParameterTypeDecorator> parameterTypes = new SmartList<>();
          for(JSParameterListElement parameter:function.getParameters()) {
            parameterTypes.add(parameter.getTypeDecorator());
          }

          JSTypeSource explicitlyDeclaredSource = JSTypeSourceFactory.createTypeSource(function,true);
          JSFunctionTypeImpl type = new JSFunctionTypeImpl(explicitlyDeclaredSource, parameterTypes, getExpressionTypeInContext(returned));

          addType(type, function);
        } else {
          JSType functionType;
          // Otherwise JavaScript uses the function's qualified name as a static named type, or a
          // generic function type when it has none; other dialects use the generic function type.
          if (source.getLanguage() == JSTypeSource.SourceLanguage.JS) {
            final String name = function.getQualifiedName();
            functionType = name != null
                        ? JSNamedTypeFactory.createType(name, source, JSContext.STATIC)
                        : JSNamedTypeFactory.createFunctionType(source, JSTypeContext.INSTANCE, false);
          } else {
            functionType = JSNamedTypeFactory.createFunctionType(source, JSTypeContext.INSTANCE, false);
          }
          addType(functionType, function);
        }
      }
      // A function that is not invoked counts as typed.
      hasSomeType = true;
    } else {
      // Invoked: the call or instance element is removed and the result comes from
      // addCallResultType.
      hasSomeType = myContext.processWithoutTopJSElementToApply(
        (Processor<JSApplyContextElement>)contextElement ->
          addCallResultType(
            function,
            contextElement
          )
      );
    }

    return hasSomeType;
  }

  /**
   * In a call ("f()" or "new F()"), with the call's element taken off the apply stack: the function's return type in
   * that context, or for "new" the instance type it constructs; false when there is none.
   */
  private boolean addCallResultType(@NotNull JSFunction function, @NotNull JSApplyContextElement contextElement) {
    final JSType type = contextElement instanceof JSApplyInstanceContextElement
                        ? getTypeFromConstructorName(function)
                        : JSFunctionImpl.getReturnTypeInContext(function, myContext.getProcessedExpression(), getContextualExpectedTypeKind());
    if (type == null) return false;
    // skipGuard is set, so guard narrowing is not reapplied to this type.
    addType(type, function, true);
    return true;
  }

  @Nullable
  private static JSType getTypeFromConstructorName(@NotNull JSFunction function) {
    if (function == null) {
      $$$reportNull$$$0(81);
    }
    final JSClass parentClass;

    // A constructor in a class with a qualified name gives the class's instance type; a
    // constructor with no containing class falls to the else branch, while one whose class has no
    // qualified name gives null.
    if (function.isConstructor() && (parentClass = JSUtils.getMemberContainingClass(function)) != null) {
      String qName = parentClass.getQualifiedName();
      if (qName != null) {
        return JSNamedTypeFactory.createType(qName, JSTypeSourceFactory.createTypeSource(parentClass,false), JSContext.INSTANCE);
      }
    } else {
      // An anonymous function expression under export default is typed by the explicit name
      // "default", quotes included.
      if (function instanceof JSFunctionExpression && function.getName() == null && function.getContext() instanceof ES6ExportDefaultAssignment) {
        return JSNamedTypeFactory.createExplicitlyDeclaredType("\"default\"", function);
      }

      // Otherwise a strict instance namespace named by the function's qualified or simple name;
      // null when it has neither.
      String name = getElementQName(function);
      if (name != null) {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(function, true);
        return JSNamedTypeFactory.createNamespace(
          JSQualifiedNameImpl.fromQualifiedName(name), typeSource, JSTypeContext.INSTANCE,
          true, false
        );
      }
    }
    return null;
  }

  private void processRefExpr(@NotNull JSReferenceExpression expression) {
    if (expression == null) {
      $$$reportNull$$$0(82);
    }
    final String referenceName = expression.getReferenceName();
    // Outside TypeScript, `X.prototype` is typed as an instance of X by evaluating X with an
    // instance element on top.
    if ("prototype".equals(referenceName) && (!DialectDetector.isTypeScript(expression))) {
      JSExpression exprQualifier = expression.getQualifier();
      if (exprQualifier instanceof JSReferenceExpression) {
        myContext.processWithJSElementToApply(JSApplyInstanceContextElement.INSTANCE, () -> processRefExpr((JSReferenceExpression)exprQualifier));
        return;
      }
    }
    // In JavaScript, `x.constructor` is typed as the static side of the type of x.
    if ("constructor".equals(referenceName) && DialectDetector.isJavaScript(expression)) {
      JSExpression qualifier = expression.getQualifier();
      if (qualifier != null) {
        myContext.processWithJSElementToApply(
          JSApplyStaticContextElement.INSTANCE,
          () -> evaluateTypes(qualifier, JSEvaluateContext.JSEvaluationPlace.DEFAULT));
        return;
      }
    }
    // An explicit export reference in JavaScript yields the module.exports and exports namespaces
    // instead of being resolved.
    if (JSSymbolUtil.isExplicitExportReference(expression) && DialectDetector.isJavaScript(expression)) {
      addDefaultExportNamespaces(expression, myContext, myTypeProcessor);
      return;
    }

    // processExpression runs the lookup with this reference as the processed expression; the
    // lambda reports whether any resolve result added a type.
    boolean hasSomeType = myContext.processExpression(expression, () -> {
      boolean typeAdded = false;
      ResolveResult[] resolveResults = getResolveResultsFromQualifier(expression);
      // Large result sets are skipped by shouldSkipProcessing; a non-strict resolve marks
      // everything added for this reference as guessed.
      if (resolveResults.length > 0 && !shouldSkipProcessing(resolveResults)) {
        myContext.setTypeIsGuessed(myContext.isTypeGuessed() || !JSResolveUtil.isResolveStrict(expression, resolveResults));
        for (ResolveResult r : resolveResults) {
          typeAdded |= addTypeFromResolveResult(referenceName, r);
        }
      }
      return typeAdded;
    });

    // Outside ActionScript, the name-based cases in addAdditionalTypes can add types, starting
    // from the reference that begins the call chain.
    if (!DialectDetector.isActionScript(expression)) {
      JSReferenceExpression localQualifier = JSUtils.findRefExprThatStartCallChaining(expression);
      hasSomeType |= addAdditionalTypes(localQualifier, expression);
    }

    // With nothing found, under an instance element a type is made from the reference text, so
    // `new Foo()` with Foo unresolved still yields a type; otherwise the reference is unknown.
    if (!hasSomeType) {
      JSType typeFromReferenceExpression = JSSymbolUtil.createTypeFromReferenceExpression(expression, JSTypeContext.STATIC);
      if (typeFromReferenceExpression != null && myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement) {
        addType(typeFromReferenceExpression, expression);
      }
      else {
        myTypeProcessor.setUnknownElement(expression);
      }
    }
  }

  protected boolean addTypeFromResolveResult(String referenceName, ResolveResult resolveResult) {
    PsiElement element = resolveResult.getElement();
    if (element == null) {
      return false;
    }
    // A namespace for the local import name is added before the imported element's own types.
    addLocalNamespaceFromImport(referenceName, resolveResult);

    return addTypeFromResolveResult(element);
  }

  protected void addLocalNamespaceFromImport(String referenceName, ResolveResult r) {
    if (r instanceof JSResolveResult) {
      ES6ImportExportDeclarationPart anImport = ((JSResolveResult)r).getES6Import();
      // Only an import specifier whose declared name equals the reference's name produces the
      // namespace. Example: `import {a} from "m"` followed by a use of a adds a static local
      // namespace a with the specifier as source.
      if (anImport instanceof ES6ImportExportSpecifier &&
          Objects.equals(referenceName, ((ES6ImportExportSpecifier)anImport).getDeclaredName())
        ) {
        JSNamespace nsFromImport = JSNamedTypeFactory.createNamespace(
          JSQualifiedNameImpl.create(referenceName, null), JSContext.STATIC, anImport,
          true, true, true
        );
        addNamespace(nsFromImport, anImport);
      }
    }
  }

  @NotNull
  protected ResolveResult[] getResolveResultsFromQualifier(@NotNull JSReferenceExpression qualifier) {
    if (qualifier == null) {
      $$$reportNull$$$0(83);
    }
    // Incomplete resolves are not requested.
    ResolveResult[] results = qualifier.multiResolve(false);
    if (results == null) {
      $$$reportNull$$$0(84);
    }
    return results;
  }

  private static boolean shouldSkipProcessing(@NotNull ResolveResult[] resolveResults) {
    if (resolveResults == null) {
      $$$reportNull$$$0(85);
    }
    // too many candidates are only evaluated when they come from TypeScript declaration merging
    if (resolveResults.length < MAX_RESOLVE_RESULT_COUNT_TO_EVALUATE) return false;
    // Example: 19 results are evaluated; 20 are skipped unless they come from declaration merging.
    return !JSResolveUtil.isTypeScriptDeclarationMerging(resolveResults);
  }

  protected final boolean addTypeFromResolveResult(@NotNull PsiElement resolveResult) {
    if (resolveResult == null) {
      $$$reportNull$$$0(86);
    }
    // The source recorded on the context is the element as given, before a proxy is unwrapped.
    myContext.setSource(resolveResult);
    if (resolveResult instanceof TypeScriptProxyImplicitElementWithBackingItem) {
      resolveResult = ((TypeScriptProxyImplicitElementWithBackingItem)resolveResult).getBackingElement();
    }
    // Each framework handler is asked through both overloads, joined with the non-short-circuit
    // `|` so both run; the first handler that claims the element ends the method with true.
    for(FrameworkIndexingHandler handler: FrameworkIndexingHandler.getIndexingHandlers()) {
      if (handler.addTypeFromResolveResult(this, myContext, resolveResult) |
          handler.addTypeFromResolveResult(this, resolveResult, false)) {
        return true;
      }
    }

    // A doc comment alias adds an explicit static namespace for the aliased name, besides the
    // element's own types.
    JSDocComment docComment = JSStubBasedPsiTreeUtil.findOwnDocComment(resolveResult);
    if (docComment != null) {
      String alias = docComment.getAlias();
      if (alias != null) {
        addType(
          JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedName(alias), JSContext.STATIC, docComment, true),
          docComment
        );
      }
    }

    // Field variables report a type in every case; other elements report what
    // addTypeFromElementResolveResult found.
    if (resolveResult instanceof JSFieldVariable) {
      addTypeFromVariableResolveResult((JSFieldVariable)resolveResult);
      return true;
    }
    else {
      return addTypeFromElementResolveResult(resolveResult);
    }
  }

  protected void addTypeFromVariableResolveResult(@NotNull JSFieldVariable jsVariable) {
    JSReferenceExpression expression = myContext.getProcessedExpression();

    // The flag and the apply stack size are saved so both are restored at the end; the
    // destructuring lookups below may push elements.
    boolean wasGuessed = myContext.isTypeGuessed();

    final int jsElementsToApplySize = myContext.getJSElementsToApply().size();
    JSType variableType = jsVariable.getJSType();

    // Destructuring container should not be treated as a type
    boolean isDestructuringType = variableType instanceof JSDestructuringTypeImpl;
    // From here on the variable is typed from its owner or initializer; isDestructuringType also
    // suppresses the namespace added at the end.
    if (isDestructuringType) {
      variableType = null;
    }

    // An untyped parameter in the current file is typed from an AMD module it receives, which ends
    // the method early, or else from the contextual parameter type.
    if (variableType == null && jsVariable instanceof JSParameter && isAstAccessAllowed(jsVariable)) {
      JSParameter parameter = (JSParameter)jsVariable;

      if (addTypeFromAmdModuleReference(parameter)) {
        return;
      }

      variableType = JSContextTypeEvaluator.getParameterType(parameter, myContext, getContextualExpectedTypeKind());
    }

    if (jsVariable instanceof JSParameter) {
      JSParameter parameter = (JSParameter)jsVariable;

      // A rest parameter's type becomes an array of that type, with the type's source or a new
      // one; a type that is already a rest type becomes its iterable type instead.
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

    // Enum types may be replaced by modifyTypeForEnumType before expansion.
    if (variableType instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)variableType).resolveType();
      if (resolvedType.isEnum()) {
        variableType = modifyTypeForEnumType((JSResolvableType)variableType, jsVariable);
      }
    }

    expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(variableType);

    // A static import type with exactly one declaration is typed as that module, ending the method
    // early.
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

    // useVariableType accepts any non-null type here.
    boolean useVaribleType = useVariableType(variableType);
    // A code-based JavaScript type of a variable in the current file, other than a require call
    // type, is set aside, and the variable is re-evaluated from its initializer in the current
    // context.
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
        // The rightmost initializer decides: a function expression there is processed as a
        // function.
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

        // TypeScript prefers an enclosing destructuring owner with an explicit type annotation; it
        // is searched with a separate context, and the apply elements gathered there are pushed
        // onto myContext so they apply to the annotated type. They are popped again at the end.
        if (isTypeScript) {
          // accepts only owners with an explicit type declaration
          Condition<JSInitializerOwner> searchTypeDeclaration =
            owner -> owner instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner)owner).getTypeElement() != null;

          JSEvaluateContext context = new JSEvaluateContext(myContext.targetFile);
          JSInitializerOwner parent = JSDestructuringUtil.findDestructuringParent(jsVariable, context, searchTypeDeclaration);
          if (searchTypeDeclaration.value(parent)) {
            initializerOwner = parent;
            for(JSApplyContextElement element : StreamEx.of(context.getJSElementsToApply().descendingIterator())) {
              myContext.pushJSElementToApply(element);
            }
          }
        }

        // Otherwise the nearest destructuring parent with its own initializer is used, searched
        // with myContext itself.
        if (initializerOwner == null) {
          final Condition<JSInitializerOwner> condition = owner -> owner.hasOwnInitializer();
          initializerOwner = JSDestructuringUtil.findDestructuringParent(jsVariable, myContext, condition);
        }

        JSInitializerOwner finalInitializerOwner = initializerOwner;
        JSExpression initializer = initializerOwner != null
                                   ? JSStubBasedPsiTreeUtil.forceAllowTreeLoading(initializerOwner.getContainingFile(),
                                                                                  () -> finalInitializerOwner.getInitializer())
                                   : null;

        // An annotated TypeScript owner supplies its declared type, counted as guessed except for
        // destructuring variables.
        if (isTypeScript &&
            initializerOwner instanceof JSTypeDeclarationOwner &&
            ((JSTypeDeclarationOwner)initializerOwner).getTypeElement() != null) {
          myContext.setTypeIsGuessed(!isDestructuringType);
          addType(((JSTypeDeclarationOwner)initializerOwner).getJSType(), initializerOwner);
        } else if (initializer != null) {
          // Outside TypeScript, a non-const variable that is reassigned locally is only guessed
          // from its initializer.
          if (jsVariable instanceof JSVariable) {
            if (!isTypeScript &&
                !jsVariable.isConst() &&
                JSTreeUtil.hasLocalReassignments((TreeElement)jsVariable.getNode(), ((JSVariable)jsVariable).hasBlockScope())
            ) {
              myContext.setTypeIsGuessed(true);
            }
          }

          addTypeFromInitializer(initializer);
        } else if (variableType == null && jsVariable instanceof JSVariable && JSPsiImplUtils.isForStatementDeclaration((JSVariable)jsVariable)) {
          // A for-in or for-of variable without an initializer is typed by its loop.
          PsiElement forOf = JSResolveUtil.findParent(jsVariable);
          variableType = addLoopVariable(expression, jsVariable, (JSForInStatement)forOf);
        } else if (expression != null && variableType == null) {
          // With nothing else, the guard may still produce a type from the context alone; its
          // strictness sets the guessed flag. If it produces nothing, the variable is unknown.
          variableType = myHelper.getGuardedTypeByEvaluateContext(null, myContext, EXPLICIT_TYPE_MARKER_ELEMENT);
          if (variableType != null) {
            myContext.setTypeIsGuessed(!JSTypeUtils.isStrictType(variableType));
            doAddType(variableType, EXPLICIT_TYPE_MARKER_ELEMENT);
          } else {
            myTypeProcessor.setUnknownElement(jsVariable);
          }
        }
      }
      else {
        // Without AST access, the stub initializer is evaluated with AST access forbidden
        // throughout.
        JSExpression initializer = jsVariable.getInitializerOrStub();
        if (initializer != null) {
          getEvaluationContext().withAstAccessForbidden(() -> evaluateCachedTypes(initializer));
        }
      }
    }

    // A namespace for the variable is added unless it is a destructuring variable, or its declared
    // type was used and is strict.
    if (!isDestructuringType && (!useVaribleType || !JSTypeUtils.isStrictType(variableType))) {
      JSNamespace namespace = getNamespaceFromQualifiedNamedElement(jsVariable, false);
      addNamespace(namespace, jsVariable);
    }

    // Pops the apply elements pushed during this method and then restores the guessed flag, so
    // callers see the context unchanged.
    restoreEvaluationContextApplyingElementsSize(jsElementsToApplySize);

    myContext.setTypeIsGuessed(wasGuessed);
  }

  private void restoreEvaluationContextApplyingElementsSize(int sizeBefore) {
    while (myContext.getJSElementsToApply().size() > sizeBefore) {
      myContext.popJSElementToApply();
    }
  }

  protected JSType modifyTypeForEnumType(@NotNull JSResolvableType type, @NotNull JSFieldVariable jsVariable) {
    // Overridable; the enum type is returned unchanged here.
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

  private void addTypeFromInitializer(@Nullable JSExpression initializer) {
    if (initializer == null) return;

    // Any pending apply element means the variable's value is being called, constructed or
    // accessed.
    boolean inCall = !myContext.isJSElementsToApplyEmpty();

    // TypeScript initializers are typed by the cached contextual type and marked with the explicit
    // marker.
    if (DialectDetector.isTypeScript(initializer)) {
      final JSType contextType = getExpressionTypeInContext(initializer);
      if (contextType != null) {
        addType(contextType, EXPLICIT_TYPE_MARKER_ELEMENT);
      }
      return;
    }
    else if (!inCall && JSSymbolUtil.isNullLiteral(initializer)) {
      // Outside such contexts, a null literal gives a non-strict any instead of the null type.
      addType(JSAnyType.get(initializer, false), initializer);
    }
    // empty object literals in JavaScript are not evaluated
    else if (!DialectDetector.isJavaScript(initializer) ||
             !(initializer instanceof JSObjectLiteralExpression) ||
             !(((JSObjectLiteralExpression)initializer)).isEmpty()) {

      // Everything else is evaluated, except an empty object literal in JavaScript, which adds
      // nothing.
      evaluateCachedTypes(initializer);
    }
  }

  private void evaluateDestructuringContainer(@NotNull JSDestructuringContainer destructuringContainer) {
    // The owner is the nearest destructuring parent that has an annotation or an initializer, or
    // is a parameter; each of the three checks below can add types from the same owner.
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
      // The initializer counts as guessed unless the owner's declared type is itself a
      // destructuring type.
      if (!(owner instanceof JSTypeDeclarationOwner) || !(((JSTypeDeclarationOwner)owner).getJSType() instanceof JSDestructuringTypeImpl)) {
        myContext.setTypeIsGuessed(true);
      }
      JSExpression initializer =
        JSStubBasedPsiTreeUtil.forceAllowTreeLoading(owner.getContainingFile(), () -> owner.getInitializer());
      addTypeFromInitializer(initializer);
      myContext.setTypeIsGuessed(wasGuessed);
    }
    if (owner instanceof JSParameterListElement) {
      // A parameter that getImportCallIfContinuationParameter links to an import call is typed
      // from the imported modules; other parameters by their expected type.
      ES6ImportCall importCall = ES6PsiUtil.getImportCallIfContinuationParameter((JSParameterListElement)owner);
      if (importCall != null) addTypeFromImportCall(importCall);
      else addType(
        JSContextTypeEvaluator.getParameterType((JSParameterListElement)owner, myContext, JSExpectedTypeKind.EXPECTED),
        owner
      );
    }
  }

  protected JSType substituteThisType(JSType type, JSFieldVariable jsVariable) {
    // Overridable; the type is returned unchanged here.
    return type;
  }

  protected boolean addTypeFromAmdModuleReference(@NotNull JSParameter parameter) {
    boolean result = false;

    // Needs AST access; otherwise nothing is added.
    if (!myContext.isAstAccessAllowed()) return result;

    // Only a parameter initialized by a require argument literal is considered; its references are
    // narrowed to the most preferred modules.
    JSLiteralExpression amdModuleReference = JSSymbolUtil.getParameterInitializationIfRequireArgument(parameter);

    if (amdModuleReference != null) {
      PsiReference[] references = amdModuleReference.getReferences();

      Collection<PsiElement> modules = JSFileReferencesUtil.getMostPriorityModules(parameter, references);

      for(PsiElement resolve: modules) {
        result |= addTypeFromAmdModule(amdModuleReference, resolve);
      }
    }
    return result;
  }

  private boolean addTypeFromAmdModule(@NotNull JSLiteralExpression amdModuleReference, @NotNull PsiElement resolve) {
    boolean result = false;
    JSFunctionExpression moduleInitializer = null;

    if (resolve instanceof JSFile) {
      // A file with a default AMD module uses that module's function; a file without one is
      // processed as an external module.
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
      // A function expression counts as the module itself and also yields a static type named by
      // the unified module name.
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
      // The module function is evaluated as if called, giving its return value, and an exports
      // namespace local to it is added as well.
      myContext.processWithJSElementToApply(
        JSApplyCallElement.fromContextStubSafe(moduleInitializer), () -> addTypeFromResolveResult(finalModuleInitializer)
      );
      JSNamespace exportsNamespace = JSNamedTypeFactory.createNamespace(
        JSQualifiedNameImpl.create("exports", null),
        JSContext.STATIC, moduleInitializer, true, false, true
      );
      addType(exportsNamespace, moduleInitializer);
    }
    // True for files and function expressions, false for any other element.
    return result;
  }

  protected boolean useVariableType(JSType type) {
    // Overridable; any non-null type is used here.
    return type != null;
  }

  public boolean isFromCurrentFile(@NotNull PsiElement element) {
    // Falls back to the target file when no reference is being processed.
    PsiElement context = myContext.getProcessedExpression();
    if (context == null) context = myContext.targetFile;
    // Original files are compared, so an in-memory copy of a file matches the file it was made
    // from.
    return context != null &&
           context.getContainingFile().getOriginalFile().isEquivalentTo(element.getContainingFile().getOriginalFile());
  }
  private void evaluateCachedTypes(@NotNull JSExpression expression) {
    // Without AST access, a stub-backed expression is typed from its stub.
    if (!isAstAccessAllowed(expression)) {
      if (expression instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)expression).getStub() != null) {
        doEvaluateTypesStubSafely(expression);
        return;
      }
    }


    // The cache is computed with an empty apply stack, so it is read only when this evaluator's
    // stack is empty too; each cached element is then replayed with its own context.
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

    // Otherwise the expression is evaluated afresh under the guard, at DEFAULT.
    processItem(expression, JSEvaluateContext.JSEvaluationPlace.DEFAULT, el -> doEvaluateTypes(el, JSEvaluateContext.JSEvaluationPlace.DEFAULT));
  }

  private void doEvaluateTypesStubSafely(JSExpression expression) {
    // Only functions, calls, class expressions and object literals are typed from stubs; other
    // expressions add nothing.
    if (expression instanceof JSFunction) {
      processFunction((JSFunction)expression);
    } else if (expression instanceof JSCallExpression) {
      evaluateCallExpressionTypes((JSCallExpression)expression, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
    }
    else if (expression instanceof JSClassExpression) {
      addTypeFromClassExpression((JSClassExpression)expression);
    } else if (expression instanceof JSObjectLiteralExpression) {
      addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)expression, false);
    }
  }

  /**
   * Hook; adds nothing here.
   */
  public void addTypeFromClassExpression(JSClassExpression classExpression) {}


  protected boolean processInstanceContextForClass(@NotNull JSClass jsClass) {
    JSApplyContextElement peek = myContext.peekJSElementToApply();

    // Callers reach this only with an instance element on top.
    assert peek instanceof JSApplyInstanceContextElement;
    addTypeFromClassCandidate(jsClass);
    return true;
  }

  protected boolean addTypeFromElementResolveResult(@Nullable final PsiElement resolveResult) {
    boolean hasSomeType = false;

    // Order matters: merged TypeScript elements are checked before other implicit elements, and a
    // class with an instance element on top before the plain class case.
    if (resolveResult instanceof TypeScriptMergedTypeImplicitElement) {
      addTypeFromMergedElementResolveResult((TypeScriptMergedTypeImplicitElement)resolveResult);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSImplicitElement) {
      final JSImplicitElement implicitElement = (JSImplicitElement)resolveResult;
      addTypeFromImplicitElementResolveResult(implicitElement);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSProperty) {
      hasSomeType = addTypeFromProperty((JSProperty)resolveResult);
    }
    else if (resolveResult instanceof JSClass && myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement) {
      hasSomeType = processInstanceContextForClass((JSClass)resolveResult);
    }
    else if (resolveResult instanceof JSClass) {
      addTypeFromClassCandidate((JSClass)resolveResult);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSFunction &&
             ((JSFunction)resolveResult).isConstructor() &&
             resolveResult.getContext() instanceof JSClass) {
      // A class constructor is typed as its class.
      addTypeFromClassCandidate((JSClass)resolveResult.getContext());
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSObjectLiteralExpression) {
      addTypeFromObjectLiteralExpression(((JSObjectLiteralExpression)resolveResult), false);
    }
    else if (resolveResult instanceof JSDefinitionExpression) {
      JSType parameterType = null;
      PsiElement resolveResultParent;
      // The variable of a for-in statement is typed by its loop; other definition expressions, or
      // a loop that gives no type, go to addTypeFromDefExpr.
      if ((resolveResultParent = resolveResult.getContext()) instanceof JSForInStatement &&
          resolveResult == ((JSForInStatement)resolveResultParent).getVariableExpression()) {
        parameterType = addLoopVariable(myContext.getProcessedExpression(), resolveResult, (JSForInStatement)resolveResultParent);
      }

      if (parameterType == null) {
        addTypeFromDefExpr((JSDefinitionExpression)resolveResult);
      }
      hasSomeType = true;
    }
    else if (addTypeFromDialectSpecificElements(resolveResult)) {
      // Dialect-specific elements are tried before the generic function and named element cases.
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSFunction) {
      if (processFunction((JSFunction)resolveResult)) {
        hasSomeType = true;
      }
    }
    else if (resolveResult instanceof JSNamedElement) {
      // Any other named element becomes a non-strict static type named by its qualified or simple
      // name, but does not count as typed.
      final String name = getElementQName((JSNamedElement)resolveResult);

      if (name != null) {
        final JSType jsType = JSNamedTypeFactory
          .createType(name, JSTypeSourceFactory.createTypeSource(resolveResult, false), JSContext.STATIC);
        addType(jsType, resolveResult);
      }
    }
    else if (resolveResult instanceof JSLiteralExpression) {
      // we try to infer "type of" for resolveResult here
      addTypeFromLiteralExpression(((JSExpression)resolveResult));
      hasSomeType = true;
    }
    else if (resolveResult instanceof JsonElement) {
      applyContextAndProcessResolvedElement(resolveResult);
      hasSomeType = true;
    }
    else if (resolveResult instanceof JSFile) {
      addTypeFromExternalModuleReferenceResolveResult(resolveResult);
      hasSomeType = true;
    }

    // Object literals also add their type without counting as typed.
    return hasSomeType;
  }

  private void addTypeFromImplicitElementResolveResult(@NotNull final JSImplicitElement resolveResult) {
    boolean typeAdded = false;

    // Local implicit elements carry their own type, reported with the element's parent as source.
    if (resolveResult instanceof JSLocalImplicitElementImpl) {
      PsiElement owner = resolveResult.getParent();
      final JSType jsType = ((JSTypeInfoOwner)resolveResult).getJSType();
      addType(jsType, owner);
      return;
    }
    final String typeString = resolveResult.getTypeString();

    // A type string is parsed into a strict type.
    if (typeString != null) {
      final JSType type = JSTypeUtils.createType(typeString, JSTypeSourceFactory.createTypeSource(resolveResult, true));
      addType(type, resolveResult);
      typeAdded = true;
    }

    // Without a type string, an element kind that provides a namespace becomes a static named
    // type; in every other case, including after a type string was used, a static namespace for
    // the element is added.
    if (!typeAdded && resolveResult.getType().providesNamespace()) {
      JSTypeSource typeSource =
        JSTypeSourceFactory.createTypeSource(resolveResult, resolveResult.isNamespaceExplicitlyDeclared());
      final JSType jsType =
        JSNamedTypeFactory.createType(resolveResult.getQualifiedName(), typeSource,
                                      JSContext.STATIC);
      addType(jsType, resolveResult);
    }
    else {
      JSNamespace namespace = JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromQualifiedNamedElement(resolveResult),
                                                                 JSContext.STATIC, resolveResult,
                                                                 resolveResult.isNamespaceExplicitlyDeclared());
      addNamespace(namespace, resolveResult);
    }
  }

  private void addTypeFromMergedElementResolveResult(TypeScriptMergedTypeImplicitElement resolveResult) {
    final PsiElement explicitElement = resolveResult.getExplicitElement();
    JSType jsType = resolveResult.getJSType();

    // A call, or an instance element that carries its new expression, makes generics of an
    // explicit function element evaluated against that expression.
    JSApplyContextElement elementToApply = myContext.peekJSElementToApply();
    boolean inCall = elementToApply instanceof JSApplyCallElement ||
                     elementToApply instanceof JSApplyInstanceContextElement &&
                     ((JSApplyInstanceContextElement)elementToApply).getNewExpression() != null;
    if (inCall && explicitElement instanceof JSFunction) {
      JSExpression methodExpression = elementToApply instanceof JSApplyCallElement
                                      ? ((JSApplyCallElement)elementToApply).getMethodExpression()
                                      : ((JSApplyInstanceContextElement)elementToApply).getNewExpression();

      jsType = myHelper.getGenericTypeEvaluator().evaluateGenerics(jsType, methodExpression, explicitElement);
    }

    // The source is the explicit element's parent, or null without one.
    final PsiElement source = explicitElement == null ? null : explicitElement.getParent();
    addType(jsType, source);
  }

  private boolean addTypeFromProperty(@NotNull final JSProperty property) {
    boolean typeAdded = false;
    boolean skipEvaluatingProps = false;

    // A declared type is added; a record type still lets the initializer be evaluated, any other
    // type stops there. Failing that, an initializer reference that resolves locally also stops
    // further evaluation.
    final JSType jsType = property.getJSType();

    if (jsType != null) {
      addType(jsType, property);
      typeAdded = true;
      skipEvaluatingProps = !(jsType instanceof JSRecordType);
    } else if (tryAddTypeFromInitializerReference(property)) {
      typeAdded = true;
      skipEvaluatingProps = true;
    }

    if (!skipEvaluatingProps) {
      final JSFunction functionInitializer = property.tryGetFunctionInitializer();
      final JSObjectLiteralExpression objectLiteralExpression = property.getObjectLiteralExpressionInitializer();
      // Provides a namespace: a function initializer that is not an accessor, or an object literal
      // initializer.
      final boolean providesNamespace = functionInitializer != null && !functionInitializer.isGetProperty() && 
                                        !functionInitializer.isSetProperty() || objectLiteralExpression != null;

      boolean isTypeScript = DialectDetector.isTypeScript(property);

      // Outside TypeScript, such properties add their provided namespace, marked as a class when
      // the doc comment says so explicitly.
      if (!isTypeScript && providesNamespace) {
        final JSDocComment docComment = JSStubBasedPsiTreeUtil.findDocComment(property);
        final JSNamespace type = JSNamedTypeFactory.buildProvidedNamespace(property, docComment != null && docComment.isClassExplicitly());
        if (type != null) {
          addType(type, property);
          typeAdded = true;
        }
      }

      if (functionInitializer == null && objectLiteralExpression == null) {
        final JSExpression value;
        // A plain value is evaluated only for properties in the current file.
        if (isFromCurrentFile(property) && (value = property.getValue()) != null) {
          evaluateCachedTypes(value);
        }
      }
      else if (functionInitializer != null) {
        // A function initializer adds to the result only when processFunction produced a type; an
        // object literal adds its type without changing the result.
        typeAdded |= processFunction(functionInitializer);
      }
      else {
        addTypeFromObjectLiteralExpression(objectLiteralExpression, false);
      }
    }

    return typeAdded;
  }

  @NotNull
  protected JSNamespace getNamespaceFromQualifiedNamedElement(@NotNull JSQualifiedNamedElement element, boolean isStrict) {
    // The namespace is local when the element has a lexical scope.
    final boolean isLocal = JSUseScopeProvider.getLexicalScope(element) != null;
    final JSQualifiedNameImpl qualifiedName = JSQualifiedNameImpl.fromQualifiedNamedElement(element);
    final JSNamespace namespace = JSNamedTypeFactory.createNamespace(
      qualifiedName, JSContext.STATIC,
      element, isStrict, true, isLocal);
    return namespace;
  }

  /**
   * Hook; adds nothing here.
   */
  protected void addTypeFromClassCandidate(@NotNull final JSClass resolveResult) {
  }

  @Nullable
  private JSType addLoopVariable(@Nullable final JSReferenceExpression expression,
                                 @NotNull PsiElement element,
                                 @Nullable JSForInStatement forInStatement) {
    // Without a loop statement there is no type.
    if (forInStatement == null){
      return null;
    }

    // For-each loops add every component type of the collection and return the first; other loops
    // iterate keys and get a JSForInStringType.
    if (forInStatement.isForEach()) {
      List<JSType> types = getComponentTypeFromArrayExpression(expression, forInStatement.getCollectionExpression());
      for (JSType type : types) {
        addType(type, expression);
      }
      return ContainerUtil.getFirstItem(types);
    } else {
      final JSType parameterType = new JSForInStringType(JSTypeSourceFactory.createTypeSource(element, true), JSTypeContext.INSTANCE);
      addType(parameterType, element);
      return parameterType;
    }
  }

  protected boolean addTypeFromDialectSpecificElements(final PsiElement resolveResult) {
    return false;
  }

  @Nullable
  public final JSType addComponentTypeFromArrayExpression(@Nullable JSExpression rawqualifier, @Nullable JSExpression collectionExpression) {
    // Returns the component only when there is exactly one, so several components give null after
    // all were added.
    final List<JSType> types = getComponentTypeFromArrayExpression(rawqualifier, collectionExpression);
    for (JSType type : types) {
      addType(type, rawqualifier);
    }
    return types.size() == 1 ? ContainerUtil.getFirstItem(types) : null;
  }

  @NotNull
  protected List<JSType> getComponentTypeFromArrayExpression(@Nullable JSExpression rawqualifier, @Nullable JSExpression collectionExpression) {
    // Empty when there is no collection or its type cannot be evaluated.
    if (collectionExpression == null) return ContainerUtil.emptyList();

    final JSTypeEvaluationResult typeResult = getTypeEvaluationResultInContext(collectionExpression);
    if (typeResult == null) return ContainerUtil.emptyList();

    final List<JSTypeEvaluationResult.JSTypeEvaluationResultElement> results = typeResult.getResults();
    JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(typeResult.getType());
    // Resolve processors first try to reach the exact element through the collection's sources.
    if (myTypeProcessor instanceof ResolveProcessor) {
      int index = -1;
      JSExpression indexExpression = null;
      if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
        indexExpression = ((JSIndexedPropertyAccessExpression)rawqualifier).getIndexExpression();
        // Only a numeric literal index from 0 to Integer.MAX_VALUE is used; any other index leaves
        // -1. Example: `a[3]` gives 3, `a[i]` gives -1.
        if (indexExpression instanceof JSLiteralExpression && ((JSLiteralExpression)indexExpression).isNumericLiteral()) {
          final Object value = ((JSLiteralExpression)indexExpression).getValue();
          assert value instanceof Double || value instanceof Long || value instanceof BigInteger : indexExpression.getText();
          if (value instanceof Long && (long)value >= 0 && (long)value <= Integer.MAX_VALUE) {
            index = Math.toIntExact((long)value);
          }
          else if (value instanceof BigInteger &&
                   ((BigInteger)value).compareTo(BigInteger.ZERO) >= 0 &&
                   ((BigInteger)value).compareTo(JSLiteralExpressionImpl.INT_MAX_VALUE_AS_BIGINT) <= 0) {
            index = ((BigInteger)value).intValueExact();
          }
        }
      }
      boolean processed = false;
      for (JSTypeEvaluationResult.JSTypeEvaluationResultElement resultElement : results) {
        PsiElement source = resultElement.getSource();
        if (source instanceof JsonFile) {
          JsonFile jsonFile = (JsonFile)source;
          // A JSON file source is replaced by its top-level value, loading its tree if needed.
          source = AstLoadingFilter.forceAllowTreeLoading(jsonFile, () -> jsonFile.getTopLevelValue());
        }
        if (source instanceof JSArrayLiteralExpression) {
          JSExpression[] expressions = ((JSArrayLiteralExpression)source).getExpressions();
          // With an index in range, the element at that position is typed; otherwise every object
          // literal element of the array is added.
          if (index >= 0 && index < expressions.length) {
            addTypeFromElementResolveResult(expressions[index]);
            processed = true;
          } else {
            for (JSExpression expr : expressions) {
              if (expr instanceof JSObjectLiteralExpression) {
                addTypeFromObjectLiteralExpression((JSObjectLiteralExpression)expr, false);
                processed = true;
              }
            }
          }
        }
        else if (source instanceof JsonArray) {
          List<JsonValue> values = ((JsonArray)source).getValueList();
          // JSON arrays need an index in range; JSON objects need a literal index whose value
          // names a property, as in `data["key"]`.
          if (index >= 0 && index < values.size()) {
            applyContextAndProcessResolvedElement(values.get(index));
            processed = true;
          }
        }
        else if (source instanceof JsonObject && indexExpression instanceof JSLiteralExpression) {
          final String propertyName = ((JSLiteralExpression)indexExpression).getValueAsPropertyName();
          if (propertyName != null) {
            final JsonProperty property = ((JsonObject)source).findProperty(propertyName);
            if (property != null) {
              applyContextAndProcessResolvedElement(property);
              processed = true;
            }
          }
        }
      }

      // If no source matched, a tuple type supplies the element type at a known index.
      if (!processed && type instanceof JSTupleType && ((JSTupleType)type).hasTypeByIndex(index)) {
        return Collections.singletonList(((JSTupleType)type).getTypeByIndex(index));
      }
    }

    // Otherwise the component comes from the collection's type, any when it has none.
    return getComponentTypeFromProcessor(rawqualifier, type);
  }

  @Nullable
  public final JSType addComponentTypeFromProcessor(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    final List<JSType> types = getComponentTypeFromProcessor(rawqualifier, type);
    for (JSType jsType : types) {
      // Components are added only when a type was given; with null, the single any is still
      // returned but not added.
      if (type != null) {
        addType(jsType, rawqualifier);
      }
    }
    return types.size() == 1 ? ContainerUtil.getFirstItem(types) : null;
  }

  @NotNull
  protected List<JSType> getComponentTypeFromProcessor(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    final List<JSType> result = getComponentTypeWithExpandingComposite(rawqualifier, type);

    // An empty result becomes one non-strict any.
    return result.isEmpty() ? ContainerUtil.newArrayList(JSAnyType.get(rawqualifier, false)) : result;
  }

  @NotNull
  protected final List<JSType> getComponentTypeWithExpandingComposite(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type == null) return ContainerUtil.emptyList();

    // Composites are split and each option's components are collected, any for an option without
    // one. Example: `string[] | number[]` yields string and number.
    if (type instanceof JSCompositeTypeImpl) {
      final ArrayList<JSType> result = ContainerUtil.newArrayList();
      for (JSType typeOption : ((JSCompositeTypeImpl)type).getTypes()) {
        result.addAll(getComponentTypeFromProcessor(rawqualifier, typeOption));
      }
      return result;
    }

    final JSTypeSource prevSource = type.getSource();

    type = JSTypeUtils.getIndexableComponentType(type);
    if (type == null) return ContainerUtil.emptyList();

    // The component stays strict only when both the collection type and the component are strict.
    type = JSTypeUtils.copyWithStrict(type, prevSource.isStrict() && type.isSourceStrict());

    return Collections.singletonList(type);
  }

  protected void addTypeFromLiteralExpression(@NotNull final JSExpression rawqualifier) {
    // Unknown when the expression is not a constant.
    final JSType type = getTypeFromConstant(rawqualifier);

    if (type != null) {
      addType(type, rawqualifier);
    }
    else {
      myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

    @Nullable
  public static JSType getTypeFromConstant(@NotNull JSExpression qualifier) {

    // Empty expressions are typed undefined.
    if (qualifier instanceof JSEmptyExpression) {
      return createConstantNamedType("undefined", qualifier);
    }

    String type = detectTypeByExpression(qualifier);

    // ActionScript numbers without a decimal point are int, others number. Example: 3 gives int,
    // 3.5 gives number.
    if (type == "number" && DialectDetector.isActionScript(qualifier)) {
      String text = getConstantLiteralText(qualifier);
      if (text != null && text.indexOf('.') == -1) {
        return createConstantNamedType("int", qualifier);
      }
      else {
        return createConstantNamedType(type, qualifier);
      }
    }

    // Bigint literals, signed or not, are typed bigint where the dialect supports them.
    if (type == "number" && isBigIntLiteral(qualifier)) {
      type = "bigint";
    }

    // XML and XMLList literals in TypeScript or JSX get no type.
    if (!(((type == "XML" || type == "XMLList") &&
              (DialectDetector.isTypeScript(qualifier) || DialectDetector.isJSX(qualifier))))) {
      // Literal types are built for strings in every dialect and for numbers, booleans and bigints
      // in TypeScript; other types get a plain named type below.
      if (type == "string" || DialectDetector.isTypeScript(qualifier) && (
        type == "number"
        || type == "boolean"
        || type == "bigint")) {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(qualifier, true);
        // Outside TypeScript, a string literal longer than 4096 characters gets plain string
        // without its value.
        if (type == "string" && !DialectDetector.isTypeScript(qualifier) &&
            qualifier.getTextLength() > 4096) {
          return new JSStringType(true, typeSource, JSTypeContext.INSTANCE);
        }

        String literalText = getConstantLiteralText(qualifier);
        if (literalText == null) {
          literalText = "";
        }
        // The first and last characters are the quotes and are removed. Example: 'ab' gives the
        // literal type ab.
        if (type == "string" && literalText.length() >= 2) {
          String literal = literalText.substring(1, literalText.length() - 1);
          return new JSStringLiteralTypeImpl(literal, true, typeSource);
        }
        else if (type == "boolean" && (
          "true".equals(literalText) ||
          "false".equals(literalText)
        )) {
          return new JSBooleanLiteralTypeImpl("true".equals(literalText), true, typeSource);
        }
        else if (type == "number" && literalText.length() > 0) {
          // Text that does not parse falls through to the named type below; a parsed literal keeps
          // its source text.
          Double literal = JSNumberParser.tryParseNumericValue(literalText, true);
          if (literal != null) {
            return new JSNumberLiteralTypeImpl(literal.doubleValue(), true, typeSource, literalText);
          }
        }
        else if (type == "bigint" && literalText.length() > 0) {
          BigInteger literal = JSNumberParser.tryParseBigInt(literalText);
          if (literal != null) {
            return new JSBigIntLiteralTypeImpl(literal, true, typeSource, literalText);
          }
        }
      }

      // Null when detectTypeByExpression found no type.
      return type != null ? createConstantNamedType(type, qualifier) : null;
    }
    return null;
  }

  private static boolean isBigIntLiteral(@NotNull JSExpression qualifier) {
    if (qualifier instanceof JSPrefixExpression) {
      final IElementType sign = ((JSPrefixExpression)qualifier).getOperationSign();
      if (sign == JSTokenTypes.PLUS || sign == JSTokenTypes.MINUS) {
        qualifier = ((JSPrefixExpression)qualifier).getExpression();
      }
    }
    // A sign is stripped first; the dialect must support the BIG_INT feature.
    return qualifier instanceof JSLiteralExpression && ((JSLiteralExpression)qualifier).isBigInteger() && 
           DialectDetector.hasFeature(qualifier, JSLanguageFeature.BIG_INT);
  }

    @NotNull
  private static JSType createConstantNamedType(@NotNull String name, @NotNull JSExpression qualifier) {
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(qualifier, true);
    return JSNamedTypeFactory.createType(name, typeSource, JSContext.INSTANCE);
  }

  @Nullable
  private static String detectTypeByExpression(@NotNull JSExpression qualifier) {
    // A literal with a sign in front is a number.
    if (qualifier instanceof JSPrefixExpression && JSSymbolUtil.isLiteralOrLiteralWithSign(qualifier)) {
      return "number";
    }
    else if (qualifier instanceof JSLiteralExpression) {
      JSLiteralExpressionKind kind = ((JSLiteralExpression)qualifier).getExpressionKind(false);
      switch (kind) {
        case QUOTED:
          return "string";
        case REGEXP:
          return "RegExp";
        case TEMPLATE_NO_ARGS:
        case TEMPLATE_WITH_ARGS:
          return "string";
        case BOOLEAN:
          return "boolean";
        case NULL:
          // In ActionScript a null literal leaves the switch and, being neither numeric nor XML,
          // gets no type.
          if (!DialectDetector.isActionScript(qualifier)) {
            return "null";
          }
      }
      // XML literals continue to the token check below; other kinds get no type.
      if (kind.isNumeric()) return "number";
      else if (kind != JSLiteralExpressionKind.XML) {
        return null;
      }
    }
    // Non-literal expressions and XML literals are typed by their first token: an XML start tag,
    // an XML list start or, outside ActionScript, the undefined keyword.
    final ASTNode childNode = qualifier.getNode().getFirstChildNode();

    final IElementType constantType = childNode != null ? childNode.getElementType():null;
    return constantType == JSTokenTypes.XML_START_TAG_START ?
           "XML" :
           constantType == JSTokenTypes.XML_START_TAG_LIST ?
           "XMLList" :
           constantType == JSTokenTypes.UNDEFINED_KEYWORD && !DialectDetector.isActionScript(qualifier) ?
           "undefined" :
           null;
  }

  @Nullable
  private static String getConstantLiteralText(@NotNull JSExpression jsExpression) {
    // A minus prefix is kept in the text and a plus prefix dropped. Example: -5 gives "-5", +5
    // gives "5". The text is that of the first child node.
    String prefix = null;
    if (jsExpression instanceof JSPrefixExpression) {
      final IElementType sign = ((JSPrefixExpression)jsExpression).getOperationSign();
      if (sign == JSTokenTypes.MINUS) prefix = "-";

      jsExpression = ((JSPrefixExpression)jsExpression).getExpression();
    }
    if (jsExpression == null) return null;

    ASTNode node = jsExpression.getNode();
    final ASTNode childNode = node.getFirstChildNode();
    String text = childNode.getText();
    if (prefix != null && text.length() > 0) return prefix + text;
    return text;
  }
  private boolean addAdditionalTypes(@NotNull JSReferenceExpression jsQualifier, @NotNull JSReferenceExpression qualifier) {
    // Adds nothing in TypeScript.
    if (DialectDetector.isTypeScript(jsQualifier)) return false;

    boolean hasSomeType = false;


    // When the chain starts with $, the JQUERY_NS name or both, the JQUERY_NS type is added; a
    // call element on top is removed first, so `$(...)` yields that type rather than a call of it.
    if (JSSymbolUtil.isAccurateReferenceExpressionName(jsQualifier, "$") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(jsQualifier, JQUERY_NS) ||
        JSSymbolUtil.isAccurateReferenceExpressionName(jsQualifier, new String[] {JQUERY_NS, "$"})) {
      final JSApplyContextElement peek = myContext.peekJSElementToApply();
      Runnable addTypeRunnable = () -> addJQueryType(jsQualifier);
      if (peek instanceof JSApplyCallElement) {
        myContext.processWithoutTopJSElementToApply(addTypeRunnable);
      }
      else {
        addTypeRunnable.run();
      }
      hasSomeType = true;
    }

    // A reference that is itself $ or JQUERY_NS also adds the non-strict named type HTMLElement in
    // UNKNOWN context, removing a call element on top the same way.
    if (JSSymbolUtil.isAccurateReferenceExpressionName(qualifier, "$") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(qualifier, JQUERY_NS)) {
      final JSApplyContextElement peek = myContext.peekJSElementToApply();
      Runnable addTypeRunnable = () -> {
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(jsQualifier, false);
        addType(
          JSNamedTypeFactory.createType(
            "HTMLElement",
            typeSource,
            JSContext.UNKNOWN
          ),
          jsQualifier);
      };
      if (peek instanceof JSApplyCallElement) {
        myContext.processWithoutTopJSElementToApply(addTypeRunnable);
      }
      else {
        addTypeRunnable.run();
      }
      hasSomeType = true;
    }
    else if("getComponentById".equals(qualifier.getReferenceName())) {
      // Bindows: take the component type from the XML tag that declares the given id
      hasSomeType |= tryAddBindowsType(qualifier);
    }
    // True when any of these name-based cases added a type.
    return hasSomeType;
  }

  private void addJQueryType(@NotNull final PsiElement source) {
    // Added with skipGuard set, so guards do not narrow it.
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(source, false);

    addType(
      JSNamedTypeFactory.createType(
        JQUERY_NS,
        typeSource,
        JSContext.UNKNOWN
      ),
      source,
      true
    );
  }

  private boolean tryAddBindowsType(JSReferenceExpression qualifier) {
    // Requires the reference to be the callee of a call whose first argument is a literal; that
    // argument's text is then unquoted.
    final PsiElement call = qualifier.getParent();

    if (!(call instanceof JSCallExpression)) {
      return false;
    }

    final JSArgumentList list = ((JSCallExpression)call).getArgumentList();

    if (list == null) {
      return false;
    }

    final JSExpression[] args = list.getArguments();

    if (args.length == 0 || !(args [0] instanceof JSLiteralExpression)) {
      return false;
    }

    final String val = StringUtil.unquoteString(args [0].getText());
    final PsiElement contextElement = qualifier.getContainingFile().getContext();

    if (contextElement != null) {
      PsiFile containingFile = contextElement.getContainingFile();

      if (isBindowsXml(containingFile)) {
        JSIndexContent content = JSIndexContent.get(containingFile);
        Collection<JSImplicitElementsIndex.JSElementProxy> proxies = content.getImplicitElements().get(val);

        if (proxies != null) {
          for (final JSImplicitElementsIndex.JSElementProxy proxy : proxies) {
            final PsiElement elementAtOffset = proxy.toOffsetBasedImplicitElement(containingFile).getElementAtOffset();

            if (elementAtOffset != null) {
              final XmlTag tag = PsiTreeUtil.getParentOfType(elementAtOffset, XmlTag.class);

              if (tag != null) {
                JSType type = JSNamedTypeFactory.createType(
                  tag.getName(),
                  JSTypeSourceFactory.createTypeSource(elementAtOffset, false),
                  JSContext.UNKNOWN
                );
                myTypeProcessor.process(type, myContext, elementAtOffset);
                return true;
              }
            }
          }
        }
      }
    }

    return false;
  }

  /** Bindows XML files (ids of their tags are JS objects) are not recognised in this part. */
  private static boolean isBindowsXml(@Nullable PsiFile file) {
    return false;
  }

  @Nullable
  private static String getElementQName(final JSNamedElement psiElement) {
    // Qualified name when the element has one, else its simple name; null when neither exists.
    String name = null;

    if (psiElement instanceof JSQualifiedNamedElement) {
      name = ((JSQualifiedNamedElement) psiElement).getQualifiedName();
    }

    if (name == null) name = psiElement.getName();
    return name;
  }

  protected void addTypeFromObjectLiteralExpression(JSObjectLiteralExpression objectLiteral, boolean evaluatePropertyTypes) {
    // A property element on top means only one property of the literal is wanted; it is removed
    // from the stack while that property is added.
    final JSApplyContextElement peek = myContext.peekJSElementToApply();

    if (peek instanceof JSApplyPropertyElement) {
      myContext.processWithoutTopJSElementToApply((Runnable)() -> {
        // A rest property in destructuring takes the whole literal's record type, passed to
        // processProperty; a named property is looked up directly and adds nothing when absent.
        if (peek instanceof JSApplyDestructuringPropertyElement && 
            ((JSApplyDestructuringPropertyElement)peek).getProperty().isRest()) {
          JSType recordType = getObjectLiteralType(objectLiteral, evaluatePropertyTypes);
          JSApplyContextUtil.processProperty((JSApplyPropertyElement)peek, recordType, (newType, newElement) -> addType(newType, newElement));
        }
        else {
          JSProperty prop = objectLiteral.findProperty(((JSApplyPropertyElement)peek).getName());
          if (prop != null) {
            addTypeFromProperty(prop);
          }
        }
      });
    } else {
      // Otherwise the literal's own record type is added.
      JSType recordType = getObjectLiteralType(objectLiteral, evaluatePropertyTypes);
      addType(recordType, objectLiteral);
    }
  }

    @NotNull
  protected JSType getObjectLiteralType(JSObjectLiteralExpression objectLiteral, boolean evaluatePropertyTypes) {
    // ActionScript object literals are plain objects without members.
    if (DialectDetector.isActionScript(objectLiteral)) {
      return new JSObjectType(JSTypeSourceFactory.createTypeSource(objectLiteral, false), JSTypeContext.UNKNOWN);
    }

    final JSElement[] properties = objectLiteral.getPropertiesIncludingSpreads();
    final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(objectLiteral, true);
    // Properties are keyed by name, so a later property or spread member with the same name
    // replaces an earlier one. Example: in `{a: 1, ...o}` where o has a, o's a is kept.
    final Map<String, JSRecordType.TypeMember> propertyMembers = ContainerUtil.newHashMap();
    final List<JSRecordType.TypeMember> nonPropertyMembers = ContainerUtil.newArrayList();
    final List<JSType> syntheticStringIndexerTypes = ContainerUtil.newArrayList();
    final List<JSType> syntheticNumericIndexerTypes = ContainerUtil.newArrayList();
    // Spreads whose type is generic or evaluable-only cannot be expanded yet; they are intersected
    // with the literal at the end.
    final List<JSType> unexpandedTypes = ContainerUtil.newArrayList();
    boolean hasComputedProps = false;
    for (final JSElement property : properties) {
      if (property instanceof JSProperty) {
        // Members without a name are skipped.
        final JSRecordType.PropertySignature member = getTypeMemberFromSimplePropertyValue(((JSProperty)property), evaluatePropertyTypes);

        if (member != null) {
          propertyMembers.put(member.getMemberName(), member);
        }

        boolean hasComputedName = false;

        if (property instanceof JSComputedPropertyNameOwner) {
          final ES6ComputedName computedPropertyName = ((JSComputedPropertyNameOwner)property).getComputedPropertyName();

          if (computedPropertyName != null) {
            hasComputedName = true;
            hasComputedProps = true;

            // When types are evaluated, computed names feed index signatures: a string-typed name
            // adds the property's widened type to the string indexer, a number-typed name to both
            // indexers.
            if (evaluatePropertyTypes) {
              JSExpression jsExpression = computedPropertyName.getExpression();
              final JSType propNameType = getExpressionTypeInContext(jsExpression);
              final JSType propNameValuableType = JSTypeUtils.getValuableType(propNameType);

              if (propNameValuableType instanceof JSStringType) {
                ContainerUtil.addIfNotNull(syntheticStringIndexerTypes, getWidenedPropertyType(property));
              }

              if (propNameValuableType instanceof JSNumberType) {
                final JSType widenedPropertyType = getWidenedPropertyType(property);
                ContainerUtil.addIfNotNull(syntheticNumericIndexerTypes, widenedPropertyType);
                ContainerUtil.addIfNotNull(syntheticStringIndexerTypes, widenedPropertyType);
              }
            }
          }
        }
        // Properties with plain names also add their widened type to the string indexer list,
        // which is used only if the literal has a computed property.
        if (!hasComputedName) {
          ContainerUtil.addIfNotNull(
            syntheticStringIndexerTypes,
            getWidenedPropertyType(property)
          );
        }
      }
      else if (property instanceof JSSpreadExpression) {
        final JSType spreadType = JSTypeUtils.getValuableType(((JSSpreadExpression)property).getInnerExpressionType());

        if (spreadType != null) {
          // A spread of an any type decides the whole literal; outside TypeScript the result is a
          // record whose only member is a string index signature of that any type.
          if (spreadType instanceof JSAnyType) {
            final JSTypeSource source = spreadType.getSource();

            if (spreadType.isTypeScript()) {
              // in TypeScript a spread of an any-typed value makes the whole literal that type
              return spreadType;
            }

            PsiElement sourceElement = spreadType.getSourceElement();
            if (sourceElement == null) sourceElement = property;
            return new JSRecordTypeImpl(source, Collections.singletonList(new JSRecordTypeImpl.IndexSignatureImpl(new JSStringType(true, source, JSTypeContext.INSTANCE), spreadType, JSRecordMemberSourceFactory.createSource(sourceElement), false)));
          }
          else if (JSTypeUtils.hasForeignGenericParameter(spreadType) || spreadType instanceof JSEvaluableOnlyType) {
            unexpandedTypes.add(spreadType);
          }
          else {
            // Other spreads are expanded into their record members: properties by name, everything
            // else, such as index signatures, into a list.
            final java.util.List<JSRecordType.TypeMember> members = spreadType.asRecordType().getTypeMembers();

            for (final JSRecordType.TypeMember member : members) {
              if (member instanceof JSRecordType.PropertySignature) {
                propertyMembers.put(((JSRecordType.PropertySignature)member).getMemberName(), member);
              }
              else {
                nonPropertyMembers.add(member);
              }
            }
          }
        }
      }
    }

    // Example: `{a: 1, [k]: "s"}` with k evaluated as string gives a string index signature over
    // the optimized union of both properties' widened types.
    if (hasComputedProps && syntheticStringIndexerTypes.size() > 0) {
      nonPropertyMembers
        .add(new JSRecordTypeImpl.IndexSignatureImpl(
          new JSStringType(
            true,
            typeSource,
            JSTypeContext.INSTANCE),
          JSCompositeTypeImpl.optimizeTypeIfComposite(new JSCompositeTypeImpl(typeSource, syntheticStringIndexerTypes)),
          (PsiElement)null, true)
        );
    }

    if (hasComputedProps && syntheticNumericIndexerTypes.size() > 0) {
      nonPropertyMembers
        .add(new JSRecordTypeImpl.IndexSignatureImpl(
          new JSNumberType(
            true,
            typeSource,
            JSTypeContext.INSTANCE),
          JSCompositeTypeImpl.optimizeTypeIfComposite(new JSCompositeTypeImpl(typeSource, syntheticNumericIndexerTypes)),
          (PsiElement)null, true)
        );
    }
    // Non-property members come first, followed by the properties in map order.
    final JSFreshObjectLiteralTypeImpl literalType =
      new JSFreshObjectLiteralTypeImpl(typeSource, ContainerUtil.concat(nonPropertyMembers, ContainerUtil.newArrayList(propertyMembers.values())));

    // Without unexpanded spreads the fresh literal type is the result; otherwise it joins them in
    // an intersection, but only if it has members.
    if (unexpandedTypes.size() == 0) return literalType;

    if (literalType.hasMembers()) {
      unexpandedTypes.add(literalType);
    }
    return JSIntersectionTypeImpl.getIntersectionType(unexpandedTypes, typeSource, true);
  }

  private static @Nullable JSType getWidenedPropertyType(JSElement property) {
    // Uses the property's declared type, widened and with enum literals expanded; null when it has
    // none.
    return JSTypeUtils.expandEnumLiteralIfNeeded(JSTypeUtils.widenLiteralTypes(((JSProperty)property).getJSType()));
  }

  private @Nullable JSRecordType.PropertySignature getTypeMemberFromSimplePropertyValue(final @NotNull JSProperty prop,
                                                                                              final boolean evaluateType) {
    // Computed names are used without their brackets.
    String name = prop.getName();
    if (name == null && prop instanceof JSComputedPropertyNameOwner) {
      name = JSPsiImplUtils.getComputedPropertyNameWithoutBrackets((JSComputedPropertyNameOwner)prop);
    }
    if (name == null) return null;
    JSType type = null;
    // Types are evaluated only on request: method properties give their function type, other
    // values their widened expression type.
    if (evaluateType) {
      if (prop instanceof ES6FunctionProperty) {
        type = TypeScriptTypeParser.buildFunctionType((JSFunction)prop);
      }
      else {
        type = getObjectLiteralPropertyValueType(prop.getValue());
      }
    }

    // Accessor properties are turned into their value type.
    type = modifyTypeIfAccessor(prop, type);

    return new JSRecordTypeImpl.PropertySignatureImpl(name, type, false, prop);
  }

  private static @Nullable JSType modifyTypeIfAccessor(@NotNull JSProperty prop, @Nullable JSType type) {
    // A getter gives its return type, a setter its first parameter's type; any other case, such as
    // no function type or a setter without parameters, gives a non-strict any.
    boolean getProperty = prop.isGetProperty();
    boolean setProperty = prop.isSetProperty();
    if (!getProperty && !setProperty) {
      return type;
    }

    if (type instanceof JSFunctionTypeImpl) {
      if (getProperty) return ((JSFunctionTypeImpl)type).getReturnType();
      List<JSParameterTypeDecorator> parameters = ((JSFunctionTypeImpl)type).getParameters();
      if (parameters.size() >= 1) return parameters.get(0).getSimpleType();
    }

    return JSAnyType.get(JSTypeSourceFactory.createTypeSource(prop, false));
  }

  private JSType getObjectLiteralPropertyValueType(final @Nullable JSExpression propertyValue) {
    // Evaluated in this evaluator's mode and widened.
    return getExpressionTypeWithGuard(propertyValue, true);
  }

  protected void addTypeFromDefExpr(final @NotNull JSDefinitionExpression psiElement) {
    // A declared type is added first; a strict declared type ends evaluation there.
    JSType jsType = psiElement.getJSType();
    if (jsType != null) {
      addType(jsType, psiElement);

      // A reference type assigned into an export namespace also adds the aliases that framework
      // handlers derive for the referenced name.
      if (jsType instanceof JSReferenceType &&
          CommonJSUtil.isExportNamespace(JSQualifiedNameImpl.buildProvidedNamespace(psiElement))) {
        String namespaceName = ((JSReferenceType)jsType).getReferencedName();
        JSQualifiedNameImpl qName = JSQualifiedNameImpl.create(namespaceName, null);
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(psiElement, true);
        for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getExtensions(psiElement)) {
          JSType aliasType = indexingHandler.getExportsInnerAliasType(qName, typeSource);
          if (aliasType != null) {
            addType(aliasType, psiElement);
          }
        }
      }

      if (jsType.getSource().isStrict()) return;
    }

    JSExpression initializer = psiElement.getInitializerOrStub();

    final JSFunctionExpression functionExpression = initializer instanceof JSFunctionExpression ? (JSFunctionExpression)initializer : null;

    // In a call context a function initializer is processed as the function itself; if that gives
    // a type, nothing else is done.
    final boolean functionTypeDefinitelyFromInitializer = functionExpression != null && !myContext.isJSElementsToApplyEmpty();
    if (functionTypeDefinitelyFromInitializer) {
      if (processFunction(functionExpression)) return;
    }

    // The initializer is evaluated when the type is not already guessed, or when the definition
    // belongs to an export namespace.
    boolean evaluateInitializer = !myContext.isTypeGuessed() ||
                                  CommonJSUtil.isExportNamespace(JSQualifiedNameImpl.buildProvidedNamespace(psiElement));

    if (evaluateInitializer) {
      boolean initializerProcessed = false;
      if (isAstAccessAllowed(psiElement)) {
        // With AST access, the rightmost operand of the assignment is evaluated; without it, the
        // stub initializer is evaluated with AST access forbidden.
        JSExpression expr = JSPsiImplUtils.getRightmostOperand(psiElement);

        if (expr != null) {
          evaluateCachedTypes(expr);
          initializerProcessed = true;
        }
      }
      else if (initializer != null) {
        getEvaluationContext().withAstAccessForbidden(
          () -> evaluateCachedTypes(initializer)
        );
      }

      // When the AST path did not run, including after the stub path, the initializer reference is
      // tried as well.
      if (!initializerProcessed) {
        tryAddTypeFromInitializerReference(psiElement);
      }
    }

    String type = psiElement.getQualifiedName();

    boolean explicitType = false;

    // An explicitly declared namespace adds a namespace in instance or static context by the stack
    // top; a doc comment with a namespace tag makes it explicit and serves as its source.
    if (psiElement.isNamespaceExplicitlyDeclared() && type != null) {
      JSContext context = myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement
                          ? JSContext.INSTANCE
                          : JSContext.STATIC;
      JSDocComment comment = JSStubBasedPsiTreeUtil.findDocComment(psiElement);
      explicitType = comment != null && comment.hasNamespaceTag();
      JSQualifiedNameImpl namespace = JSQualifiedNameImpl.fromQualifiedName(type);
      boolean fromExportList = CommonJSUtil.isExportNamespace(namespace);
      PsiElement source = comment != null ? comment : psiElement;

      JSNamespace resolved = JSNamedTypeFactory.createNamespace(namespace, context, source, explicitType, true, fromExportList);

      // Explicit namespaces carry the explicit marker as source, others the definition itself.
      addNamespace(resolved, explicitType ? EXPLICIT_TYPE_MARKER_ELEMENT : psiElement);
    }

    // Unknown when there was no declared type, no function initializer in a call context, and no
    // explicit namespace.
    if (!functionTypeDefinitelyFromInitializer && jsType == null && !explicitType) {
      myTypeProcessor.setUnknownElement(psiElement);
    }
  }

  /**
   * @return true if the initializer reference resolved locally to a named element
   */
  protected boolean tryAddTypeFromInitializerReference(@NotNull PsiElement resolveResult) {
    final String initializerReference;
    // The reference text depends on the element kind; a JSVariable supplies its
    // literal-or-reference initializer text.
    initializerReference =
      resolveResult instanceof JSDefinitionExpression ? ((JSDefinitionExpression)resolveResult).getInitializerReference()
      : resolveResult instanceof JSProperty ? ((JSProperty)resolveResult).getInitializerReference()
      : resolveResult instanceof JSVariable ? ((JSVariable)resolveResult).getLiteralOrReferenceInitializerText()
      : resolveResult instanceof JSExportAssignment ? ((JSExportAssignment)resolveResult).getInitializerReference()
      : null;
    // Quoted strings are literals, not references; other text is resolved within the file, and
    // only a named element is evaluated.
    if (initializerReference != null && !StringUtil.isQuotedString(initializerReference)) {
      PsiElement localResolve = JSStubBasedPsiTreeUtil.resolveLocally(initializerReference, resolveResult);
      if (localResolve instanceof JSNamedElement) {
        processItem(localResolve, JSEvaluateContext.JSEvaluationPlace.DEFAULT, this::addTypeFromResolveResult);
        // True even when the guard refused the evaluation.
        return true;
      }
    }
    return false;
  }

  protected @NotNull JSExpectedTypeKind getContextualExpectedTypeKind() {
    // CONTEXTUAL_WITH_OVERLOADS for contextual overload evaluation, CONTEXTUAL otherwise.
    JSExpectedTypeKind kind = isContextualOverloadEvaluation()
                              ? JSExpectedTypeKind.CONTEXTUAL_WITH_OVERLOADS
                              : JSExpectedTypeKind.CONTEXTUAL;
    return kind;
  }

  private void simpleEvalType(final JSExpression rawqualifier, final JSExpression lOperand) {
    // Copies the operand's type to the expression, or marks the expression unknown.
    final JSType resultType = getExpressionTypeInContext(lOperand);

    if (resultType != null) {
      addType(resultType, rawqualifier);
    }
    else {
      myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  protected <T extends PsiElement> boolean processItem(final @NotNull T element,
                                                       final @NotNull JSEvaluateContext.JSEvaluationPlace place,
                                                       final @NotNull Consumer<T> runnable) {
    // A refused guard sets a qualified item processor to the Undefined state, so its result is not
    // taken as resolved, and returns false.
    if (!processWithEvaluationGuard(element, place, runnable)) {
      if (myTypeProcessor instanceof QualifiedItemProcessor) {
        ((QualifiedItemProcessor<?>)myTypeProcessor).resolved = QualifiedItemProcessor.TypeResolveState.Undefined;
      }
      return false;
    }

    return true;
  }

  public static boolean canProcessWithEvaluationGuard(final @NotNull PsiElement element,
                                                      final @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    // Without a guard on this thread nothing is in progress.
    JSRecursionGuard context = recursionGuardHolder.get();
    return context == null || !context.isAlreadyProcessingItem(element, place);
  }

  public static <T extends PsiElement> boolean processWithEvaluationGuard(final @NotNull T element,
                                                                          final @NotNull JSEvaluateContext.JSEvaluationPlace place,
                                                                          final @NotNull Consumer<T> runnable) {
    return runWithRecursionGuard(context -> {
      // Re-entry for the same element and place returns false without running the body. Example: a
      // variable whose initializer mentions the variable reaches this check on the inner lookup.
      if (context.isAlreadyProcessingItem(element, place)) {
        return false;
      }

      try {
        context.addProcessingItem(element, place);
        runnable.accept(element);
      }
      finally {
        // The pair is removed in finally, so an exception inside does not leave the element
        // blocked.
        context.removeProcessingItem(element, place);
      }

      return true;
    });
  }

  public static boolean runWithRecursionGuard(final @NotNull Function<JSRecursionGuard, Boolean> runnable) {
    // Only the outermost call creates and later clears the guard; nested calls reuse it, so every
    // evaluation on the thread shares one guard and one complexity tracker.
    final JSRecursionGuard context = recursionGuardHolder.get();
    boolean contextCreated = false;

    final JSRecursionGuard contextToUse;
    if (context == null) {
      contextToUse = new JSRecursionGuard();
      recursionGuardHolder.set(contextToUse);
      contextCreated = true;
    }
    else {
      contextToUse = context;
    }

    try {
      return runnable.apply(contextToUse);
    }
    finally {
      if (contextCreated) {
        recursionGuardHolder.set(null);
      }
    }
  }

  @Contract("null,_->null")
  public static JSType getExpressionTypeWithGuard(final @Nullable JSExpression expression,
                                                  final @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    return expression == null ? null : JSResolveUtil.getElementJSType(expression, place);
  }

  public @Nullable JSType getExpressionTypeWithGuard(final @Nullable JSExpression expression, final boolean applyExpectedType) {
    if (expression == null) return null;
    JSType type = getExpressionTypeInContext(expression);
    // Widening applies only when requested.
    if (applyExpectedType) {
      return widenExpressionTypeByContextualType(expression, DialectDetector.isTypeScript(expression), type);
    }
    return type;
  }

  protected void applyContextAndProcessResolvedElement(final @NotNull PsiElement resolve) {
    // a destructuring property on top of the context is looked up among the members of the resolved element
    if (myContext.peekJSElementToApply() instanceof JSApplyPropertyElement) {
      myContext.processWithoutTopJSElementToApply(peek -> applyDestructuringPropertyAndProcessResolvedElement(resolve, (JSApplyPropertyElement)peek));
    }
    else {
      // Otherwise the processor receives the element with the context unchanged.
      myTypeProcessor.processResolvedElement(resolve, myContext);
    }
  }

  private boolean applyDestructuringPropertyAndProcessResolvedElement(final @NotNull PsiElement resolve, final @NotNull JSApplyPropertyElement property) {
    // Looks up the property's name among the members of the resolved element, using a fresh
    // context on the target file.
    final String name = property.getName();

    JSResolveProcessorBase processor = new JSResolveProcessorBase(name) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Elements that are not JSPsiNamedElementBase are accepted without a name check; accepted
        // elements are added under the EXPORTED_ELEMENT guard, and returning true keeps the search
        // going over every candidate.
        if ((!(element instanceof JSPsiNamedElementBase)) || name.equals(((JSPsiNamedElementBase)element).getName())) {
          processWithEvaluationGuard(element, JSEvaluateContext.JSEvaluationPlace.EXPORTED_ELEMENT, JSTypeEvaluator.this::addTypeFromResolveResult);
        }
        return true;
      }
    };

    // The processed reference is the resolution place; without one the resolved element itself is
    // used.
    PsiElement place = myContext.getProcessedExpression();
    if (place == null) place = resolve;

    return QualifiedItemProcessor.processResolvedElement(resolve, new JSEvaluateContext(myContext.targetFile), processor, place);
  }

  private <T extends PsiElement> boolean evaluateWithComplexityCheck(final @NotNull T element,
                                                                     final @NotNull JSEvaluateContext.JSEvaluationPlace place,
                                                                     final @NotNull Consumer<T> runnable) {
    // processItem runs inside runComplexTask, and its outcome passes through that call.
    return getComplexityTracker().runComplexTask(() -> processItem(element, place, runnable));
  }

  private static @NotNull JSEvaluatorComplexityTracker getComplexityTracker() {
    // Requires a guard on this thread; outside runWithRecursionGuard the thread-local is null.
    return recursionGuardHolder.get().getComplexityTracker();
  }

  protected boolean isAstAccessAllowed(final @NotNull PsiElement context) {
    return isAstAccessAllowed(context, false);
  }

  protected boolean isAstAccessAllowed(final @NotNull PsiElement context, final boolean allowAccessInNonTargetFile) {
    // AST may be read only when the context allows it and, unless non-target files are allowed,
    // the element is in the current file.
    return myContext.isAstAccessAllowed() && (allowAccessInNonTargetFile || isFromCurrentFile(context));
  }

  // Cached type of an element evaluated with contextual override, resolving overloads
  private static CachedValueProvider.Result computeResolveOverloadsType(PsiElement element) {
    final JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor());

    JSTypeEvaluator typeEvaluator = JSTypeEvaluator.createEvaluator(element.getContainingFile(), typeProcessor, element, true);
    if (element instanceof JSExpression) {
      typeEvaluator.evaluateTypes((JSExpression)element, JSEvaluateContext.JSEvaluationPlace.RESOLVE_OVERLOADS);
    }

    final JSTypeEvaluationResult type = typeProcessor.getResult();

    return CachedValueProvider.Result.create(type, PsiModificationTracker.MODIFICATION_COUNT);
  }

  // Cached type of an element evaluated at the default place
  private static CachedValueProvider.Result computeDefaultType(PsiElement element) {
    final JSTypeEvaluationProcessor typeProcessor = new JSTypeFromResolveResultProcessor(new JSSimpleTypeProcessor());

    PsiFile targetFile = element.getContainingFile();

    // Shares doEvaluateExpressionOrElementTypes with the entry points, so destructuring containers
    // and resolved elements are handled as there.
    doEvaluateExpressionOrElementTypes(targetFile, typeProcessor, element, JSEvaluateContext.JSEvaluationPlace.DEFAULT);

    final JSTypeEvaluationResult type = typeProcessor.getResult();

    return CachedValueProvider.Result.create(type, PsiModificationTracker.MODIFICATION_COUNT);
  }


  /** Fails on a null that a @NotNull parameter (or, for 79, the @NotNull result of getEvaluationContext) was given. */
  private static void $$$reportNull$$$0(int index) {
    String message = index == 79 ? "@NotNull method JSTypeEvaluator.getEvaluationContext must not return null"
                                 : "Argument for @NotNull parameter of JSTypeEvaluator must not be null (check " + index + ")";
    throw index == 79 ? new IllegalStateException(message) : new IllegalArgumentException(message);
  }
}
