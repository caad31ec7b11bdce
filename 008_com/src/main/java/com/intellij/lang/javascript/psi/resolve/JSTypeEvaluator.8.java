package com.intellij.lang.javascript.psi.resolve;
import com.intellij.lang.ecmascript6.psi.ES6FunctionProperty;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyPropertyElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiUtilCore;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluator {

  /**
   * Passed to addNamespace in place of the defining element when a doc comment carries a namespace
   * tag, so the namespace is marked as explicitly declared.
   */
  protected static final PsiElement EXPLICIT_TYPE_MARKER_ELEMENT = PsiUtilCore.NULL_PSI_ELEMENT;

  /**
   * One guard per thread. The outermost runWithRecursionGuard call creates it and clears it again,
   * and nested calls reuse it.
   */
  private static final ThreadLocal<JSRecursionGuard> recursionGuardHolder = new ThreadLocal<>();

  protected final JSEvaluateContext myContext;

  protected final JSTypeProcessor myTypeProcessor;

  protected final JSTypeEvaluationHelper myHelper;

  private static @Nullable JSType getWidenedPropertyType(JSElement property) {
    return JSTypeUtils.expandEnumLiteralIfNeeded(JSTypeUtils.widenLiteralTypes(((JSProperty)property).getJSType()));
  }

  private @Nullable JSRecordType.PropertySignature getTypeMemberFromSimplePropertyValue(final @NotNull JSProperty prop,
                                                                                              final boolean evaluateType) {
    String name = prop.getName();
    // A computed key is used without its brackets. If there is still no name, the property yields
    // no member.
    if (name == null && prop instanceof JSComputedPropertyNameOwner) {
      name = JSPsiImplUtils.getComputedPropertyNameWithoutBrackets((JSComputedPropertyNameOwner)prop);
    }
    if (name == null) return null;
    JSType type = null;
    if (evaluateType) {
      if (prop instanceof ES6FunctionProperty) {
        type = TypeScriptTypeParser.buildFunctionType((JSFunction)prop);
      }
      else {
        type = getObjectLiteralPropertyValueType(prop.getValue());
      }
    }

    // For accessors the function type becomes the property type, which also applies when
    // evaluateType is false and type is null.
    type = modifyTypeIfAccessor(prop, type);

    return new JSRecordTypeImpl.PropertySignatureImpl(name, type, false, prop);
  }

  /**
   * A getter yields the function's return type, and a setter yields its first parameter's type.
   * Accessors with any other or null type, and setters without parameters, fall back to any
   * sourced from the property.
   */
  private static @Nullable JSType modifyTypeIfAccessor(@NotNull JSProperty prop, @Nullable JSType type) {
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
    return getExpressionTypeWithGuard(propertyValue, true);
  }

  protected void addTypeFromDefExpr(final @NotNull JSDefinitionExpression psiElement) {
    JSType jsType = psiElement.getJSType();
    if (jsType != null) {
      addType(jsType, psiElement);

      // For a reference type that defines an export namespace, each framework handler may add an
      // alias type for the referenced name.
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

      // A strict declared type is final. Otherwise the initializer is evaluated as well, and its
      // types are added next to the declared one.
      if (jsType.getSource().isStrict()) return;
    }

    JSExpression initializer = psiElement.getInitializerOrStub();

    final JSFunctionExpression functionExpression = initializer instanceof JSFunctionExpression ? (JSFunctionExpression)initializer : null;

    // A function initializer is handled directly only while elements to apply are pending. If
    // processFunction reports success, nothing else is added.
    final boolean functionTypeDefinitelyFromInitializer = functionExpression != null && !myContext.isJSElementsToApplyEmpty();
    if (functionTypeDefinitelyFromInitializer) {
      if (processFunction(functionExpression)) return;
    }

    // For a guessed type, the initializer is evaluated only when the element defines a CommonJS
    // export namespace.
    boolean evaluateInitializer = !myContext.isTypeGuessed() ||
                                  CommonJSUtil.isExportNamespace(JSQualifiedNameImpl.buildProvidedNamespace(psiElement));

    if (evaluateInitializer) {
      boolean initializerProcessed = false;
      if (isAstAccessAllowed(psiElement)) {
        // For chained assignments such as a = b = expr, the type comes from the rightmost operand.
        JSExpression expr = JSPsiImplUtils.getRightmostOperand(psiElement);

        if (expr != null) {
          evaluateCachedTypes(expr);
          initializerProcessed = true;
        }
      }
      else if (initializer != null) {
        // With AST access forbidden, the stub initializer is evaluated without parsing.
        // initializerProcessed stays false, so the reference fallback below still runs.
        getEvaluationContext().withAstAccessForbidden(
          () -> evaluateCachedTypes(initializer)
        );
      }

      // Also reached when AST access is allowed but there is no rightmost operand.
      if (!initializerProcessed) {
        tryAddTypeFromInitializerReference(psiElement);
      }
    }

    String type = psiElement.getQualifiedName();

    boolean explicitType = false;

    if (psiElement.isNamespaceExplicitlyDeclared() && type != null) {
      // An instance element on top of the context yields an instance namespace; anything else
      // yields a static one.
      JSContext context = myContext.peekJSElementToApply() instanceof JSApplyInstanceContextElement
                          ? JSContext.INSTANCE
                          : JSContext.STATIC;
      JSDocComment comment = JSStubBasedPsiTreeUtil.findDocComment(psiElement);
      explicitType = comment != null && comment.hasNamespaceTag();
      JSQualifiedNameImpl namespace = JSQualifiedNameImpl.fromQualifiedName(type);
      boolean fromExportList = CommonJSUtil.isExportNamespace(namespace);
      PsiElement source = comment != null ? comment : psiElement;

      JSNamespace resolved = JSNamedTypeFactory.createNamespace(namespace, context, source, explicitType, true, fromExportList);

      addNamespace(resolved, explicitType ? EXPLICIT_TYPE_MARKER_ELEMENT : psiElement);
    }

    // Marks the element unknown only if no declared type, function initializer or explicit
    // namespace produced a result.
    if (!functionTypeDefinitelyFromInitializer && jsType == null && !explicitType) {
      myTypeProcessor.setUnknownElement(psiElement);
    }
  }

  /**
   * @return true if the initializer reference resolved locally to a named element
   */
  protected boolean tryAddTypeFromInitializerReference(@NotNull PsiElement resolveResult) {
    final String initializerReference;
    initializerReference =
      resolveResult instanceof JSDefinitionExpression ? ((JSDefinitionExpression)resolveResult).getInitializerReference()
      : resolveResult instanceof JSProperty ? ((JSProperty)resolveResult).getInitializerReference()
      : resolveResult instanceof JSVariable ? ((JSVariable)resolveResult).getLiteralOrReferenceInitializerText()
      : resolveResult instanceof JSExportAssignment ? ((JSExportAssignment)resolveResult).getInitializerReference()
      : null;
    // A quoted initializer is a string literal, not a reference, so it is not resolved. The method
    // returns true once the reference resolves locally to a named element, whether or not
    // processItem ran.
    if (initializerReference != null && !StringUtil.isQuotedString(initializerReference)) {
      PsiElement localResolve = JSStubBasedPsiTreeUtil.resolveLocally(initializerReference, resolveResult);
      if (localResolve instanceof JSNamedElement) {
        processItem(localResolve, JSEvaluateContext.JSEvaluationPlace.DEFAULT, this::addTypeFromResolveResult);
        return true;
      }
    }
    return false;
  }

  protected @NotNull JSExpectedTypeKind getContextualExpectedTypeKind() {
    JSExpectedTypeKind kind = isContextualOverloadEvaluation()
                              ? JSExpectedTypeKind.CONTEXTUAL_WITH_OVERLOADS
                              : JSExpectedTypeKind.CONTEXTUAL;
    return kind;
  }

  private void simpleEvalType(final JSExpression rawqualifier, final JSExpression lOperand) {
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
    // On recursion the processor's state is set to Undefined rather than being left as resolved.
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
    JSRecursionGuard context = recursionGuardHolder.get();
    return context == null || !context.isAlreadyProcessingItem(element, place);
  }

  /**
   * Runs the consumer unless this element is already being processed at the same place on this
   * thread; the same element at a different place is allowed. The finally block releases the pair
   * even when the consumer throws.
   */
  public static <T extends PsiElement> boolean processWithEvaluationGuard(final @NotNull T element,
                                                                          final @NotNull JSEvaluateContext.JSEvaluationPlace place,
                                                                          final @NotNull Consumer<T> runnable) {
    return runWithRecursionGuard(context -> {
      if (context.isAlreadyProcessingItem(element, place)) {
        return false;
      }

      try {
        context.addProcessingItem(element, place);
        runnable.accept(element);
      }
      finally {
        context.removeProcessingItem(element, place);
      }

      return true;
    });
  }

  /**
   * Only the call that created the guard resets it, so a nested call never clears state that an
   * outer evaluation still depends on.
   */
  public static boolean runWithRecursionGuard(final @NotNull Function<JSRecursionGuard, Boolean> runnable) {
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

  /**
   * A null expression always yields null.
   */
  @Contract("null,_->null")
  public static JSType getExpressionTypeWithGuard(final @Nullable JSExpression expression,
                                                  final @NotNull JSEvaluateContext.JSEvaluationPlace place) {
    return expression == null ? null : JSResolveUtil.getElementJSType(expression, place);
  }

  public @Nullable JSType getExpressionTypeWithGuard(final @Nullable JSExpression expression, final boolean applyExpectedType) {
    if (expression == null) return null;
    JSType type = getExpressionTypeInContext(expression);
    if (applyExpectedType) {
      // Widens the evaluated type by the contextual type at the expression, using the TypeScript
      // rules when the expression is TypeScript.
      return widenExpressionTypeByContextualType(expression, DialectDetector.isTypeScript(expression), type);
    }
    return type;
  }

  protected void applyContextAndProcessResolvedElement(final @NotNull PsiElement resolve) {
    // a destructuring property on top of the context is looked up among the members of the resolved element
    if (myContext.peekJSElementToApply() instanceof JSApplyPropertyElement) {
      // The destructuring property is removed from the top of the context while members are looked
      // up, so it is not applied a second time.
      myContext.processWithoutTopJSElementToApply(peek -> applyDestructuringPropertyAndProcessResolvedElement(resolve, (JSApplyPropertyElement)peek));
    }
    else {
      myTypeProcessor.processResolvedElement(resolve, myContext);
    }
  }

  private boolean applyDestructuringPropertyAndProcessResolvedElement(final @NotNull PsiElement resolve, final @NotNull JSApplyPropertyElement property) {
    final String name = property.getName();

    JSResolveProcessorBase processor = new JSResolveProcessorBase(name) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Unnamed elements always pass; named ones must match the property name. Returning true
        // keeps the processor going over every candidate.
        if ((!(element instanceof JSPsiNamedElementBase)) || name.equals(((JSPsiNamedElementBase)element).getName())) {
          processWithEvaluationGuard(element, JSEvaluateContext.JSEvaluationPlace.EXPORTED_ELEMENT, JSTypeEvaluator.this::addTypeFromResolveResult);
        }
        return true;
      }
    };

    PsiElement place = myContext.getProcessedExpression();
    // With no expression being processed, the resolved element itself serves as the lookup place.
    if (place == null) place = resolve;

    // The lookup uses a new context for the target file instead of the current one.
    return QualifiedItemProcessor.processResolvedElement(resolve, new JSEvaluateContext(myContext.targetFile), processor, place);
  }

  private <T extends PsiElement> boolean evaluateWithComplexityCheck(final @NotNull T element,
                                                                     final @NotNull JSEvaluateContext.JSEvaluationPlace place,
                                                                     final @NotNull Consumer<T> runnable) {
    return getComplexityTracker().runComplexTask(() -> processItem(element, place, runnable));
  }

  private static @NotNull JSEvaluatorComplexityTracker getComplexityTracker() {
    // Precondition: a recursion guard must be active on this thread, otherwise the holder returns
    // null.
    JSEvaluatorComplexityTracker complexityTracker = recursionGuardHolder.get().getComplexityTracker();
    return complexityTracker;
  }

  protected boolean isAstAccessAllowed(final @NotNull PsiElement context) {
    return isAstAccessAllowed(context, false);
  }

  protected boolean isAstAccessAllowed(final @NotNull PsiElement context, final boolean allowAccessInNonTargetFile) {
    // Both the context must allow AST access and the element must be in the current file, unless
    // access in other files is explicitly allowed.
    return myContext.isAstAccessAllowed() && (allowAccessInNonTargetFile || isFromCurrentFile(context));
  }

}
