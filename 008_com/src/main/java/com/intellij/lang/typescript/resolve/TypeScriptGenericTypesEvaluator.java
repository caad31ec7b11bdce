/*
 * Works out how TypeScript generic type parameters are bound where a member is used, and
 * substitutes those bindings into types. The entry points gather a JSTypeSubstitutor from several
 * sources: the qualifier's type (its type arguments, outer generics and the polymorphic this
 * type), type arguments written at a call or `new`, the extends clause behind a `super(...)` call,
 * and arguments inferred from the call. JSTypeUtils.applyGenericArguments then applies that
 * substitutor to the type. Static helpers map type parameter lists to argument lists by position,
 * fall back to declared defaults, and walk a class hierarchy to reach a generic ancestor. Other
 * helpers build generic parameter types from declarations. The class declares no mutable fields,
 * so the one shared instance carries no per-call state.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.JavaScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeSubstitutorType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton evaluator for TypeScript; most work flows through getAllGenericTypeSubstitutor, which
 * the public entry points and getTypeSubstitutorForMember share.
 */
public final class TypeScriptGenericTypesEvaluator extends JSGenericTypesEvaluatorBase {
  /**
   * The constructor is private, so getInstance, which returns this instance, is the only way to
   * reach the evaluator.
   */
  private static final TypeScriptGenericTypesEvaluator INSTANCE = new TypeScriptGenericTypesEvaluator();

  private TypeScriptGenericTypesEvaluator() {
  }

  public static TypeScriptGenericTypesEvaluator getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the type unchanged when there is no method expression. For a qualified reference such
   * as `a.b`, the qualifier's type is wrapped in a supplier, so it is only evaluated if
   * doEvaluateGenerics reaches the qualifier step. The call-like expression around the reference
   * becomes the call item.
   */
  @Override
  public @Nullable
  final JSType evaluateGenerics(@Nullable JSType type,
                                @Nullable JSExpression methodExpression,
                                @Nullable PsiElement resolvedFunction,
                                @NotNull final GenericEvaluationContext context) {
    if (methodExpression == null) {
      return type;
    }
    // Stays null for unqualified references, which makes doEvaluateGenerics skip qualifier
    // remapping entirely.
    Supplier<JSType> jsQualifierTypeSupplier = null;
    if (methodExpression instanceof JSReferenceExpression) {
      final JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
      if (qualifier != null) {
        jsQualifierTypeSupplier = () -> JSResolveUtil.getElementJSType(qualifier, JSEvaluateContext.JSEvaluationPlace.QUALIFIER);
      }
    }
    JSCallLikeExpression callLikeExpression = TypeScriptSignatureChooser.getCallLikeExpression(methodExpression);
    return doEvaluateGenerics(type, methodExpression, callLikeExpression, jsQualifierTypeSupplier, resolvedFunction, context);
  }

  /**
   * The method expression is only known when the call item is a real call-like expression;
   * otherwise a null place is passed, and getAllGenericTypeSubstitutor then reads the qualifier
   * type from the call item itself.
   */
  @Override
  public @Nullable
  JSType evaluateGenerics(@Nullable JSType type,
                          @NotNull JSCallItem callItem,
                          @Nullable PsiElement resolvedFunction,
                          @NotNull GenericEvaluationContext context) {
    JSExpression methodExpression = callItem instanceof JSCallLikeExpression ? ((JSCallLikeExpression)callItem).getMethodExpression() : null;
    // The method reference defers getQualifierType until remapping actually needs it.
    return doEvaluateGenerics(type, methodExpression, callItem, callItem::getQualifierType, resolvedFunction, context);
  }

  /**
   * Steps run in a fixed order: a cheap check that the type can be generic at all, then finding
   * the element that owns the generic parameters, then remapping through the qualifier, then a
   * second check. The substitutor is only built after that second check passes. The check is
   * repeated because remapping can change whether any generic or this types are left to fill.
   */
  private @Nullable
  JSType doEvaluateGenerics(@Nullable JSType type,
                            @Nullable JSExpression place,
                            @Nullable JSCallItem callItem,
                            @Nullable Supplier<JSType> jsQualifierTypeSupplier,
                            @Nullable PsiElement resolvedFunction,
                            @NotNull GenericEvaluationContext context) {
    if (!canHaveGenericParameters(type)) {
      return type;
    }
    // The same element is passed below both as the resolved function or field and as the
    // resolution context.
    resolvedFunction = getAssociatedElement(type, resolvedFunction);
    if (jsQualifierTypeSupplier != null) {
      type = evaluateJSGenericsFromQualifier(type, jsQualifierTypeSupplier);
    }
    if (!checkNeedGenericsApplying(type)) {
      return type;
    }
    final JSTypeSubstitutor substitutor = getAllGenericTypeSubstitutor(place, resolvedFunction, resolvedFunction, callItem, context);
    // The flag is true only when a call item exists, telling applyGenericArguments that the type
    // is being applied for a call.
    return JSTypeUtils.applyGenericArguments(type, substitutor, callItem != null, context.reporter);
  }

  /**
   * When the caller gives no element, it is derived from the type's source. A JSDoc comment is
   * replaced by the element it documents, and a TypeScript type node or type parameter is replaced
   * by the enclosing function or type-parameter-list owner. Otherwise the source element is
   * returned as is, which may be null.
   */
  private static @Nullable
  PsiElement getAssociatedElement(@NotNull JSType type, @Nullable PsiElement resolvedFunction) {
    if (resolvedFunction == null) {
      resolvedFunction = type.getSourceElement();
      if (resolvedFunction instanceof JSDocComment) {
        final PsiElement element = JSStubBasedPsiTreeUtil.findAssociatedElement((JSDocComment)resolvedFunction);
        if (element != null) return element;
      }
      // A type written in a declaration (a parameter's or the return type "T[]", or a type parameter itself) belongs to
      // the function, class or interface around it: that is the owner of the generic parameters it names.
      if (resolvedFunction instanceof TypeScriptType || resolvedFunction instanceof TypeScriptTypeParameter) {
        final PsiElement owner = PsiTreeUtil.getParentOfType(resolvedFunction, JSFunctionItem.class, TypeScriptTypeParameterListOwner.class);
        if (owner != null) return owner;
      }
    }
    return resolvedFunction;
  }

  /**
   * Builds one function that can be applied to many types for the same call. The qualifier
   * remapper and the substitutor are lazy values, each computed at most once and only when a type
   * actually reaches the step that needs it. Types with no generic content never trigger either
   * computation.
   */
  @Override
  public final @NotNull
  JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull final JSCallLikeExpression callLikeExpression,
                                                        @NotNull final PsiElement resolvedFunctionOrField,
                                                        @NotNull final GenericEvaluationContext context) {

    final JSExpression methodExpression = callLikeExpression.getMethodExpression();
    if (methodExpression == null) {
      // SELF returns each type unchanged, since without a method expression there is neither a
      // qualifier nor a call to draw bindings from.
      return JSGenericTypeEvaluationFunction.SELF;
    }

    final NotNullLazyValue<Function.Mono<JSType>> qualifierGenericTypeEvaluator =
      NotNullLazyValue.createValue(() -> getJSQualifierGenericsRemapper(methodExpression));
    final NotNullLazyValue<JSTypeSubstitutor> substitutor =
      NotNullLazyValue.createValue(() -> getAllGenericTypeSubstitutor(methodExpression, resolvedFunctionOrField,
                                                                      resolvedFunctionOrField, callLikeExpression, context));

    // Same sequence as doEvaluateGenerics, except the qualifier type comes from the method
    // expression and the call flag is always true.
    return type -> {
      if (!canHaveGenericParameters(type)) {
        return type;
      }
      type = qualifierGenericTypeEvaluator.getValue().fun(type);
      if (!checkNeedGenericsApplying(type)) {
        return type;
      }

      return JSTypeUtils.applyGenericArguments(type, substitutor.getValue(), true, context.reporter);
    };
  }

  /**
   * Layers the bindings. The explicit substitutor starts from the qualifier, then adds the type
   * arguments written at the call and, for `super(...)`, the extends clause. Inferred call
   * bindings are added last. Example: for `class Box<T> { map<U>(f: (t: T) => U): Box<U> }` and
   * `b: Box<string>`, the call `b.map(x => 1)` gets T from the qualifier, while U can only come
   * from inference over the argument.
   */
  private @NotNull
  JSTypeSubstitutor getAllGenericTypeSubstitutor(@Nullable JSExpression place,
                                                 @Nullable PsiElement resolvedFunctionOrField,
                                                 @Nullable PsiElement resolvedContext,
                                                 @Nullable JSCallItem callItem,
                                                 @NotNull GenericEvaluationContext context) {
    JSTypeSubstitutor explicit = JSTypeSubstitutor.EMPTY;
    // Swaps the resolved element for the function item JSPsiImplUtils finds behind it at this
    // expression, when there is one.
    resolvedFunctionOrField = getResolvedFunction(place, resolvedFunctionOrField);
    // A qualified reference takes its qualifier bindings from the qualifier expression. A bare
    // call item with no place takes them from the call item's own qualifier type.
    if (place instanceof JSReferenceExpression) {
      final JSExpression qualifier = ((JSReferenceExpression)place).getQualifier();
      if (qualifier != null) {
        explicit = getQualifierTypeSubstitutor(qualifier, place, resolvedContext, resolvedFunctionOrField);
      }
    }
    else if (place == null && callItem != null) {
      // Argument order matches the public overload, (qualifier type, method expression, resolved
      // function, source element), so here the resolved function and the context swap positions
      // relative to the call on the private overload above.
      explicit = getQualifierTypeSubstitutor(callItem.getQualifierType(), null, resolvedFunctionOrField, resolvedContext);
    }
    // Starting from EMPTY makes getCallExplicitTypeSubstitutor return a fresh substitutor holding
    // only bindings from type arguments and defaults.
    explicit = explicit.combine(getCallExplicitTypeSubstitutor(resolvedFunctionOrField, callItem, JSTypeSubstitutor.EMPTY));
    // The super-call check needs the expression itself, so it is skipped when only a call item is
    // known.
    if (place != null) {
      explicit = explicit.combine(getSuperExpressionTypeSubstitutor(resolvedFunctionOrField, place));
    }
    // Inference needs both the callee and the call; without either, only explicit bindings are
    // returned.
    if (resolvedFunctionOrField != null && callItem != null) {
      // The explicit keys are passed on when inference is enabled; with inference off, only the
      // callee's default parameter types are used.
      final JSTypeSubstitutor callSubstitutor = getInferredCallLikeTypeSubstitutor(resolvedFunctionOrField, callItem, context, explicit);
      if (!callSubstitutor.isEmpty()) {
        // combineWithApplying is given applyGenericArguments as the way to bring explicit bindings
        // into the inferred ones; the explicit substitutor is then combined over the result.
        final JSTypeSubstitutor callWithApplied =
          JSTypeSubstitutor.combineWithApplying(explicit, callSubstitutor, JSTypeUtils::applyGenericArguments);
        return callWithApplied.combine(explicit);
      }
    }
    return explicit;
  }

  /**
   * Used when only the qualifier is of interest. The type is first remapped through the
   * qualifier's generics and then has the qualifier substitutor applied. The type's own source
   * element serves as the source element.
   */
  @Override
  public @NotNull
  JSType evaluateGenericsFromQualifier(@NotNull JSType type, @NotNull final JSExpression qualifier, @NotNull final JSExpression methodExpression) {
    final Function.Mono<JSType> mapper = getJSQualifierGenericsRemapper(methodExpression);
    final JSTypeSubstitutor substitutor = getQualifierTypeSubstitutor(qualifier, methodExpression, type.getSourceElement(), null);
    return JSTypeUtils.applyGenericArguments(mapper.fun(type), substitutor);
  }

  /**
   * Decides whether building a substitutor is worth it. It returns true whenever a generic
   * parameter or a this type occurs anywhere in the type. Without one, a resolvable type returns
   * false when its resolution is not local, and true when it is. Any type that is not resolvable
   * also returns true.
   */
  private static boolean checkNeedGenericsApplying(@Nullable JSType startType) {
    if (!canHaveGenericParameters(startType)) {
      return false;
    }
    boolean hasThisOrGenericType = JSTypeUtils.hasTypes(startType, JSGenericParameterImpl.class, TypeScriptGenericThisTypeImpl.class);
    if (!hasThisOrGenericType) {
      if (startType instanceof JSResolvableType) {
        final JSResolvableType jsType = (JSResolvableType)startType;
        final JSResolvedTypeInfo resolvedType = jsType.resolveType();
        if (!resolvedType.isLocal()) {
          return false;
        }
      }
      else {
        return true;
      }
    }
    return true;
  }

  /**
   * Evaluates the qualifier expression in the QUALIFIER evaluation place. It returns EMPTY when
   * that yields no type; otherwise it delegates with the resolved function and source element in
   * the order the public overload expects.
   */
  private @NotNull
  JSTypeSubstitutor getQualifierTypeSubstitutor(@NotNull JSExpression qualifier,
                                                @NotNull JSExpression methodExpression,
                                                @Nullable PsiElement sourceElement,
                                                @Nullable PsiElement resolvedFunction) {
    final JSType qualifierType = JSResolveUtil.getElementJSType(qualifier, JSEvaluateContext.JSEvaluationPlace.QUALIFIER);
    if (qualifierType == null) {
      return JSTypeSubstitutor.EMPTY;
    }
    return getQualifierTypeSubstitutor(qualifierType, methodExpression, resolvedFunction, sourceElement);
  }

  /**
   * Builds the qualifier's bindings in three steps, applied to the expanded and optimized
   * qualifier type: the qualifier type's own generic bindings, then bindings from an explicit
   * `this` parameter of the resolved function, and finally the this-type binding. When the source
   * element is null or no longer valid, the resolved function stands in for it, and failing that
   * the method expression.
   */
  public @NotNull
  JSTypeSubstitutor getQualifierTypeSubstitutor(@Nullable JSType qualifierType,
                                                @Nullable PsiElement methodExpression,
                                                @Nullable PsiElement resolvedFunction,
                                                @Nullable PsiElement sourceElement) {
    if (qualifierType == null) {
      return JSTypeSubstitutor.EMPTY;
    }
    sourceElement = (sourceElement != null && sourceElement.isValid()) ? sourceElement : ObjectUtils.coalesce(resolvedFunction, methodExpression);
    final JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(qualifierType);
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    result.putAll(getTypeSubstitutorForQualifierType(expanded, sourceElement, methodExpression));
    // The expanded type is wrapped in a supplier because the helper takes its qualifier type
    // lazily.
    result.putAll(getTypeSubstitutorForExplicitThisParameterType(() -> expanded, resolvedFunction));

    // The polymorphic this type is bound to the qualifier itself for TypeScript types that are not
    // records. A record qualifier gets this binding only when isApplicableRecordTypeForThis
    // accepts it.
    if (expanded.isTypeScript() && (!(expanded instanceof JSRecordType) || isApplicableRecordTypeForThis((JSRecordType)expanded))) {
      result.put(TypeScriptGenericThisTypeImpl.createThisTypeGenericId(expanded), expanded);
    }
    return result;
  }

  /**
   * Only simple record types that come from a class expression may serve as the this type.
   */
  private static boolean isApplicableRecordTypeForThis(@NotNull JSRecordType recordType) {
    if (!(recordType instanceof JSSimpleRecordTypeImpl)) return false;
    PsiElement sourceElement = recordType.getSource().getSourceElement();
    return sourceElement instanceof JSClassExpression;
  }

  /**
   * Infers bindings only for the function's own type parameters from the given parameter and
   * argument types, with index -1 passed to the inference. It returns true as soon as the error
   * reporter fires, either while intersecting the candidate values or while applying the result to
   * the function's generic parameters. With no type parameters, or nothing inferred, it returns
   * false.
   */
  public boolean hasGenericsCompatibilityErrors(@NotNull final List<JSType> parameterTypes,
                                                @NotNull List<JSType> arguments, @NotNull TypeScriptFunction context) {

    final TypeScriptTypeParameter[] parameters = TypeScriptPsiUtil.getTypeParametersForOwner(context);
    if (parameters.length == 0) return false;

    // Restricting the condition to these ids keeps generic parameters of an enclosing class or
    // another function out of the inference.
    Set<JSTypeSubstitutor.JSTypeGenericId> ids = StreamEx.of(parameters).map(el -> el.getGenericId()).toSet();

    // Each argument type is already known, so each supplier just returns it.
    final List<Supplier<JSType>> argumentProviders = ContainerUtil.map(arguments, argument -> () -> argument);
    Condition<JSType> condition = type -> type instanceof JSGenericParameterImpl && ids.contains(((JSGenericParameterImpl)type).getGenericId());

    final JSGenericMappings genericArguments =
      inferGenericArgumentsFromCall(parameterTypes, argumentProviders, -1, context, condition);

    MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> mapping = genericArguments.getMapping();
    if (mapping.isEmpty()) return false;

    // A Ref lets the anonymous reporter record a failure that the enclosing method can read
    // afterwards.
    final Ref<Boolean> hasErrors = Ref.create(false);

    GenericErrorReporter reporter = new GenericErrorReporter() {
      @Override
      public void error(@NotNull String parameter) {
        hasErrors.set(true);
      }
    };
    final JSTypeSubstitutor substitutor = intersectGenerics(mapping, context, reporter);
    if (hasErrors.get()) return true;

    // Each generic parameter carries its constraint and default, so applying the substitutor to it
    // gives the reporter a chance to flag a value that does not fit.
    final List<JSType> functionGenerics = buildGenericParameters(parameters);
    if (functionGenerics.isEmpty()) return false;
    for (JSType generic : functionGenerics) {
      JSTypeUtils.applyGenericArguments(generic, substitutor, true, reporter);
      if (hasErrors.get()) return true;
    }

    return false;
  }

  /**
   * Derives bindings from one qualifier type. Decorations are unwrapped first, and each part of an
   * intersection is handled recursively. Outer generic arguments are taken as they are. Records
   * are matched against the type declared by their source, and this types and constrained generic
   * parameters are replaced by something concrete. Finally, class arguments are carried up the
   * qualifier's class hierarchy to the class that declares the member.
   */
  private @NotNull
  JSTypeSubstitutor getTypeSubstitutorForQualifierType(@NotNull JSType qualifierType,
                                                       @Nullable PsiElement sourceElement,
                                                       @Nullable PsiElement place) {
    final PsiElement context = ObjectUtils.coalesce(sourceElement, place);

    JSTypeSubstitutor substitutor = new JSTypeSubstitutor();
    qualifierType = JSTypeUtils.unwrapDecorations(qualifierType);
    // Example: for `A<string> & B<number>`, each part contributes its own bindings to the same
    // substitutor.
    if (qualifierType instanceof JSIntersectionType) {
      for (JSType type : ((JSIntersectionType)qualifierType).getTypes()) {
        JSTypeSubstitutor typeSubstitutor = getTypeSubstitutorForQualifierType(type, sourceElement, place);
        substitutor.putAll(typeSubstitutor);
      }
      return substitutor;
    }

    if (qualifierType instanceof JSTypeWithOuterGenerics) {
      JSTypeSubstitutor arguments = ((JSTypeWithOuterGenerics)qualifierType).getOuterArguments();
      if (!arguments.isEmpty()) {
        substitutor.putAll(arguments);
      }
      qualifierType = ((JSTypeWithOuterGenerics)qualifierType).getType();
    }
    // A generic this type such as `this<X>` has its base replaced by what it substitutes to, with
    // the same arguments, so the later steps see a concrete generic type.
    if (qualifierType instanceof JSGenericTypeImpl) {
      JSGenericTypeImpl genericType = (JSGenericTypeImpl)qualifierType;
      if (genericType.getType() instanceof TypeScriptGenericThisTypeImpl) {
        qualifierType = new JSGenericTypeImpl(genericType.getSource(), genericType.getType().substitute(), genericType.getArguments());
      }
    }
    else if (qualifierType instanceof JSRecordType) {
      PsiElement qualifierSource = qualifierType.getSource().getSourceElement();
      JSType objectType = null;
      if (qualifierSource instanceof TypeScriptObjectType) {
        objectType = ((TypeScriptObjectType)qualifierSource).getJSType();
      }
      else if (qualifierSource instanceof JSClass) {
        objectType = TypeScriptTypeParser.buildTypeFromClass((JSClass)qualifierSource, false);
      }
      else if (qualifierSource instanceof JSObjectLiteralExpression && DialectDetector.isTypeScript(qualifierSource)) {
        objectType = JSResolveUtil.getExpressionJSType((JSExpression)qualifierSource);
      }

      // An equivalent declared type has nothing to reveal, so only bindings gathered so far, such
      // as outer arguments, are returned.
      if (objectType != null) {
        if (objectType.isEquivalentTo(qualifierType, null, false)) {
          return substitutor;
        }

        // The instantiated record and the declared type of its source are both handed to the base
        // class helper, and the generic values it finds are added.
        final JSTypeSubstitutor findedSubstitutor = findAndIntersectGenericsTypeValues(qualifierType, objectType, context);
        substitutor.putAll(findedSubstitutor);
      }
    }
    else if (qualifierType instanceof TypeScriptGenericThisTypeImpl) {
      qualifierType = qualifierType.substitute();
    }
    List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(qualifierType);
    // A generic parameter has no arguments of its own; with `T extends Foo<X>`, the constraint
    // `Foo<X>` supplies them instead.
    if (arguments == null && qualifierType instanceof TypeScriptGenericParameterImpl) {
      final JSType constraintType = ((TypeScriptGenericParameterImpl)qualifierType).getConstraintType();
      if (constraintType != null) {
        qualifierType = constraintType;
        arguments = JSTypeUtils.getGenericTypeArguments(qualifierType);
      }
    }

    // Class hierarchy mapping needs a source element, and the qualifier must either have arguments
    // and a qualified name, or be a named type. For example, a record with neither stops here with
    // what it has.
    if (sourceElement == null || (arguments == null || JSTypeUtils.getQualifiedNameMatchingType(qualifierType, false) == null) && !(qualifierType instanceof JSNamedType)) {
      return substitutor;
    }

    // The member's generics are declared on the class around the source element. Example: with
    // `class Base<T> { m(): T }`, `class Derived extends Base<number>` and `d: Derived`, resolving
    // `d.m()` finds Base here; walking from Derived to Base then yields T bound to number.
    final JSClass parentClass = PsiTreeUtil.getContextOfType(sourceElement, JSClass.class);
    if (parentClass != null) {
      final Collection<JSClass> qualifierClasses = getQualifierClasses(qualifierType, place);
      for (JSClass qualifierClass : qualifierClasses) {
        // A qualifier with no arguments of its own, such as a bare instance of a generic class,
        // falls back to the defaults of that class's type parameters.
        List<JSType> argumentsList = arguments != null && !arguments.isEmpty() ? arguments : getArgumentsListForTypeWithOwner(qualifierType, qualifierClass);
        // The substitutor is reassigned each pass and fed back in, so bindings from earlier
        // qualifier classes are carried into the next one.
        substitutor = processClassWithGenericArguments(qualifierClass, argumentsList, parentClass, substitutor);
      }
    }
    return substitutor;
  }

  /**
   * Only instance-context JSTypeImpl types of an owner that has type parameters get a list, one
   * default type per parameter in order; anything else gets an empty list.
   */
  public static @NotNull
  List<JSType> getArgumentsListForTypeWithOwner(@NotNull JSType ownType, @NotNull PsiElement genericOwner) {
    if (isInstanceJSTypeImpl(ownType)) {
      final TypeScriptTypeParameter[] typeParametersForOwner = TypeScriptPsiUtil.getTypeParametersForOwner(genericOwner);
      if (typeParametersForOwner.length > 0) {
        return ContainerUtil.map(typeParametersForOwner, JSGenericTypesEvaluatorBase::getTypeParameterDefaultType);
      }
    }
    return ContainerUtil.emptyList();
  }

  public static boolean isInstanceJSTypeImpl(@NotNull JSType qualifierType) {
    // The instance context separates a value of a class type from the class itself, for example a
    // static context.
    return qualifierType instanceof JSTypeImpl && ((JSTypeImpl)qualifierType).getTypeContext().toJSContext() == JSContext.INSTANCE;
  }

  /**
   * Applies the bindings found by walking from the class to the required parent directly to the
   * given type.
   */
  public static @NotNull
  JSType processClassWithGenericArguments(@Nullable JSClass aClass,
                                          @NotNull List<? extends JSType> typeArgumentsList, @Nullable JSClass requiredParentClass, @NotNull JSType appliedGenerics) {
    final JSTypeSubstitutor substitutor = processClassWithGenericArguments(aClass, typeArgumentsList, requiredParentClass, JSTypeSubstitutor.EMPTY);
    return JSTypeUtils.applyGenericArguments(appliedGenerics, substitutor);
  }

  /**
   * Binds the start class's own type parameters to the given arguments, then walks its hierarchy
   * until the expected owner class is reached. The substitutor accumulated by the walk at that
   * point becomes the result, with the given substitutor's entries added on top. If the owner is
   * never reached, or the owner is not a type-parameter-list owner, the given substitutor is
   * returned as is.
   */
  public static @NotNull
  JSTypeSubstitutor processClassWithGenericArguments(@Nullable JSClass startClass,
                                                     @NotNull final List<? extends JSType> typeArgumentsList, @Nullable final JSClass expectedGenericOwnerClass, @NotNull final JSTypeSubstitutor substitutor) {

    if (expectedGenericOwnerClass instanceof TypeScriptTypeParameterListOwner && startClass != null) {
      final JSTypeSubstitutor typeArguments =
        startClass instanceof TypeScriptTypeParameterListOwner
        ? getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)startClass, typeArgumentsList)
        : JSTypeSubstitutor.EMPTY;

      final Ref<JSTypeSubstitutor> ref = Ref.create(substitutor);
      // Returning false stops the walk at the first match. The filter only lets the walk into
      // classes that have the expected owner as a parent class, which prunes branches that cannot
      // lead there.
      JSClassUtils.processClassesInHierarchy(startClass, true, (TypeScriptUtil.JSClassHierarchyProcessor)(contextClass, typeSubstitutor, fromImplements) -> {
        if (contextClass.isEquivalentTo(expectedGenericOwnerClass)) {
          // A new substitutor is built from the walker's before adding, so the walker's own
          // instance is never modified.
          if (!substitutor.isEmpty()) {
            typeSubstitutor = new JSTypeSubstitutor(typeSubstitutor);
            typeSubstitutor.putAll(substitutor);
          }
          ref.set(typeSubstitutor);
          return false;
        }
        return true;
      }, candidate -> JSInheritanceUtil.isParentClass((JSClass)candidate, expectedGenericOwnerClass, false), typeArguments);

      return ref.get();
    }
    return substitutor;
  }

  /**
   * Returns the declared types in order, each with the given bindings applied when bindings are
   * given.
   */
  public static @NotNull
  List<JSType> getTypeArgumentsForDeclarations(@NotNull JSTypeDeclaration[] declarations,
                                               @Nullable JSTypeSubstitutor typeArguments) {
    List<JSType> mappedArguments = ContainerUtil.newSmartList();
    for (JSTypeDeclaration typeArgument : declarations) {
      JSType expandedType = typeArgument.getJSType();
      if (typeArguments != null) {
        expandedType = JSTypeUtils.applyGenericArguments(expandedType, typeArguments);
      }
      mappedArguments.add(expandedType);
    }
    return mappedArguments;
  }

  /**
   * Returns null, not EMPTY, when the type carries no generic arguments, so callers can tell an
   * unparameterized type from a parameterized one that maps to nothing.
   */
  public static @Nullable
  JSTypeSubstitutor getSubstitutorForTypeArguments(@Nullable TypeScriptTypeParameterListOwner typeParameterListOwner,
                                                   @Nullable JSType genericType) {
    final List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(genericType);
    return arguments == null ? null : getSubstitutorForTypeArguments(typeParameterListOwner, arguments);
  }

  public static @NotNull
  JSTypeSubstitutor getSubstitutorForTypeArguments(@Nullable TypeScriptTypeParameterListOwner typeParameterListOwner,
                                                   @NotNull List<? extends JSType> typeArgumentsList) {
    if (typeParameterListOwner == null) return JSTypeSubstitutor.EMPTY;
    return getSubstitutorForTypeArguments(typeParameterListOwner.getTypeParameterList(), typeArgumentsList);
  }

  /**
   * EMPTY when there are no arguments or no parameter list, so an owner with no written arguments
   * gets no defaults here.
   */
  public static @NotNull
  JSTypeSubstitutor getSubstitutorForTypeArguments(@Nullable TypeScriptTypeParameterList typeParameterList,
                                                   @NotNull List<? extends JSType> typeArgumentsList) {
    if (typeArgumentsList.isEmpty()) return JSTypeSubstitutor.EMPTY;
    if (typeParameterList != null) {
      final TypeScriptTypeParameter[] parameters = typeParameterList.getTypeParameters();
      return getSubstitutorForTypeArguments(parameters, typeArgumentsList);
    }
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * Maps arguments to parameters by position; extra arguments past the last parameter are ignored.
   * A parameter with no argument takes its default, with earlier bindings applied into it.
   * Example: for `<T, U = T[]>` with arguments `[string]`, T binds to string and U to string[].
   * Parameters without a name are skipped.
   */
  public static @NotNull
  JSTypeSubstitutor getSubstitutorForTypeArguments(@NotNull TypeScriptTypeParameter[] parameters, @NotNull List<? extends JSType> typeArgumentsList) {
    if (typeArgumentsList.size() == 0 || parameters.length == 0) return JSTypeSubstitutor.EMPTY;
    JSTypeSubstitutor genericArguments = new JSTypeSubstitutor();
    for (int i = 0; i < parameters.length; i++) {
      final TypeScriptTypeParameter parameter = parameters[i];
      JSType type = null;
      if (typeArgumentsList.size() > i) {
        type = typeArgumentsList.get(i);
      }
      // A named substitutor argument binds by name rather than by position, and the position is
      // consumed even if no parameter has that name.
      if (addFromNamedSubstitutor(parameters, genericArguments, type)) continue;
      if (type == null) type = JSTypeUtils.applyGenericArguments(getTypeParameterDefaultType(parameter), genericArguments);
      final String name = parameter.getName();
      if (name == null) continue;
      final JSTypeSubstitutor.JSTypeGenericId id = parameter.getGenericId();
      genericArguments.put(id, type);
    }
    return genericArguments;
  }

  /**
   * With call inference disabled, only the callee's default parameter types are used and the
   * actual arguments are ignored.
   */
  private @NotNull
  JSTypeSubstitutor getInferredCallLikeTypeSubstitutor(@NotNull PsiElement resolvedFunction, @NotNull JSCallItem callItem, @NotNull GenericEvaluationContext context,
                                                       @NotNull JSTypeSubstitutor explicitSubstitutor) {
    if (!context.inferCallGenerics) {
      return getSubstitutorForDefaultParameters(resolvedFunction);
    }
    else {
      return inferGenericTypesForCall(resolvedFunction, callItem, context.reporter, explicitSubstitutor.keys(), context.paramToSkip);
    }
  }

  /**
   * Falls back to the element itself when no function item is found behind it, which also covers a
   * null element.
   */
  private static @Nullable
  PsiElement getResolvedFunction(@Nullable JSExpression methodExpression, @Nullable PsiElement resolvedFunction) {
    if (resolvedFunction != null) {
      final JSFunctionItem functionItem = JSPsiImplUtils.calculatePossibleFunction(resolvedFunction, methodExpression, false);
      if (functionItem != null) {
        return functionItem;
      }
    }
    return resolvedFunction;
  }

  /**
   * Binds a `super(...)` call's generics only when the resolved callee is a TypeScript constructor
   * and the class has an extends list. When the constructor is among the class's indirect super
   * constructors, the type arguments on the first extends entry are bound to the constructor's own
   * type parameters. Otherwise the class hierarchy is walked from the current class up to the
   * class declaring the constructor.
   */
  private static JSTypeSubstitutor getSuperExpressionTypeSubstitutor(@Nullable PsiElement resolvedFunction, @NotNull JSExpression methodExpression) {
    if (isConstructorSuperCall(resolvedFunction, methodExpression)) {
      final TypeScriptClass tsClass = PsiTreeUtil.getStubOrPsiParentOfType(methodExpression, TypeScriptClass.class);
      if (tsClass != null && resolvedFunction instanceof TypeScriptFunction) {
        final JSReferenceList list = tsClass.getExtendsList();
        if (list != null) {
          if (tsClass.getIndirectSuperConstructors().contains(resolvedFunction)) {
            // The type arguments of an extends entry such as `Base<string>` are read from the
            // parent of its first expression.
            final JSExpression element = ArrayUtil.getFirstElement(list.getExpressions());
            final List<JSType> typesForGenerics = element != null
                                                  ? getTypeArgumentsForDeclarations(TypeScriptPsiUtil.getNestedTypeArguments(element.getParent()), null)
                                                  : ContainerUtil.emptyList();
            final TypeScriptFunction tsFunction = (TypeScriptFunction)resolvedFunction;
            return getSubstitutorForTypeArguments(tsFunction, typesForGenerics);
          }
          else {
            final JSClass parentClass = PsiTreeUtil.getStubOrPsiParentOfType(resolvedFunction, JSClass.class);
            return processClassWithGenericArguments(tsClass, ContainerUtil.emptyList(), parentClass, JSTypeSubstitutor.EMPTY);
          }
        }
      }
    }
    return JSTypeSubstitutor.EMPTY;
  }


  /**
   * A proxy member is replaced by its explicit element first. For an expression place and a
   * qualified named member, the additional entries come first and the full substitutor for the
   * place is added over them. Any other case gives back just the additional substitutor, or EMPTY.
   */
  public @NotNull
  JSTypeSubstitutor getTypeSubstitutorForMember(@Nullable PsiElement member,
                                                @Nullable PsiElement place,
                                                @Nullable JSTypeSubstitutor additionalSubstitutor) {
    if (member instanceof TypeScriptProxyImplicitElement) {
      member = ((TypeScriptProxyImplicitElement)member).getExplicitElement();
    }
    if (place instanceof JSExpression && member instanceof JSQualifiedNamedElement) {
      final JSTypeSubstitutor substitutor = new JSTypeSubstitutor();
      if (additionalSubstitutor != null) {
        substitutor.putAll(additionalSubstitutor);
      }
      final JSCallLikeExpression callLikeExpression = TypeScriptSignatureChooser.getCallLikeExpression(place);
      // Uses the shared instance and DEFAULT_CONTEXT, so the evaluation settings of the caller's
      // own context do not apply here.
      substitutor.putAll(getInstance().getAllGenericTypeSubstitutor((JSExpression)place, member, member, callLikeExpression, DEFAULT_CONTEXT));
      return substitutor;
    }
    return additionalSubstitutor == null ? JSTypeSubstitutor.EMPTY : additionalSubstitutor;
  }

  /**
   * Only TypeScript members reached through a reference get bindings. When the reference is
   * called, the first signature the chooser returns replaces the member, and that signature's own
   * substitutor is carried in as the additional one.
   */
  public @NotNull
  JSTypeSubstitutor getTypeSubstitutorForMember(@Nullable JSElement member, @NotNull PsiElement place) {
    if (member != null && DialectDetector.isTypeScript(member) && place instanceof JSReferenceExpression) {
      final JSReferenceExpression referenceExpression = (JSReferenceExpression)place;
      if (referenceExpression.getParent() instanceof JSCallExpression) {
        final List<JSFunctionWithSubstitutor> elements = TypeScriptSignatureChooser.resolveConstructorOrCallSignature(referenceExpression);
        final JSFunctionWithSubstitutor functionWithSubstitutor = ContainerUtil.getFirstItem(elements);
        if (functionWithSubstitutor != null) {
          final JSFunctionItem functionItem = functionWithSubstitutor.myFunctionItem;
          final JSTypeSubstitutor additionalSubstitutor = functionWithSubstitutor.myTypeSubstitutor;
          return getTypeSubstitutorForMember(functionItem, place, additionalSubstitutor);
        }
      }
      return getTypeSubstitutorForMember(member, place, null);
    }
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * True only for `super(...)` resolving to a constructor; `super.m()` does not match, because
   * there the super expression's parent is a reference, not a call.
   */
  private static boolean isConstructorSuperCall(@Nullable PsiElement resolveResult, @Nullable PsiElement callExpression) {
    return (callExpression instanceof JSSuperExpression && callExpression.getParent() instanceof JSCallExpression
            && resolveResult instanceof JSFunction && ((JSFunction)resolveResult).isConstructor());
  }

  /**
   * A contextual request uses the type the surrounding code expects. Otherwise the expression is
   * evaluated under an evaluation guard in the PARAMETER_TYPE place; if the guard does not run the
   * callback, the ref stays null and the result is null.
   */
  public static @Nullable
  JSType getParameterExpressionType(@NotNull JSExpression expression, boolean contextual) {
    if (contextual) {
      return getParameterExpressionType(JSTypeEvaluator.getContextualType(expression));
    }
    final Ref<JSTypeEvaluationResult> exprTypeRef = Ref.create(null);
    JSTypeEvaluator.processWithEvaluationGuard(expression, JSEvaluateContext.JSEvaluationPlace.PARAMETER_TYPE, e -> {
      exprTypeRef.set(JSTypeEvaluator.getExpressionType(e));
    });
    return getParameterExpressionType(exprTypeRef.get());
  }

  /**
   * A single result gives its valuable type directly. Several results give a composite of their
   * valuable types, or just the first one if at most one survives. Example: results typed string
   * and number, both strict, give a composite of the two with a strict source.
   */
  public static @Nullable
  JSType getParameterExpressionType(@Nullable JSTypeEvaluationResult result) {
    if (result == null) {
      return null;
    }
    List<JSTypeEvaluationResult.JSTypeEvaluationResultElement> results = result.getResults();

    if (results.size() <= 1) {
      return JSTypeUtils.getValuableType(result.getType());
    }

    List<JSType> types = ContainerUtil.newArrayList();
    JSTypeSource source = null;
    for (JSTypeEvaluationResult.JSTypeEvaluationResultElement element : results) {
      JSType type = JSTypeUtils.getValuableType(element.getType());
      if (type != null) {
        types.add(type);
        JSTypeSource typeSource = type.getSource();
        // The first source is kept as it is; every later one makes the combined source strict only
        // if both so far are strict, so one non-strict result makes it non-strict.
        source = source == null ? typeSource : JSTypeSourceFactory.copyTypeSource(source, source.isStrict() && typeSource.isStrict());
      }
    }

    if (types.size() <= 1) {
      return ContainerUtil.getFirstItem(types);
    }

    if (source == null) source = JSTypeSource.EMPTY_TS;

    return new JSCompositeTypeImpl(source, types);
  }

  /**
   * Writes bindings into the given substitutor by position; a parameter with no written argument
   * gets its default unchanged. Example: `f<T, U = number>` called as `f<string>()` binds T to
   * string and U to number. Nothing is written when either array is empty, so a call with no type
   * arguments adds no defaults here.
   */
  public static void fillExplicitGenericArguments(@NotNull TypeScriptTypeParameter[] typeParameters,
                                                  @NotNull JSTypeDeclaration[] typeArguments,
                                                  @NotNull JSTypeSubstitutor genericArguments) {
    if (typeParameters.length == 0 || typeArguments.length == 0) {
      return;
    }
    for (int i = 0; i < typeParameters.length; i++) {
      final TypeScriptTypeParameter parameter = typeParameters[i];
      final JSTypeDeclaration typeArgument = typeArguments.length > i ? typeArguments[i] : null;
      JSType type = typeArgument != null ? typeArgument.getJSType() : null;
      if (addFromNamedSubstitutor(typeParameters, genericArguments, type)) continue;
      if (type == null) {
        type = getTypeParameterDefaultType(parameter);
      }
      genericArguments.put(parameter.getGenericId(), type);
    }
  }

  /**
   * Returns true for every named substitutor type, even when no parameter has that name, and then
   * nothing is bound. It returns false for other types, leaving positional binding to the caller.
   */
  private static boolean addFromNamedSubstitutor(@NotNull TypeScriptTypeParameter[] typeParameters,
                                                 @NotNull JSTypeSubstitutor genericArguments, JSType type) {
    if (!(type instanceof JSNamedTypeSubstitutorType)) return false;

    final String genericName = ((JSNamedTypeSubstitutorType)type).getGenericName();
    final Optional<TypeScriptTypeParameter> first = Arrays.stream(typeParameters).filter(p -> genericName.equals(p.getName())).findFirst();
    first.ifPresent(parameter -> genericArguments.put(parameter.getGenericId(), ((JSNamedTypeSubstitutorType)type).getRealType()));
    return true;
  }

  /**
   * Starts a new substitutor from the given bindings. The callee's own type parameters are filled
   * from the type arguments written at the call. The type parameters of the class enclosing the
   * callee are filled from the type arguments of a `new` expression. Example: `new Map<string,
   * number>()` resolving to a constructor in `class Map<K, V>` binds K to string and V to number.
   */
  public static @NotNull
  JSTypeSubstitutor getCallExplicitTypeSubstitutor(@Nullable PsiElement resolveResult,
                                                   @Nullable JSCallItem callItem,
                                                   @Nullable JSTypeSubstitutor genericArguments) {
    if (!(resolveResult instanceof TypeScriptTypeParameterListOwner)) {
      return genericArguments == null ? JSTypeSubstitutor.EMPTY : new JSTypeSubstitutor(genericArguments);
    }

    final JSTypeSubstitutor substitutor = genericArguments == null ? new JSTypeSubstitutor() : new JSTypeSubstitutor(genericArguments);

    final TypeScriptTypeParameterList typeParameterList = ((TypeScriptTypeParameterListOwner)resolveResult).getTypeParameterList();

    if (typeParameterList != null) {
      final TypeScriptTypeParameter[] typeParameters = typeParameterList.getTypeParameters();
      // A call item that is not a PSI element has no written type arguments, so the callee's
      // parameters fall back to their defaults.
      final JSTypeDeclaration[] typeArguments =
        callItem instanceof PsiElement ? TypeScriptPsiUtil.getNestedTypeArguments((PsiElement)callItem) : JSTypeDeclaration.EMPTY_ARRAY;
      fillExplicitGenericArguments(typeParameters, typeArguments, substitutor);
    }
    final JSClass clazz = PsiTreeUtil.getStubOrPsiParentOfType(resolveResult, JSClass.class);
    if (clazz instanceof TypeScriptTypeParameterListOwner) {
      final TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(clazz);
      if (typeParameters.length > 0) {
        JSTypeDeclaration[] typeArguments =
          callItem instanceof TypeScriptNewExpression ? ((TypeScriptNewExpression)callItem).getTypeArguments() : JSTypeDeclaration.EMPTY_ARRAY;
        fillExplicitGenericArguments(typeParameters, typeArguments, substitutor);
      }
    }
    return substitutor;
  }

  /**
   * The dialect of the first argument decides how all arguments are treated.
   */
  public static @NotNull
  List<JSType> getArgumentTypesForSignatureChecking(@NotNull final JSExpression[] arguments, boolean contextual) {
    if (arguments.length == 0) {
      return ContainerUtil.emptyList();
    }
    final DialectOptionHolder dialect = DialectDetector.dialectOfElement(ArrayUtil.getFirstElement(arguments));
    final boolean isTypeScript = dialect != null && dialect.isTypeScript;
    final List<JSType> argumentTypes = ContainerUtil.newSmartList();
    for (JSExpression expression : arguments) {
      JSType type = TypeScriptGenericTypesEvaluator.getParameterExpressionType(expression, contextual);
      // In TypeScript, a non-contextual argument with no explicit type becomes any; in any other
      // dialect, one with no type does.
      argumentTypes.add(isTypeScript && !contextual ? getExplicitTypeOrAny(expression, type) : type != null ? type : JSAnyType.get(expression, false));
    }
    return argumentTypes;
  }

  /**
   * Null becomes any. For a valid TypeScript context, a type that is not strict also becomes any;
   * in every other case the type is returned unchanged.
   */
  public static @NotNull
  JSType getExplicitTypeOrAnyIfTypeScript(@Nullable PsiElement context, @Nullable JSType type) {
    if (type == null) return JSAnyType.get(context, false);
    if (context != null && context.isValid()) {
      final DialectOptionHolder holder = DialectDetector.dialectOfElement(context);
      if (holder != null && holder.isTypeScript) {
        return getExplicitTypeOrAny(context, type);
      }
    }
    return type;
  }

  /**
   * Only types from a strict source survive; inferred, non-strict types become any, as does null.
   */
  public static @NotNull
  JSType getExplicitTypeOrAny(@NotNull PsiElement expression, @Nullable JSType type) {
    return type == null || !type.getSource().isStrict() ? JSAnyType.get(expression, false) : type;
  }

  /**
   * Resolves the qualified name matching the qualifier type, relative to its source element, and
   * keeps only the class results. It is empty when there is no type, no name or no source element.
   */
  public static @NotNull
  Collection<JSClass> getQualifierClasses(@Nullable JSType qualifierType, @Nullable PsiElement place) {
    if (qualifierType == null) return ContainerUtil.emptyList();
    final JSTypeSource source = qualifierType.getSource();
    final String type = JSTypeUtils.getQualifiedNameMatchingType(qualifierType, false);
    PsiElement element = source.getSourceElement();
    if (type == null || element == null) {
      return ContainerUtil.emptyList();
    }
    final Collection<? extends PsiElement> elements = getElementsForQualifierClassName(type, element, place);

    final List<JSClass> result = ContainerUtil.newSmartList();
    for (PsiElement psiElement : elements) {
      if (psiElement instanceof JSClass) {
        result.add((JSClass)psiElement);
      }
    }
    return result;
  }

  private static @NotNull
  Collection<? extends PsiElement> getElementsForQualifierClassName(@NotNull String type,
                                                                    @NotNull PsiElement element,
                                                                    @Nullable PsiElement place) {
    // At a plain JavaScript place, a predefined library element is looked up among global types.
    // Any other non-TypeScript element is resolved through ES6 imports first, falling back to
    // global types when that finds nothing. A TypeScript element at a JavaScript place, and every
    // TypeScript place, go through the TypeScript import handler.
    final boolean isJSPlace = place != null && !DialectDetector.isTypeScript(place);
    if (isJSPlace) {
      if (JSCorePredefinedLibrariesProvider.isLibraryElement(element)) {
        return JavaScriptQualifiedItemProcessor.resolveGlobalTypeElementsByName(type, place);
      }
      else {
        if (!DialectDetector.isTypeScript(element)) {
          ES6QualifiedNameResolver importHandler = new ES6QualifiedNameResolver(element);
          final Collection<PsiElement> elements = importHandler.resolveQualifiedName(type);
          if (elements.size() > 0) {
            return elements;
          }
          else {
            return JavaScriptQualifiedItemProcessor.resolveGlobalTypeElementsByName(type, place);
          }
        }
      }
    }
    final JSTypeResolveResult resolveResults =
      TypeScriptImportHandler.getInstance().resolveMainElementName(type, element, JSContext.UNKNOWN);
    return resolveResults.getElements();
  }

  /**
   * Builds one declaration type per parameter, in order; an empty array returns an empty list.
   */
  public static @NotNull
  List<TypeScriptGenericDeclarationTypeImpl> buildGenericParameterDeclarations(@NotNull TypeScriptTypeParameter[] parameters) {
    if (parameters.length == 0) {
      return ContainerUtil.emptyList();
    }
    final List<TypeScriptGenericDeclarationTypeImpl> generics = ContainerUtil.newArrayList();
    for (TypeScriptTypeParameter parameter : parameters) {
      final TypeScriptGenericDeclarationTypeImpl declaration = buildGenericParameterDeclaration(parameter);
      generics.add(declaration);
    }
    return generics;
  }

  public static @NotNull
  List<JSType> buildGenericParameters(@NotNull TypeScriptTypeParameter[] parameters) {
    // Turns each declaration into its generic parameter type, as used when checking inferred
    // bindings.
    return ContainerUtil.map(buildGenericParameterDeclarations(parameters), declaration -> declaration.toGenericParameter());
  }

  public static @NotNull
  TypeScriptGenericDeclarationTypeImpl buildGenericParameterDeclaration(@NotNull TypeScriptTypeParameter parameter) {
    final TypeScriptType constraint = parameter.getTypeConstraint();
    final TypeScriptType parameterDefault = parameter.getDefault();

    // A missing constraint or default is stored as null. A present one is wrapped in an atomic
    // lazy value, so its type is only evaluated when first asked for.
    final NotNullLazyValue<JSType> constraintType = constraint == null ? null : AtomicNotNullLazyValue.createValue(() -> constraint.getJSType());
    final NotNullLazyValue<JSType> defaultType = parameterDefault == null ? null : AtomicNotNullLazyValue.createValue(() -> parameterDefault.getJSType());

    final JSTypeSubstitutor.JSTypeGenericId genericId = parameter.getGenericId();
    // The source is created strict, so later checks treat these generic declarations as explicit
    // types.
    final JSTypeSource source = JSTypeSourceFactory.createTypeSource(parameter, true);

    return new TypeScriptGenericDeclarationTypeImpl(genericId, constraintType, defaultType, source);
  }


  /**
   * Uses the function type's own source function item as the element that owns the generics.
   */
  public static @NotNull
  JSType applyTypeScriptGenericArguments(@NotNull JSFunctionTypeImpl functionType, @NotNull JSCallExpression callExpression) {
    return applyTypeScriptGenericArguments(functionType, callExpression, functionType.getSourceFunctionItem());
  }

  public static @NotNull
  JSType applyTypeScriptGenericArguments(@NotNull JSFunctionType functionType, @NotNull JSCallItem callItem, @Nullable PsiElement sourceElement) {
    // Picks the evaluator for the call's dialect, which need not be this class, and applies it
    // with default evaluation settings.
    return JSGenericTypesEvaluator.getEvaluator(callItem.getPsiContext()).evaluateGenerics(functionType, callItem, sourceElement, DEFAULT_CONTEXT);
  }

  /**
   * Returns EMPTY unless the owner declares at least one type parameter. Otherwise it walks from
   * the context class to the owner with no starting arguments. Example: for `class D extends
   * Base<number>` and `class Base<T>`, this yields T bound to number.
   */
  public static @NotNull
  JSTypeSubstitutor getTypeSubstitutorForExtendClass(@NotNull JSClass contextClass, @NotNull JSClass genericOwner) {
    if (!(genericOwner instanceof TypeScriptTypeParameterListOwner)) {
      return JSTypeSubstitutor.EMPTY;
    }
    final TypeScriptTypeParameterList typeParameterList = ((TypeScriptTypeParameterListOwner)genericOwner).getTypeParameterList();
    if (typeParameterList == null) {
      return JSTypeSubstitutor.EMPTY;
    }
    TypeScriptTypeParameter[] parameters = typeParameterList.getTypeParameters();
    if (parameters.length <= 0) {
      return JSTypeSubstitutor.EMPTY;
    }
    return processClassWithGenericArguments(contextClass, ContainerUtil.emptyList(), genericOwner, JSTypeSubstitutor.EMPTY);
  }
}
