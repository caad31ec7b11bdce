/*
 * Computes TypeScript-aware types for JavaScript and TypeScript expressions by overriding the
 * hooks that ES6TypeEvaluator calls while it walks an expression and its resolve results. Each
 * hook either reports types through addType into the shared myTypeProcessor or hands the case back
 * to the superclass. Most hooks first check DialectDetector.isTypeScript on the element and keep
 * the base behaviour for plain JavaScript. Shared state comes from myContext: the reference
 * expression being processed, the target file, and a stack of pending call or instance apply
 * elements that decides whether signatures contribute return types.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6TypeEvaluator;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.types.TypeScriptOverloadContextualType;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterfaceClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNotNullExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluationHelper;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveExpandTransformer;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTupleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeEvaluator extends ES6TypeEvaluator {
  /**
   * True for any element that is neither a JSVariable nor a JSFunction; addTypeFromInternalModules
   * uses it to tell whether a merged set of resolve results holds a declaration that carries its
   * own type, such as a class or interface.
   */
  private static final Condition<PsiElement> HAS_DECLARATIONS = TypeScriptTypeEvaluator::hasInnerDeclarations;
  /**
   * Qualified name of the marker generic recognised by doExtractThisType; the single type argument
   * of ThisType<T> becomes the type of `this` inside object literal methods.
   */
  private static final String THIS_TYPE_NAME = "ThisType";

  /**
   * Kept for callers that have no JSTypeEvaluationHelper; it only forwards to the base
   * constructor.
   */
  @Deprecated
  public TypeScriptTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor) {
    super(context, processor);
  }

  public TypeScriptTypeEvaluator(@NotNull JSEvaluateContext context, @NotNull JSTypeProcessor processor,
                                 @NotNull JSTypeEvaluationHelper helper) {
    super(context, processor, helper);
  }

  /**
   * Returns the maximum subtype of {@code type} which is falsy. If there is no falsy subtype, returns null.
   * <ul>
   *   <li> {@code string} -> {@code ""}</li>
   *   <li> {@code number} -> {@code 0}</li>
   *   <li> {@code {}} -> {@code null}</li>
   * </ul>
   */
  @Nullable
  private static JSType toFalsy(@Nullable JSType type, JSTypeSource source) {
    // Types that JSTypeCastUtil already reports as falsy are their own largest falsy subtype, so
    // they come back unchanged.
    if (JSTypeCastUtil.isFalsy(type)) {
      return type;
    }

    // Literal string types are excluded because a literal that was not already reported falsy,
    // such as "abc", has no falsy subtype and must end at the final null.
    if (type instanceof JSStringType && !(type instanceof JSStringLiteralTypeImpl)) {
      return new JSStringLiteralTypeImpl("", false, source);
    }

    if (type instanceof JSNumberType && !(type instanceof JSNumberLiteralTypeImpl)) {
      // A general number narrows to the literal 0, built with value 0.0 and source text "0".
      return new JSNumberLiteralTypeImpl(0.0, false, source, "0");
    }

    if (type instanceof JSBigIntType && !(type instanceof JSBigIntLiteralTypeImpl)) {
      // A general bigint narrows to the literal 0n.
      return new JSBigIntLiteralTypeImpl(BigInteger.ZERO, false, source, "0n");
    }

    if (type instanceof JSBooleanType && !(type instanceof JSBooleanLiteralTypeImpl)) {
      // A general boolean narrows to the literal false.
      return new JSBooleanLiteralTypeImpl(false, false, source);
    }

    // Objects, functions, unrecognised types and non-falsy literals have no falsy subtype, so null
    // means this part can never be what `&&` yields from its left side.
    return null;
  }

  @Nullable
  private static JSType toFalsyTypeAfterAndOperator(@Nullable JSType type, JSTypeSource source) {
    // Expanding first turns aliases and nested unions into one JSCompositeTypeImpl, whose parts
    // can then be narrowed one by one.
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);

    if (type instanceof JSCompositeTypeImpl) {
      List<JSType> allFalsy = ContainerUtil.newArrayList();

      // Each part is narrowed on its own, e.g. string | number | Foo gives "" and 0, while Foo
      // adds nothing.
      for (JSType part : ((JSCompositeTypeImpl)type).getTypes()) {
        JSType falsy = toFalsy(part, source);
        if (falsy != null) {
          allFalsy.add(falsy);
        }
      }
      // Null when no part can be falsy, e.g. a left operand of type Foo, so the caller then adds
      // only the right operand's type.
      return allFalsy.isEmpty() ? null : new JSCompositeTypeImpl(source, allFalsy);
    }
    else {
      return toFalsy(type, source);
    }
  }

  /**
   * Strips null and undefined from both operands before the base works out the `+` result, so
   * string | undefined plus number is treated like string plus number.
   */
  @Override
  protected void evaluatePlusType(@NotNull JSBinaryExpression binaryExpression, @Nullable JSType lProcType, @Nullable JSType rProcType) {
    super.evaluatePlusType(binaryExpression,
                           JSCompositeTypeImpl.optimizeTypeIfComposite(lProcType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED),
                           JSCompositeTypeImpl.optimizeTypeIfComposite(rProcType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED));
  }

  @Override
  protected void evaluateAndOrOrType(
    @NotNull final JSExpression rawqualifier,
    @NotNull final IElementType sign,
    @Nullable JSType lProcType,
    @Nullable JSType rProcType
  ) {
    // strictNullChecks is only read from the TypeScript config for TypeScript code; plain
    // JavaScript always takes the non-strict path.
    boolean isTypeScript = DialectDetector.isTypeScript(rawqualifier);
    boolean strictNullChecks = isTypeScript && TypeScriptConfigUtil.strictNullChecks(rawqualifier);

    // Under strict null checks the left operand is narrowed to the values that can actually be the
    // result: for `a || b` only the truthy part of a, for `a && b` only its falsy part.
    if (strictNullChecks) {
      if (sign == JSTokenTypes.OROR) {
        lProcType = JSCompositeTypeImpl.optimizeTypeIfComposite(lProcType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_FALSY);
      }
      else if (sign == JSTokenTypes.ANDAND) {
        lProcType = toFalsyTypeAfterAndOperator(lProcType, JSTypeSourceFactory.createTypeSource(rawqualifier, true));
      }
    }

    // In TypeScript `a || b` with both sides known produces a single best common type instead of
    // two separate candidates, and nothing else is added.
    if (isTypeScript && lProcType != null && rProcType != null && sign == JSTokenTypes.OROR) {
      // `a || b` -> best common type of `a` and `b`
      JSType common = TypeScriptTypeRelations.getBestChoiceType(lProcType, rProcType, rawqualifier);
      addType(common, rawqualifier);
      return;
    }

    // The left type is added for `||` when one side is unknown, for JavaScript, and under strict
    // null checks. In non-strict TypeScript `x && "s"` yields only string. Under strict checks
    // `obj && obj.name` with obj: Foo also yields only the name's type, because the narrowing
    // above left the left side null.
    if (lProcType != null && (sign == JSTokenTypes.OROR || !isTypeScript || strictNullChecks)) {
      addType(lProcType, rawqualifier);
    }

    if (rProcType != null) {
      addType(rProcType, rawqualifier);
    }

    // Neither operand has a type, so the whole expression is reported unknown rather than left
    // empty.
    if (lProcType == null && rProcType == null) {
      myTypeProcessor.setUnknownElement(rawqualifier);
    }
  }

  @Override
  protected boolean addTypeFromDialectSpecificElements(PsiElement resolveResult) {
    // Returns true when the element was handled here, even if it added no type; anything not
    // matched falls through to the base implementation.
    if (resolveResult instanceof TypeScriptPropertySignature) {
      TypeScriptPropertySignature propertySignature = (TypeScriptPropertySignature)resolveResult;
      final JSTypeDeclaration propertyType = propertySignature.getTypeDeclaration();

      // A property signature whose declared type is itself a function, e.g. `m: () => void`, is
      // processed like a function so calls on it resolve. Any other declared type adds the
      // property's JSType. With no declaration, nothing is added but the element still counts as
      // handled.
      if (propertyType instanceof JSFunction) {
        processFunction((JSFunction)propertyType);
      }
      else if (propertyType != null) {
        final JSType jsType = propertySignature.getJSType();
        addType(jsType, resolveResult);
      }
      return true;
    }
    else if (resolveResult instanceof TypeScriptModule) {
      addTypeFromModule((TypeScriptModule)resolveResult);
      return true;
    }
    else if (resolveResult instanceof TypeScriptImportStatement) {
      addTypeFromImportStatement((TypeScriptImportStatement)resolveResult);
      return true;
    }
    else if (resolveResult instanceof TypeScriptIndexSignature) {
      final JSReferenceExpression expression = myContext.getProcessedExpression();
      // Without a reference expression being processed, an index signature is not handled here and
      // drops through to the superclass call at the end.
      if (expression != null) {
        JSType type = ((TypeScriptIndexSignature)resolveResult).getMemberType();
        addType(type, resolveResult);
        return true;
      }
    }
    else if (resolveResult instanceof TypeScriptCallSignature) {
      JSApplyContextElement peek = myContext.peekJSElementToApply();
      TypeScriptCallSignature callSignature = (TypeScriptCallSignature)resolveResult;

      // A construct signature (`new (...)`) needs the top apply element to be an instance apply
      // holding a new-expression, and a plain call signature needs a call apply. For example, a
      // call signature reached while evaluating `new X()` contributes nothing.
      final boolean correctPeek = callSignature.hasNew() ? peek instanceof JSApplyInstanceContextElement &&
                                                           ((JSApplyInstanceContextElement)peek).getNewExpression() != null
                                                         : peek instanceof JSApplyCallElement;
      if (correctPeek) {
        // The matched apply element is taken off the stack while the return type is added, so the
        // call this signature consumed is not applied again to its own result.
        myContext.processWithoutTopJSElementToApply(() -> addType(callSignature.getReturnType(), resolveResult, true));
      }
      // Answers true even when the peek did not match, so a signature of the wrong kind adds no
      // type and is not offered to the superclass.
      return true;
    }
    else if (resolveResult instanceof TypeScriptGlobalModuleExportDeclaration) {
      // Each module named by a global module export declaration is typed as if it were reached
      // through an external module reference.
      for (PsiElement e: ((TypeScriptGlobalModuleExportDeclaration)resolveResult).getModules()) {
        addTypeFromExternalModuleReferenceResolveResult(e);
      }
      return true;
    }

    return super.addTypeFromDialectSpecificElements(resolveResult);
  }

  private void addTypeFromModule(TypeScriptModule resolveResult) {
    myContext.getProcessedExpression();
    // A shorthand ambient module, declared without a body, is typed as any.
    if (resolveResult.isShorthandAmbientModule()) {
      addType(JSAnyType.get(resolveResult, true), resolveResult);
    } else {
      addTypeFromLocalModule(resolveResult);
    }
  }

  private boolean shouldAddLocalModule(boolean hasType, boolean isJavaScriptContext) {
    // Returns false only when the processor is a PsiScopeProcessor, the expression is not
    // JavaScript, no merged element carries its own declarations, and apply elements are pending.
    // In that case a bare namespace type would only stand in the way of the call or instance being
    // evaluated.
    return !(myTypeProcessor instanceof PsiScopeProcessor) ||
           isJavaScriptContext ||
           hasType ||
           myContext.isJSElementsToApplyEmpty();
  }

  private void addTypeFromLocalModule(@NotNull TypeScriptModule resolveResult) {
    // Unnamed modules add nothing; named ones become a named type in STATIC context whose source
    // is the module's context element.
    final String name = resolveResult.getName();
    if (!StringUtil.isEmpty(name)) {
      final JSTypeSource source = JSTypeSourceFactory.createTypeSource(resolveResult.getContext(), true);
      final JSType jsType = JSNamedTypeFactory.createType(name, source, JSContext.STATIC);
      addType(jsType, resolveResult);
    }
  }

  private void addTypeFromImportStatement(TypeScriptImportStatement resolveResult) {
    // An internal reference such as `import x = A.B` takes priority. Otherwise each module an
    // external `import x = require("m")` resolves to is typed separately.
    processItem(resolveResult, JSEvaluateContext.JSEvaluationPlace.DEFAULT, importStatement -> {
      TypeScriptEntityName internalModuleReference = importStatement.getInternalModuleReference();
      TypeScriptExternalModuleReference externalModuleReference = importStatement.getExternalModuleReference();

      if (internalModuleReference != null) {
        Collection<PsiElement> elements = JSResolveResult.toElements(internalModuleReference.multiResolve(false));
        addTypeFromInternalModules(elements);
      }
      else if (externalModuleReference != null) {
        Collection<PsiElement> elements = externalModuleReference.multiResolve();

        for (PsiElement element : elements) {
          addTypeFromExternalModuleReferenceResolveResult(element);
        }
      }
    });
  }

  private void addTypeFromInternalModules(Collection<PsiElement> elements) {
    // An empty collection adds nothing; a single result needs no merging rules and goes straight
    // to addTypeFromResolveResult.
    if (elements.isEmpty()) {
      return;
    }
    if (elements.size() == 1) {
      PsiElement item = ContainerUtil.getFirstItem(elements);
      assert item != null;
      addTypeFromResolveResult(item);
      return;
    }

    // Several results come from declaration merging, e.g. a namespace and a class of the same
    // name; without a processed expression they are all dropped.
    JSReferenceExpression expression = myContext.getProcessedExpression();

    if (expression == null) {
      return;
    }

    List<TypeScriptModule> modules = elements.stream().filter(TypeScriptModule.class::isInstance).map(TypeScriptModule.class::cast).collect(Collectors.toList());

    if (!modules.isEmpty()) {
      // hasType becomes true once any result is neither a variable nor a function, which lets
      // shouldAddLocalModule keep the namespace type in scope-processor lookups.
      boolean hasType = !ContainerUtil.filter(elements, HAS_DECLARATIONS).isEmpty();
      boolean isJavaScriptContext = DialectDetector.isJavaScript(expression);

      if (shouldAddLocalModule(hasType, isJavaScriptContext)) {
        // Only the first module adds a named type, so several merged namespace blocks with one
        // name produce one type rather than duplicates.
        TypeScriptModule module = ContainerUtil.getFirstItem(modules);
        assert module != null;
        addTypeFromLocalModule(module);
      }
    }

    // Results that are not modules are typed individually after the namespace type has been added.
    for (PsiElement element: elements) {
      if (element instanceof TypeScriptModule) {
        // modules are handled above
        continue;
      }
      addTypeFromResolveResult(element);
    }
  }

  private static boolean hasInnerDeclarations(PsiElement element) {
    return !(element instanceof JSVariable) && !(element instanceof JSFunction);
  }

  @Override
  protected JSType modifyTypeForEnumType(@NotNull JSResolvableType type, @NotNull JSFieldVariable jsVariable) {
    // A TypeScript enum member gets an enum literal type that may later be widened to its enum;
    // any other field keeps the type it was given.
    return jsVariable instanceof TypeScriptEnumField ? JSNamedTypeFactory.createEnumLiteralType(type, jsVariable).copyWithAllowWidening(true) : type;
  }

  @Override
  protected void addTypeFromVariableResolveResult(@NotNull JSFieldVariable jsVariable) {
    // After the base handling, a variable in the current file whose initializer is a call through
    // a reference, such as `const m = require("m")`, is also evaluated as a module call, but only
    // while the qualified lookup has not resolved yet.
    super.addTypeFromVariableResolveResult(jsVariable);
    if (shouldProcessVariableWithInitializer(jsVariable) && jsVariable instanceof JSVariable) {
      processRequireCallInitializer((JSVariable)jsVariable);
    }
  }

  @Override
  protected void processThisQualifierExpression(@NotNull JSThisExpression rawqualifier,
                                                @NotNull JSClass jsClass,
                                                @NotNull JSContext staticOrInstance) {

    final String name = jsClass.getQualifiedName();
    if (name != null) {
      // In instance context a generic class's `this` becomes the class's this-type applied to its
      // own type parameters, e.g. `this` in class Box<T> is typed as Box<T>. Static context,
      // non-generic classes and classes without a qualified name use the base behaviour.
      TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(jsClass);

      if (typeParameters.length > 0 && staticOrInstance == JSContext.INSTANCE) {
        JSTypeSource source = JSTypeSourceFactory.createTypeSource(rawqualifier, true);
        JSTypeSource classNameSource = JSTypeSourceFactory.createTypeSource(jsClass, true);
        List<JSType> types = TypeScriptGenericTypesEvaluator.buildGenericParameters(typeParameters);
        JSType thisType = createTypeForThisExpression(JSContext.INSTANCE, jsClass, classNameSource);

        addType(new JSGenericTypeImpl(source, thisType, types), jsClass);

        return;
      }
    }

    super.processThisQualifierExpression(rawqualifier, jsClass, staticOrInstance);
  }

  @NotNull
  @Override
  protected JSType createTypeForThisExpression(
    @NotNull JSContext staticOrInstance,
    @NotNull JSClass jsClass,
    @NotNull JSTypeSource typeSource
  ) {
    // TypeScript wraps the named class type in TypeScriptGenericThisTypeImpl, the polymorphic this
    // type that substituteThisType later rebinds to a concrete class.
    if (!DialectDetector.isTypeScript(jsClass)) {
      return super.createTypeForThisExpression(staticOrInstance, jsClass, typeSource);
    }

    final String name = jsClass.getQualifiedName();
    // A class without a qualified name is logged as an error and typed any, so evaluation
    // continues instead of throwing.
    if (name == null) {
      Logger.getInstance(TypeScriptTypeEvaluator.class).error(new IllegalArgumentException("name can't be null"));
      return JSAnyType.get(typeSource);
    }
    return new TypeScriptGenericThisTypeImpl(typeSource, JSNamedTypeFactory.createType(name, typeSource, staticOrInstance));
  }

  private void processRequireCallInitializer(@NotNull JSVariable jsVariable) {
    JSExpression initializer = jsVariable.getInitializerOrStub();

    if (initializer instanceof JSCallExpression) {
      JSCallExpression callExpression = (JSCallExpression)initializer;
      JSExpression methodExpression = callExpression.getMethodExpression();

      if (methodExpression instanceof JSReferenceExpression) {
        // The dialect flag passed along is taken from the variable's own file, not from the call.
        processRequireMethodCall((JSCallExpression)initializer, (JSReferenceExpression)methodExpression, DialectDetector
          .isTypeScript(jsVariable));
      }
    }
  }

  private boolean shouldProcessVariableWithInitializer(@NotNull PsiElement context) {
    // All three must hold: the element is in the current file, the processor is a
    // QualifiedItemProcessor, and that processor has not resolved yet; otherwise the require
    // initializer is skipped.
    return isFromCurrentFile(context) &&
           myTypeProcessor instanceof QualifiedItemProcessor &&
           !((QualifiedItemProcessor)myTypeProcessor).resolved.isResolved();
  }

  @Override
  protected void addTypeFromExternalModuleReferenceResolveResult(@NotNull final PsiElement moduleCandidate, boolean fromRequire) {
    // A module with an `export =` assignment is typed only by that assignment; the base module
    // handling is used only when there is none.
    TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(moduleCandidate);
    if (exportAssignment != null) {
      evaluateExportAssignment(exportAssignment);
    }
    else {
      super.addTypeFromExternalModuleReferenceResolveResult(moduleCandidate, fromRequire);
    }
  }

  @Override
  protected void evaluateExportAssignment(@NotNull JSExportAssignment assignment) {
    // For `export = Name`, the name is resolved locally with merged results so that, for example,
    // a function and a namespace of the same name both contribute; when nothing resolves, the base
    // evaluation runs instead.
    if (assignment instanceof TypeScriptExportAssignment) {
      String reference = assignment.getInitializerReference();
      if (reference != null) {
        // try to evaluate assignment using merged results
        List<PsiElement> elements = JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(reference, assignment);
        for (PsiElement element : elements) {
          addTypeFromResolveResult(element);
        }

        if (!elements.isEmpty()) {
          return;
        }
      }
    }

    super.evaluateExportAssignment(assignment);
  }

  @Override
  protected boolean evaluateDialectSpecificTypes(JSExpression rawQualifier) {
    if (rawQualifier instanceof TypeScriptCastExpression) {
      TypeScriptType typeScriptType = ((TypeScriptCastExpression)rawQualifier).getType();

      // `x as const` is typed by its operand in context, which keeps literal types; any other cast
      // is typed by the target type. A cast with no target type falls through to the superclass.
      if (((TypeScriptCastExpression)rawQualifier).isConstCast()) {
        addType(getExpressionTypeInContext(((TypeScriptCastExpression)rawQualifier).getExpression()), rawQualifier);
        return true;
      }

      if (typeScriptType != null) {
        JSType type = typeScriptType.getJSType();
        addType(type, rawQualifier);
        return true;
      }
    }
    else if (rawQualifier instanceof TypeScriptNotNullExpression) {
      JSExpression expression = ((TypeScriptNotNullExpression)rawQualifier).getExpression();
      // `x!` strips null and undefined from the expanded operand type, so string | null |
      // undefined becomes string.
      JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(getExpressionTypeInContext(expression));

      addType(JSCompositeTypeImpl.optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED), rawQualifier);
      return true;
    }

    return super.evaluateDialectSpecificTypes(rawQualifier);
  }

  @Override
  protected void addTypeFromClassWithQName(@NotNull JSClass resolveResult) {
    // A TypeScript class reference is typed as the class's static side. Its source is chosen by
    // getSourceForTypeContext, so the type is tied to the reference when the class sits in the
    // target file.
    if (!DialectDetector.isTypeScript(resolveResult)) {
      super.addTypeFromClassWithQName(resolveResult);
      return;
    }

    JSReferenceExpression processedExpression = myContext.getProcessedExpression();

    PsiElement source = getSourceForTypeContext(resolveResult, processedExpression);
    addType(resolveResult.getStaticJSType(), source);
  }

  private PsiElement getSourceForTypeContext(PsiElement resolveResult, JSReferenceExpression processedExpression) {
    // The processed reference becomes the source only when one exists and the class is in the same
    // file as myContext.targetFile; otherwise the class itself is the source.
    PsiElement source = processedExpression == null || !resolveResult.getContainingFile().isEquivalentTo(myContext.targetFile)
                        ? resolveResult
                        : processedExpression;
    return source;
  }

  @Override
  protected void addTypeFromResolvedImport(PsiElement referencedElement) {
    // An imported namespace becomes its named static type, and a default-exported interface is
    // typed by resolving the interface directly; every other import goes to the superclass.
    if (referencedElement instanceof TypeScriptModule) {
      addTypeFromLocalModule((TypeScriptModule)referencedElement);
    }
    else if (referencedElement instanceof ES6ExportDefaultAssignment) {
      JSElement element = ((ES6ExportDefaultAssignment)referencedElement).getStubSafeElement();
      if (element instanceof TypeScriptInterfaceClass) {
        addTypeFromResolveResult(element);
      }
      else {
        super.addTypeFromResolvedImport(referencedElement);
      }
    }
    else {
      super.addTypeFromResolvedImport(referencedElement);
    }
  }

  @NotNull
  @Override
  public List<JSType> getComponentTypeFromProcessor(@Nullable JSExpression rawqualifier, @Nullable JSType type) {
    // Arrays, unknown types and unions that are not strict TypeScript unions keep the base
    // component logic; the code below handles record-like types.
    if (type instanceof JSArrayType || type == null ||
        (type instanceof JSUnionType && !JSTypeCastUtil.isStrictTypeScriptUnionType((JSUnionType)type))) {
      return super.getComponentTypeFromProcessor(rawqualifier, type);
    }

    if (rawqualifier instanceof JSIndexedPropertyAccessExpression) {
      final JSRecordType recordType = type.asRecordType();

      // A record with no members gives the base logic a chance instead of answering any.
      if (!recordType.hasMembers()) {
        return super.getComponentTypeFromProcessor(rawqualifier, type);
      }

      final JSExpression indexExpression = ((JSIndexedPropertyAccessExpression)rawqualifier).getIndexExpression();

      String propertyName = null;
      // A string literal index names the property directly, e.g. obj["a"] looks up "a".
      if (indexExpression instanceof JSLiteralExpression) {
        String value = ((JSLiteralExpression)indexExpression).getStringValue();
        if (value != null) {
          propertyName = value;
        }
      }
      // A symbol reference index overrides the literal check and becomes its bracketed text, e.g.
      // obj[Symbol.iterator] looks up "[Symbol.iterator]", the form used for computed symbol
      // members.
      if (JSPsiImplUtils.isSymbolRef(indexExpression)) {
        propertyName = "[" + indexExpression.getText() + "]";
      }

      if (propertyName != null) {
        final JSRecordType.PropertySignature member = recordType.findPropertySignature(propertyName);
        // A named member is returned only for TypeScript; in JavaScript the lookup carries on to
        // the indexers.
        if (member != null && DialectDetector.isTypeScript(rawqualifier)) {
          return Collections.singletonList(member.getJSType());
        }
      }

      final List<JSRecordType.IndexSignature> indexSignatures = ContainerUtil.newArrayList();
      // The string indexer is tried before the numeric one, and the first whose parameter type
      // accepts the index expression's type supplies the member type, e.g. obj[key] with key:
      // string and `[k: string]: Foo` gives Foo.
      ContainerUtil.addIfNotNull(indexSignatures, recordType.findIndexer(JSRecordType.IndexSignatureKind.STRING));
      ContainerUtil.addIfNotNull(indexSignatures, recordType.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC));

      if (!indexSignatures.isEmpty()) {
        final JSType expressionTypeType = indexExpression != null ? getExpressionTypeInContext(indexExpression) : null;

        if (expressionTypeType != null) {
          final ProcessingContext processingContext = JSTypeComparingContextService.getProcessingContextWithCache(indexExpression);

          for (JSRecordType.IndexSignature signature : indexSignatures) {
            if (JSResolveUtil.isAssignableJSType(signature.getMemberParameterType(), expressionTypeType, processingContext)) {
              return Collections.singletonList(signature.getMemberType());
            }
          }
        }

        // Indexers exist but none accepts the index type, or the index type is unknown, so the
        // access is typed any.
        return Collections.singletonList(JSAnyType.get(rawqualifier, false));
      }
      else {
        return Collections.singletonList(JSAnyType.get(rawqualifier, false));
      }
    }
    else {
      // For any other use of the type, such as iteration, composite parts are expanded first;
      // failing that, the numeric indexer's member type is used, and with no indexer the list is
      // empty.
      List<JSType> candidates = getComponentTypeWithExpandingComposite(rawqualifier, type);
      if (!candidates.isEmpty()) {
        return candidates;
      }

      final JSRecordType recordType = type.asRecordType();
      JSRecordType.IndexSignature indexer = recordType.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC);
      return indexer == null ? ContainerUtil.emptyList() : Collections.singletonList(indexer.getMemberType());
    }
  }

  @Override
  protected void addTypeFromLiteralExpression(@NotNull JSExpression rawqualifier) {
    if (!DialectDetector.isTypeScript(rawqualifier)) {
      super.addTypeFromLiteralExpression(rawqualifier);
      return;
    }

    // In TypeScript an XML or JSX literal is typed any; every other literal keeps the base logic.
    if (rawqualifier instanceof JSXmlLiteralExpression) {
      addType(JSAnyType.get(rawqualifier, true), rawqualifier);
    }
    else {
      super.addTypeFromLiteralExpression(rawqualifier);
    }
  }

  @Override
  protected JSType getIndexedPropertyAccessType(@NotNull JSIndexedPropertyAccessExpression rawqualifier) {
    if (!DialectDetector.isTypeScript(rawqualifier)) {
      return super.getIndexedPropertyAccessType(rawqualifier);
    }
    final JSExpression qualifier = rawqualifier.getQualifier();
    final JSType qualifierTypeType = getExpressionTypeInContext(qualifier);
    final JSExpression indexExpression = rawqualifier.getIndexExpression();
    final JSType indexExpressionType = getExpressionTypeInContext(indexExpression);
    // Both the qualifier and index types must be known and the index must not be a symbol
    // reference; otherwise the base logic runs.
    if (qualifierTypeType != null && indexExpressionType != null && !JSPsiImplUtils.isSymbolRef(indexExpression)) {

      // A numeric index reuses the array component type when exactly one candidate comes back with
      // a strict source, e.g. arr[0] on arr: string[] gives string.
      if (indexExpressionType instanceof JSNumberType) {
        List<JSType> results = getComponentTypeFromArrayExpression(rawqualifier, rawqualifier.getQualifier());
        if (results.size() == 1) {
          JSType type = results.get(0);
          if (type.isSourceStrict()) {
            return type;
          }
        }
      }

      // In every other case the result is a deferred indexed-access type over the qualifier and
      // index types, standing for T[K] and worked out later.
      return new TypeScriptIndexedAccessJSTypeImpl(qualifierTypeType, indexExpressionType,
                                                   JSTypeSourceFactory.createTypeSource(rawqualifier, true));
    }
    else {
      return super.getIndexedPropertyAccessType(rawqualifier);
    }
  }

  @NotNull
  @Override
  protected ResolveResult[] getResolveResultsFromQualifier(@NotNull final JSReferenceExpression qualifier) {
    // Only arrays with more than one result that include a module are filtered; any other array is
    // returned as is.
    final ResolveResult[] resolveResult = super.getResolveResultsFromQualifier(qualifier);
    boolean hasModules = false;
    for (ResolveResult result : resolveResult) {
      if (result.getElement() instanceof TypeScriptModule) {
        hasModules = true;
        break;
      }
    }
    if (hasModules && resolveResult.length > 1) {
      List<ResolveResult> newResults = ContainerUtil.newArrayListWithCapacity(resolveResult.length);
      Set<String> visitedQualifiers = ContainerUtil.newHashSet();
      for (ResolveResult result : resolveResult) {
        PsiElement element = result.getElement();
        if (!(element instanceof TypeScriptModule)) {
          newResults.add(result);
        } else {
          TypeScriptModule module = ((TypeScriptModule)element);
          // Module augmentations are dropped, and among modules only the first with a given
          // qualified name is kept, so a namespace declared twice counts once; non-module results
          // are always kept.
          if (!module.isAugmentation() && visitedQualifiers.add(module.getQualifiedName())) {
            newResults.add(result);
          }
        }
      }
      ResolveResult[] results =
        newResults.size() == resolveResult.length ? resolveResult
                                                  : newResults.toArray(ResolveResult.EMPTY_ARRAY);
      return results;
    }
    return resolveResult;
  }

  @Contract("null, _ -> false")
  private static boolean isTupleLikeType(@Nullable JSType type, boolean isTypeScript) {
    if (type == null) return false;
    if (type instanceof JSTupleType) return true;
    if (type instanceof JSGenericTypeImpl) {
      type = JSArrayType.GenericArrayBuilder.asArrayIfGenericType(type);
    }

    if (!isTypeScript || type instanceof JSUtilType) return false;

    if (type instanceof TypeScriptOverloadContextualType) {
      return true;
    }

    Ref<Boolean> isTuple = Ref.create(false);
    JSType finalType = type;
    // Any other type counts as tuple-like when its record form has a property "0", e.g. {0:
    // string}. The recursion guard keyed by the type id leaves the answer false if the same type
    // is re-entered.
    RecursionManager.doPreventingRecursion(type.getResolvedTypeId(), false, () -> {
      isTuple.set(finalType.asRecordType().hasProperty("0"));

      return true;
    });

    return isTuple.get();
  }

  @NotNull
  @Override
  protected JSType getArrayTypeFromExpressions(@NotNull JSArrayLiteralExpression rawQualifier, @NotNull Stream<JSExpression> expressions) {
    DialectOptionHolder holder = DialectDetector.dialectOfElement(rawQualifier);
    // For JavaScript a shared counter starting at 5 is passed to every element evaluation; for
    // TypeScript there is none.
    AtomicInteger typesToEvaluateLimit = holder != null && holder.isJavaScript() ? new AtomicInteger(5) : null;
    final List<JSType> types = expressions
      .map(expression -> getExpressionTypeForArrayLiteral(rawQualifier, expression, holder, typesToEvaluateLimit))
      .collect(Collectors.toList());

    final JSTupleTypeImpl type = new JSTupleTypeImpl(JSTypeSourceFactory.createTypeSource(rawQualifier, true), types, false, -1, false);

    // The literal starts out as a tuple of its element types. Destructuring targets and
    // non-contextual evaluation keep it as that tuple.
    if (JSDestructuringUtil.arrayLiteralCorrespondsToDestructuringArray(rawQualifier)) {
      return type;
    }
    else if (getContextualExpectedTypeKind() != JSExpectedTypeKind.CONTEXTUAL) {
      return type;
    }

    // In contextual evaluation the tuple survives only when the expected type is tuple-like, e.g.
    // `let t: [string, number] = ["x", 1]`; with no expected type, as in `let a = ["x", 1]`, it
    // becomes an array type.
    JSType result = isTupleLikeType(JSDialectSpecificHandlersFactory.findExpectedType(rawQualifier, getContextualExpectedTypeKind()),
                                    DialectDetector.isTypeScript(rawQualifier)) ? type : type.toArrayType(true);
    return result;
  }

  @NotNull
  @Override
  protected JSType getExpressionTypeForArrayLiteral(@Nullable JSExpression rawqualifier, @Nullable JSExpression expression, @Nullable DialectOptionHolder holder, @Nullable AtomicInteger typesToEvaluateLimit) {
    JSType expressionType = super.getExpressionTypeForArrayLiteral(rawqualifier, expression, holder, typesToEvaluateLimit);

    // A missing element type is replaced with the null type, so the tuple never holds a missing
    // entry.
    if (expressionType == null) {
      expressionType = createNullType(rawqualifier);
    }

    return expressionType;
  }

  @Override
  @Nullable
  protected JSType widenExpressionTypeByContextualType(JSExpression expression, boolean isTypeScript, JSType exprType) {
    return widenLiteralTypesIfNeeded(exprType, expression, isTypeScript);
  }

  @Nullable
  private JSType widenLiteralTypesIfNeeded(@Nullable JSType exprType, @Nullable JSExpression expression, boolean isTypeScript) {
    if (exprType == null) {
      return null;
    }

    // Widening applies only in TypeScript, only during contextual evaluation, and only to types
    // that are or contain literal types; everything else passes through unchanged.
    if (expression == null || !isTypeScript || getContextualExpectedTypeKind() != JSExpectedTypeKind.CONTEXTUAL) {
      return exprType;
    }
    if (!JSTypeUtils.isLiteralOrCompositeWithLiteralType(exprType)) {
      return exprType;
    }

    // The literal is expanded against the WIDENING expected type; an overload contextual type
    // leaves the literal unchanged.
    JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(expression, JSExpectedTypeKind.WIDENING);
    exprType =
      expectedType instanceof TypeScriptOverloadContextualType ? exprType
                                                               : JSTypeUtils.expandEnumAndLiteralTypeByExpectedType(exprType, TypeScriptTypeRelations
        .expandAndOptimizeTypeRecursive(expectedType));
    return exprType;
  }

  @Override
  protected boolean addTypeFromAmdModuleReference(@NotNull final JSParameter parameter) {
    // TypeScript parameters never take a type from an AMD module reference.
    return !DialectDetector.isTypeScript(parameter) && super.addTypeFromAmdModuleReference(parameter);
  }

  @Override
  protected void processThisQualifierInExecutionScope(@NotNull final JSThisExpression thisQualifier, final PsiElement thisScope) {
    if (thisScope instanceof TypeScriptFunction) {
      PsiElement context = thisScope;

      // For a function expression the context element is looked up from the `this` expression
      // itself, so it may be an enclosing function rather than thisScope.
      if (thisScope instanceof JSFunctionExpression) {
        context = JSContextResolver.findContextElement(thisQualifier);
      }

      if (context instanceof TypeScriptFunction) {
        JSType type = computeThisType((TypeScriptFunction)context);

        // When no this type can be computed, the base logic for the execution scope is used.
        if (type != null) {
          addType(type, thisQualifier);
          return;
        }
      }
    }

    super.processThisQualifierInExecutionScope(thisQualifier, thisScope);
  }

  @Nullable
  public JSType computeThisType(@NotNull TypeScriptFunction function) {
    // Precedence is an explicit `this:` parameter, then the this type of the contextual function
    // type, then the noImplicitThis rules below; null means none applied.
    JSType explicitThisType = function.getExplicitThisType();
    // explicit this type
    if (explicitThisType != null) {
      return explicitThisType;
    }

    if (function instanceof JSExpression) {
      JSType contextualType = JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)function, JSExpectedTypeKind.CONTEXTUAL);
      if (contextualType instanceof JSFunctionTypeImpl) {
        JSType thisType = ((JSFunctionTypeImpl)contextualType).getThisType();
        if (thisType != null) return thisType;
      }
    }

    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(function.getContainingFile());

    if (config != null && config.noImplicitThis()) {
      // --no-implicit-this
      PsiElement context = function.getContext();

      JSAssignmentExpression parentAssignment = ObjectUtils.tryCast(context, JSAssignmentExpression.class);
      if (parentAssignment != null) {
        return computeThisTypeFromAssignment(parentAssignment);
      }

      JSObjectLiteralExpression parentLiteral = ObjectUtils.tryCast(context, JSObjectLiteralExpression.class);
      if (parentLiteral != null) {
        return computeThisTypeFromLiteral(parentLiteral);
      }
    }

    return null;
  }

  @Nullable
  private JSType computeThisTypeFromAssignment(@NotNull JSAssignmentExpression assignment) {
    JSDefinitionExpression definitionExpression = assignment.getDefinitionExpression();

    if (definitionExpression == null) {
      return null;
    }

    JSExpression expression = definitionExpression.getExpression();

    // Both `a.b = f` and `a["b"] = f` give qualifier a; an unqualified target such as `f = ...`
    // yields null.
    JSReferenceExpression referenceExpression = ObjectUtils.tryCast(expression, JSReferenceExpression.class);
    JSIndexedPropertyAccessExpression indexer = ObjectUtils.tryCast(expression, JSIndexedPropertyAccessExpression.class);

    JSExpression qualifier = referenceExpression != null
                             ? referenceExpression.getQualifier()
                             : indexer != null ? indexer.getQualifier() : null;

    if (qualifier == null) {
      return null;
    }

    return getExpressionTypeInContext(qualifier);
  }

  @Nullable
  private JSType computeThisTypeFromLiteral(@NotNull JSObjectLiteralExpression parentLiteral) {
    // A contextual type supplies the this type through ThisType<T>; without one, `this` is the
    // typeof type of the literal itself.
    JSType contextualType = JSDialectSpecificHandlersFactory.findExpectedType(parentLiteral, getContextualExpectedTypeKind());
    return contextualType != null
           ? extractThisType(contextualType)
           : createTypeOfLiteralType(parentLiteral);
  }

  @Nullable
  private static JSType extractThisType(@Nullable JSType contextualType) {
    Ref<JSType> thisTypeRef = Ref.create();

    // Walks the expanded parts of the contextual type and stops at the first ThisType<T>, e.g. Foo
    // & ThisType<Bar> gives Bar. When no part matches, the whole contextual type is used.
    JSTypeUtils.processExpandedType(expandedType -> {
      JSType thisType = doExtractThisType(expandedType);

      if (thisType != null) {
        thisTypeRef.set(thisType);
        return false;
      }

      return true;
    }, contextualType, false, true, true);

    return thisTypeRef.isNull() ? contextualType : thisTypeRef.get();
  }

  @Nullable
  private static JSType doExtractThisType(@Nullable JSType type) {
    JSGenericTypeImpl genericType = ObjectUtils.tryCast(type, JSGenericTypeImpl.class);
    if (genericType == null) return null;

    JSNamedType namedType = ObjectUtils.tryCast(genericType.getType(), JSNamedType.class);

    if (namedType != null && THIS_TYPE_NAME.equals(namedType.getQualifiedName().getQualifiedName())) {
      List<JSType> arguments = genericType.getArguments();

      // Only ThisType with exactly one type argument is accepted; any other argument count yields
      // null.
      if (arguments.size() != 1) return null;

      return arguments.get(0);
    }

    return null;
  }

  @NotNull
  private static JSCodeBasedType createTypeOfLiteralType(@NotNull JSObjectLiteralExpression parentLiteral) {
    // The type source is strict only when the literal is in TypeScript code.
    return new JSTypeofTypeImpl(parentLiteral, JSTypeSourceFactory.createTypeSource(parentLiteral, DialectDetector.isTypeScript(parentLiteral)));
  }

  @Override
  protected void processSuperQualifierExpression(
    JSSuperExpression rawqualifier, @Nullable JSClass jsClass
  ) {
    // Handles `super` in a non-interface class outside prototype or new-expression evaluation. A
    // class with no extends list returns here without adding any type.
    if (jsClass!= null && !jsClass.isInterface() && !isPrototypeOrNewExpression()) {
      JSReferenceList extendsList = jsClass.getExtendsList();
      if (extendsList == null) return;

      JSReferenceExpression processedExpression = myContext.getProcessedExpression();

      JSReferenceListMember[] members = extendsList.getMembers();
      // Only a single extends entry is handled here; an entry whose classes do not resolve, or
      // that has no type arguments, uses the base logic.
      if (members.length == 1) {
        JSReferenceListMember member = ArrayUtil.getFirstElement(members);

        if (member != null) {
          Collection<JSClass> jsClasses = member.getClasses();

          if (jsClasses.isEmpty()) {
            super.processSuperQualifierExpression(rawqualifier, jsClass);
            return;
          }

          final JSTypeDeclaration[] arguments = member.getTypeArguments();

          if (arguments.length > 0) {
            // Each resolved base class is typed as its static type applied to the written type
            // arguments, e.g. in class B extends A<string>, `super` is typed as A<string>.
            List<JSType> types = JSClassUtils.buildTypeArguments(member);
            for (JSClass aClass : jsClasses) {
              final JSType type = aClass.getStaticJSType();
              PsiElement source = getSourceForTypeContext(aClass, processedExpression);
              addType(new JSGenericTypeImpl(type.getSource(), type, types), source);
            }

            return;
          }
        }
      }
    }

    super.processSuperQualifierExpression(rawqualifier, jsClass);
  }

  @Override
  protected JSType substituteThisType(JSType type, JSFieldVariable jsVariable) {
    // Types that mention no polymorphic this type, variables outside a class, and classes without
    // a qualified name are returned unchanged.
    if (!JSTypeUtils.hasThisGenericType(type)) return type;

    final JSClass context = JSResolveUtil.getClassOfContext(jsVariable);
    final JSTypeSource source = type.getSource();

    if (context == null) return type;

    String name = context.getQualifiedName();
    final JSType parentType = name == null ? null : JSNamedTypeFactory.createType(name, source, JSContext.INSTANCE);
    if (parentType == null) return type;

    // Every this type whose source element is not the variable's class is rebuilt over that
    // class's instance type, with its source copied to point at the class, so inherited members
    // see the subclass as `this`.
    return type.transformTypeHierarchy(new JSRecursiveExpandTransformer() {
      @Override
      protected @NotNull JSType processExpanded(@NotNull JSType jsType) {
        if (jsType instanceof TypeScriptGenericThisTypeImpl) {
          JSTypeSource currentSource = jsType.getSource();
          if (currentSource.getSourceElement() != context) {
            currentSource = JSTypeSourceFactory.copyTypeSource(currentSource, context);
            return new TypeScriptGenericThisTypeImpl(currentSource, parentType);
          }
        }
        return jsType;
      }
    });
  }

  @Override
  protected JSType evaluateTypeFromInlineComment(@NotNull JSExpression rawqualifier) {
    // TypeScript code never takes a type from an inline comment; null leaves the decision to the
    // other evaluation steps.
    if (DialectDetector.isTypeScript(rawqualifier)) return null;
    return super.evaluateTypeFromInlineComment(rawqualifier);
  }
}
