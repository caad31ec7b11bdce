/*
 * Static helpers over the JavaScript and TypeScript type model: they parse and serialize type
 * strings, classify types (instance, restrictive, promise, map, iterable, literal, enum), pull
 * element types out of arrays, generics and iterators, and list the call or construct signatures
 * of a type. Most predicates first expand a type with
 * TypeScriptTypeRelations.expandAndOptimizeTypeRecursive and strip one decoration layer before
 * testing it. Signature lookup walks unions, intersections, aliases and generics, and carries a
 * set of resolved type ids so that cyclic types end. Argument checking walks parameter and
 * argument lists in step, handling rest parameters, optional parameters and tuples. Generic
 * substitution and record-type building are done by transformers and small trees built per call;
 * the class itself keeps no state.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.stubs.JSGenericsIndex;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCacheableTypeTransformerBase;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDecoratedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralType;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveExpandTransformer;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpreadType;
import com.intellij.lang.javascript.psi.types.JSSpreadTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTupleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithGenericParameters;
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOperatorJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the private constructor below stops instances from being created.
 */
public class JSTypeUtils {

  /**
   * Maps an element of a completion copy back to the original tree: implicit variables come back
   * unchanged, then the completion original is tried, and otherwise the leaf found at the same
   * start offset in the original file is returned, which may be a smaller element than the scope
   * passed in.
   */
  @Nullable
  public static PsiElement getScopeInOriginalTree(@NotNull final PsiElement _scope) {
    final PsiElement scope = _scope;

    if (scope instanceof ImplicitJSVariableImpl) return scope;
    final PsiElement originalElement = CompletionUtilCoreImpl.getOriginalElement(scope);
    if (originalElement != null) return originalElement;
    return scope.getContainingFile().getOriginalFile().findElementAt(scope.getTextRange().getStartOffset());
  }

  private JSTypeUtils() {}

  /**
   * Only the exact strings "int" and "uint" become "Number"; any other value, null included, is
   * returned unchanged because the equals checks are made on the literals.
   */
  public static String transformActionScriptSpecificTypesIntoEcma(String type) {
    if ("int".equals(type) || "uint".equals(type)) {
      type = "Number";
    }
    return type;
  }

  /**
   * True only for an expanded namespace type in INSTANCE context that is not a declaration; it
   * differs from isInstanceOrPrototype only by that last check.
   */
  public static boolean isInstanceType(@Nullable JSType type) {
    type = getValuableType(type);

    return type instanceof JSNamespace && ((JSNamespace)type).getJSContext() == JSContext.INSTANCE && !((JSNamespace)type).isDeclaration();
  }

  /**
   * Same test as isInstanceType but without the isDeclaration check, so declaration namespaces in
   * INSTANCE context also count.
   */
  public static boolean isInstanceOrPrototype(@Nullable JSType type) {
    type = getValuableType(type);

    return type instanceof JSNamespace && ((JSNamespace)type).getJSContext() == JSContext.INSTANCE;
  }

  /**
   * Decides whether new properties may be added to a value of this type; null, any, Object,
   * arrays, function types and two-argument map-like generics always allow it, and the later
   * checks run in a fixed order.
   */
  public static boolean isNewPropertiesDefinitionAllowed(@Nullable JSType type) {
    type = getValuableType(type);

    if (type == null ||
        type instanceof JSAnyType ||
        type instanceof JSObjectType ||
        type instanceof JSArrayType ||
        type instanceof JSPrimitiveFunctionType ||
        type instanceof JSFunctionTypeImpl ||
        isMapType(type)) {
      return true;
    }

    // Types from non-strict sources allow new properties, so the checks below only apply to strict
    // types.
    if (!type.isSourceStrict()) {
      return true;
    }

    // Strict instance types are closed; this check comes before the fresh-object-literal check, so
    // a type matching both gives false.
    if (isInstanceType(type)) {
      return false;
    }

    if (type instanceof JSFreshObjectLiteralType) {
      return true;
    }

    // A JavaScript record type whose source is a comment or an implicit element is treated as
    // closed; every other strict type falls through to true.
    if (type instanceof JSRecordType && type.isJavaScript() &&
        (type.getSourceElement() instanceof PsiComment || type.getSourceElement() instanceof JSImplicitElement)) {
      return false;
    }

    return true;
  }

  /**
   * Unwraps a single JSDecoratedType layer through getOriginalType before testing; getSource is
   * only reached once isRestrictiveType has ruled out null.
   */
  public static boolean isStrictType(@Nullable JSType type) {
    if (type instanceof JSDecoratedType) {
      type = ((JSDecoratedType)type).getOriginalType();
    }

    return isRestrictiveType(type) && type.getSource().isStrict();
  }

  /**
   * False for null, any, a union flagged as any, and Object; every other type counts as
   * restrictive.
   */
  @Contract("null -> false")
  public static boolean isRestrictiveType(@Nullable JSType type) {
    return type != null && !(type instanceof JSAnyType) && (!(type instanceof JSUnionType) || !((JSUnionType)type).isAnyType()) &&
           !(type instanceof JSObjectType);
  }

  /**
   * Null maps to null; ECMA-sourced types are written as their SIMPLE type text, and all others go
   * through the shared serializer.
   */
  @Nullable
  @Contract("null -> null; !null -> !null")
  public static String serializeType(@Nullable final JSType type) {
    if (type == null) return null;
    if (type.getSource().isEcma()) {
      return type.getTypeText(JSType.TypeTextFormat.SIMPLE);
    }

    // The serializer writes into the builder, so the result is whatever text it appended.
    final StringBuilder builder = new StringBuilder();
    JSTypeSerializer.TYPE_SERIALIZER.write(type, builder);
    return builder.toString();
  }

  /**
   * Same as parseSerializedType: both pass the string to createType with trailing comments not
   * allowed.
   */
  @Nullable
  @Contract("null, _ -> null; !null, _ -> !null")
  public static JSType parseSerializedOrJSDocType(@Nullable final String typeString, @NotNull final JSTypeSource source) {
    return createType(typeString, source);
  }

  /**
   * Null or empty strings give null, as createType returns early for them.
   */
  @Nullable
  @Contract("null, _ -> null; !null, _ -> !null")
  public static JSType parseSerializedType(@Nullable final String typeString, @NotNull final JSTypeSource source) {
    return createType(typeString, source);
  }

  /**
   * Null or empty input gives null; the third constructor argument turns on JSDoc parsing, and
   * parse(false) does not allow a comment after the type.
   */
  @Nullable
  public static JSType createTypeFromJSDoc(@Nullable final String typeString, @NotNull final JSTypeSource source) {
    if (StringUtil.isEmpty(typeString)) return null;

    // A fresh parser is made for each call, so no parse state is shared between calls.
    final JSTypeParser parser = new JSTypeParser(typeString, source, true);
    return parser.parse(false);
  }

  @Nullable
  public static JSType createType(@Nullable final String typeString, @NotNull final JSTypeSource source) {
    return createType(typeString, source, false);
  }

  /**
   * Null or empty strings give null; the flag is passed to parse and says whether text after the
   * type may be a comment.
   */
  @Nullable
  public static JSType createType(@Nullable final String typeString, @NotNull final JSTypeSource source, boolean allowCommentAfterType) {
    if (StringUtil.isEmpty(typeString)) return null;

    final JSTypeParser parser = new JSTypeParser(typeString, source);
    return parser.parse(allowCommentAfterType);
  }

  @Nullable
  public static JSParameterTypeDecorator createParameterType(@Nullable final String typeString, @NotNull final JSTypeSource source) {
    return createParameterType(typeString, source, false, false);
  }

  /**
   * Like createType but returns a parameter decorator, which carries optional and rest flags along
   * with the type; isFromJSDoc picks the JSDoc parser mode.
   */
  @Nullable
  public static JSParameterTypeDecorator createParameterType(
    @Nullable final String typeString,
    @NotNull final JSTypeSource source,
    boolean allowCommentAfterType,
    boolean isFromJSDoc
  ) {
    if (StringUtil.isEmpty(typeString)) return null;

    final JSTypeParser parser = new JSTypeParser(typeString, source, isFromJSDoc);
    return parser.parseParameterType(allowCommentAfterType);
  }

  /**
   * After expansion, true for array types, generic arrays and tuples, and for generic parameters
   * whose constraint is an iterable collection; null and everything else give false.
   */
  @Contract("null -> false")
  public static boolean isNonArrayRestType(@Nullable JSType type) {
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type instanceof JSArrayType
        || type instanceof JSGenericTypeImpl && JSArrayTypeImpl.isGenericArray((JSGenericTypeImpl)type)
        || type instanceof JSTupleType
      ) {
      return true;
    }
    else if (type instanceof JSGenericParameterImpl) {
      // A generic parameter with no constraint cannot be shown to be a collection, so it yields
      // false.
      JSType constraintType = ((JSGenericParameterImpl)type).getConstraintType();
      return constraintType != null && isIterableCollectionType(constraintType);
    }
    else {
      return false;
    }
  }

  /**
   * Tries cheap checks first: indexable without index signatures, typed-array names, IArguments,
   * and finally a record property named [Symbol.iterator].
   */
  public static boolean isIterableCollectionType(@NotNull JSType type) {
    if (isIndexableType(type)) return true;

    // Compares the plain type text against the known typed-array names, so a qualified or generic
    // spelling would not match here.
    if (JSCommonTypeNames.TYPED_ARRAY_NAMES.contains(type.getTypeText())) return true;
    if ("IArguments".equals(type.getTypeText())) return true;

    // The asRecordType view is needed because the iterator symbol can come from any type that
    // expands to members.
    return type.asRecordType().hasProperty("[Symbol.iterator]");
  }

  /**
   * Passes includeIndexers=false, so a record with only an index signature is not counted as
   * indexable.
   */
  public static boolean isIndexableType(@NotNull JSType type) {
    return getIndexableComponentType(type, false) != null;
  }

  /**
   * True only for a generic with exactly two arguments whose base is named Array, Object, Map or
   * WeakMap; for example Map<string, number> matches but Map<string> does not.
   */
  public static boolean isMapType(@NotNull final JSType type) {
    if (type instanceof JSGenericTypeImpl && ((JSGenericTypeImpl)type).getArguments().size() == 2) {
      final JSType baseType = ((JSGenericTypeImpl)type).getType();
      if (baseType instanceof JSNamedType) {
        final String typeText = baseType.getTypeText(JSType.TypeTextFormat.SIMPLE);
        return "Array".equals(typeText)
               || "Object".equals(typeText)
               || "Map".equals(typeText)
               || "WeakMap".equals(typeText);
      }
    }

    return false;
  }

  /**
   * Compares the qualified name after expansion, so Promise<T> matches through its base while
   * PromiseLike does not.
   */
  public static boolean isPromiseType(@Nullable final JSType type) {
    final JSType t = getValuableType(type);
    return t != null && "Promise".equals(getQualifiedNameMatchingType(t, false));
  }

  /**
   * Builds Promise<jsType> whose named part takes its source element from the wrapped type and
   * whose generic source is the Promise type's source.
   */
  @NotNull
  public static JSType wrapInPromiseType(@NotNull final JSType jsType) {
    JSType promiseType = JSNamedTypeFactory
      .createExplicitlyDeclaredType("Promise", jsType.getSource().getSourceElement());
    return new JSGenericTypeImpl(promiseType.getSource(), promiseType, jsType);
  }

  /**
   * Non-generic types give null; for generics the base must be named Promise or PromiseLike, or a
   * class with one of them as an ancestor, since the hierarchy walk is enabled.
   */
  @Nullable
  public static JSType getPromiseComponentTypeOrNull(@NotNull JSType type) {
    if (type instanceof JSGenericTypeImpl) {
      return getSingleGenericArgTypeFromGenericType((JSGenericTypeImpl)type, el -> {
        if (!(el instanceof JSNamedType)) return false;
        String name = el.getTypeText();
        return "Promise".equals(name) ||
               "PromiseLike".equals(name);
      }, true);
    }
    return null;
  }

  /**
   * Convenience form that also looks at numeric and string index signatures of record types.
   */
  public static JSType getIndexableComponentType(@Nullable JSType type) {
    return getIndexableComponentType(type, true);
  }

  /**
   * Finds the element type: arrays give their element, tuples are first turned into an array type,
   * primitive Array gives any of the same language, generics go through the single-argument rules,
   * and records use index signatures only when includeIndexers is set.
   */
  @Nullable
  public static JSType getIndexableComponentType(@Nullable JSType type, boolean includeIndexers) {
    if (type instanceof JSArrayTypeImpl) return ((JSArrayTypeImpl)type).getType();

    // The recursive call passes false, but an array type is resolved on the first branch, so the
    // flag has no effect there.
    if (type instanceof JSTupleType) {
      return getIndexableComponentType(((JSTupleType)type).toArrayType(true), false);
    }

    // The raw Array type has no element type, so any is returned in the type's own source
    // language.
    if (type instanceof JSPrimitiveArrayType) {
      return JSAnyType.getWithLanguage(type.getSource().getLanguage(), false);
    }

    if (type instanceof JSGenericTypeImpl) {
      return getSingleGenericArgTypeFromGenericType((JSGenericTypeImpl)type, JSTypeUtils::isSingleGenericComponentType, true);
    }

    // The numeric index signature wins over the string one; for { [k: string]: Foo } with no
    // numeric indexer the result is Foo.
    if (type instanceof JSRecordType && includeIndexers) {
      JSRecordType recordType = (JSRecordType)type;
      JSRecordType.IndexSignature indexer = recordType.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC);
      if (indexer == null) indexer = recordType.findIndexer(JSRecordType.IndexSignatureKind.STRING);

      return indexer != null ? indexer.getMemberType() : null;
    }

    return null;
  }

  /**
   * Returns the argument of a generic whose base is accepted by the predicate; if the base is not
   * accepted and traversal is allowed, it looks for an accepted ancestor class and maps that
   * ancestor's first type parameter through the hierarchy's substitutor.
   */
  @Nullable
  public static JSType getSingleGenericArgTypeFromGenericType(@NotNull JSGenericTypeImpl genericType,
                                                              @NotNull Predicate<? super JSType> acceptType,
                                                              boolean traverseClassHierarchy) {
    final JSType baseType = genericType.getType();
    if (!(baseType instanceof JSNamedType)) return null;
    final List<JSType> genericArguments = genericType.getArguments();
    if (genericArguments.isEmpty()) {
      return null;
    }
    // When the base is accepted, the last argument is returned, except that a TypeScript base with
    // more than one argument gives null; for example a non-TypeScript Object<K, V> yields V and
    // Array<string> yields string.
    if (acceptType.test(baseType)) {
      return genericArguments.size() != 1 && baseType.isTypeScript()
             ? null
             : genericArguments.get(genericArguments.size() - 1);
    }
    else if (!traverseClassHierarchy) {
      return null;
    }
    // The hierarchy walk needs a class declaration, so bases that do not resolve to a JSClass give
    // null.
    if (!(baseType instanceof JSResolvableType)) return null;
    final JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)baseType).resolveType();
    final JSClass sourceElement = resolvedTypeInfo.getDeclarationOfType(JSClass.class);
    if (sourceElement == null) return null;
    // Maps the class's own type parameters to the given arguments, so that ancestors reached in
    // the walk see their parameters in terms of these arguments.
    final JSTypeSubstitutor typeArguments = sourceElement instanceof TypeScriptTypeParameterListOwner
                                            ? TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(
                                              (TypeScriptTypeParameterListOwner)sourceElement,
                                              genericArguments)
                                            : JSTypeSubstitutor.EMPTY;

    // Collects the result from inside the lambda; it stays empty when no ancestor matches, so the
    // method then returns null.
    final Ref<JSType> indexerType = new Ref<>();
    // Skips classes without type parameters, the start class itself and anonymous classes;
    // returning false after the first accepted ancestor stops the walk, so the nearest match wins.
    JSClassUtils.processClassesInHierarchy(sourceElement, true, (klass, typeSubstitutor, fromImplements, fromStaticContext, depth) -> {
      if (!(klass instanceof TypeScriptTypeParameterListOwner) || klass == sourceElement) return true;
      String qualifiedName = klass.getQualifiedName();
      if (qualifiedName == null) {
        return true;
      }
      final JSType type = klass.getJSType();
      if (acceptType.test(type)) {
        TypeScriptTypeParameter[] parameters = ((TypeScriptTypeParameterListOwner)klass).getTypeParameters();
        if (parameters.length == 0) return true;
        List<JSType> generics = TypeScriptGenericTypesEvaluator.buildGenericParameters(parameters);
        if (generics.size() == 0) return true;
        // Only the accepted ancestor's first type parameter is substituted, using the substitutor
        // the walk supplies for that ancestor.
        indexerType.set(applyGenericArguments(generics.get(0), typeSubstitutor));
        return false;
      }
      return true;
    }, Conditions.alwaysTrue(), typeArguments);

    return indexerType.get();
  }

  /**
   * Base names compared by SIMPLE type text; generics with one of these bases have a single
   * element type, and Object is included, so Object<T> yields T.
   */
  private static boolean isSingleGenericComponentType(@NotNull JSType baseType) {
    final String s = baseType.getTypeText(JSType.TypeTextFormat.SIMPLE);
    switch (s) {
      case "Vector":
      case "Array":
      case "Object":
      case "ReadonlyArray":
      case "ArrayLike":
      case "Iterable":
      case "AsyncIterable":
      case "Iterator":
      case "AsyncIterator":
      case "IterableIterator":
      case "AsyncIterableIterator":
      case "Set":
      case "WeakSet":
        return true;
    }

    return false;
  }

  @Nullable
  public static JSType getIterableComponentType(@NotNull JSType type) {
    return getIterableComponentType(type, true, true);
  }

  /**
   * Expands the type and tries the indexable path first; the async and non-async flags only gate
   * the iterator-protocol fallback, so an array still yields its element type whatever the flags
   * are.
   */
  @Nullable
  public static JSType getIterableComponentType(@NotNull JSType type, boolean allowAsyncIterable, boolean allowNonAsyncIterable) {
    final JSType realType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    JSType componentType = getIndexableComponentType(realType);
    // Only when no indexable element type exists are the record's [Symbol.iterator] and then
    // [Symbol.asyncIterator] members consulted, in that order.
    if (componentType == null) {
      JSRecordType recordType = realType.asRecordType();
      JSType genericType = allowNonAsyncIterable ? getIteratorComponentType(recordType) : null;
      if (genericType != null) return genericType;
      genericType = allowAsyncIterable ? getAsyncIteratorComponentType(recordType) : null;
      if (genericType != null) return genericType;
    }

    return componentType;
  }

  @Nullable
  private static JSType getIteratorComponentType(JSRecordType recordType) {
    return getCustomIteratorComponentType(recordType, "[Symbol.iterator]", "Iterator",
                                          "IterableIterator");
  }

  @Nullable
  private static JSType getAsyncIteratorComponentType(JSRecordType recordType) {
    return getCustomIteratorComponentType(recordType, "[Symbol.asyncIterator]", "AsyncIterator",
                                          "AsyncIterableIterator");
  }

  /**
   * Reads the iterator member, takes its return type if it is a function, and returns the first
   * type argument when that type is a generic named with one of the two given class names; for
   * [Symbol.iterator](): Iterator<number> the result is number.
   */
  @Nullable
  private static JSType getCustomIteratorComponentType(JSRecordType recordType, String iteratorSymbol, String iteratorClassName, String iterableIteratorClassName) {
    JSRecordType.PropertySignature propertySignature = recordType.findPropertySignature(iteratorSymbol);
    if (propertySignature == null) return null;

    JSType iteratorType = propertySignature.getJSType();
    // The member is usually a method, so its return type is the iterator; a property already typed
    // as an iterator is used directly.
    if (iteratorType instanceof JSFunctionTypeImpl) {
      iteratorType = ((JSFunctionTypeImpl)iteratorType).getReturnType();
    }
    if (iteratorType instanceof JSGenericTypeImpl) {
      JSGenericTypeImpl genericType = (JSGenericTypeImpl)iteratorType;
      String typeName = getQualifiedNameMatchingType(iteratorType, false);
      if (iteratorClassName.equals(typeName) || iterableIteratorClassName.equals(typeName)) {
        return ContainerUtil.getFirstItem(genericType.getArguments());
      }
    }

    return null;
  }

  /**
   * ActionScript-style numeric rules: Number accepts int, uint and Number; int and uint accept
   * only int or uint; Object accepts anything, even a null right side.
   */
  public static boolean typeCanBeAssignedWithoutCoercion(@NotNull JSType lOpType, @Nullable JSType rOpType) {
    if (lOpType instanceof JSNumberType) {
      return rOpType instanceof JSIntType || rOpType instanceof JSNumberType || rOpType instanceof JSUintType;
    }
    else if (lOpType instanceof JSIntType || lOpType instanceof JSUintType) {
      return rOpType instanceof JSIntType || rOpType instanceof JSUintType;
    }
    else if (lOpType instanceof JSObjectType) {
      return true;
    }
    else if (lOpType instanceof JSSpecialNamedTypeImpl || lOpType instanceof JSUndefinedType || lOpType instanceof JSNullType || lOpType instanceof JSVoidType) {
      // Special named types, undefined, null and void only accept an equivalent type.
      return lOpType.isEquivalentTo(rOpType, null);
    }
    else if (lOpType instanceof JSCompositeTypeImpl) {
      // For a composite left side the check passes if any part passes; for int|String with a uint
      // right side, the int part succeeds.
      boolean anyTypeCanBeAssignedWithoutCoercion = false;
      for (JSType lOpTypePart:((JSCompositeTypeImpl)lOpType).getTypes()) {
        anyTypeCanBeAssignedWithoutCoercion |= typeCanBeAssignedWithoutCoercion(lOpTypePart, rOpType);
      }
      return anyTypeCanBeAssignedWithoutCoercion;
    }
    else if (rOpType == null || rOpType instanceof JSAnyType || rOpType instanceof JSObjectType ||
             rOpType instanceof JSUndefinedType || rOpType instanceof JSNullType || rOpType instanceof JSVoidType) {
      // For any other left type, an unknown, any, Object, undefined, null or void right side needs
      // coercion; all other right types are accepted.
      return false;
    }
    return true;
  }

  /**
   * Parses the string as TypeScript with an empty source and returns the matching qualified name;
   * if parsing gives null or no name exists, the input string is returned unchanged.
   */
  @NotNull
  public static String getTypeMatchingNamespace(@NotNull final String type) {
    final JSType jsType = createType(type, JSTypeSource.EMPTY_TS);

    if (jsType == null) return type;
    final String qName = getQualifiedNameMatchingType(jsType, false);
    return qName != null ? qName : type;
  }

  /**
   * Maps a type to the name of the constructor or namespace that holds its members: generics and
   * outer-generic wrappers use their base, arrays and tuples give "Array", primitives give their
   * wrapper names, generic parameters use their constraint, and null or undefined give null.
   */
  @Nullable
  public static String getQualifiedNameMatchingType(@NotNull final JSType _type, final boolean resolved) {
    JSType type = _type;
    // Only one decoration layer is removed, through unwrapDecorations.
    type = unwrapDecorations(type);

    if (type instanceof JSTypeWithOuterGenerics) {
      return getQualifiedNameMatchingType(((JSTypeWithOuterGenerics)type).getOriginalType(), resolved);
    }

    if (type instanceof JSGenericTypeImpl) {
      return getQualifiedNameMatchingType(((JSGenericTypeImpl)type).getType(), resolved);
    }

    if (type instanceof JSArrayTypeImpl) {
      return "Array";
    }

    if (type instanceof JSNullType || type instanceof JSUndefinedType) {
      return null;
    }

    if (type instanceof JSStringType) {
      return "String";
    }

    if (type instanceof JSNumberType) {
      return "Number";
    }

    if (type instanceof JSBigIntType) {
      return "BigInt";
    }

    if (type instanceof JSBooleanType || type instanceof TypeScriptTypePredicateTypeImpl) {
      return "Boolean";
    }

    if (type instanceof JSGenericParameterImpl) {
      JSType type1 = ((JSGenericParameterImpl)type).getConstraintType();
      if (type1 == null) return null;
      return getQualifiedNameMatchingType(type1, resolved);
    }

    if (type instanceof JSFunctionTypeImpl) {
      // Function types are named by the tsconfig of the type's file, as worked out in
      // getFunctionTypeName.
      return getFunctionTypeName(type.getSource().getScope(), false);
    }

    if (type instanceof JSTupleType) {
      return "Array";
    }

    if (type instanceof JSNamedType) {
      String text = type.getTypeText(resolved ? JSType.TypeTextFormat.RESOLVED : JSType.TypeTextFormat.SIMPLE);
      // Removes every "prototype." segment, so a text like "a.prototype.b" gives "a.b"; resolved
      // selects the RESOLVED text format instead of SIMPLE.
      return StringUtil.replace(text, "prototype.", "");
    }

    return null;
  }

  /**
   * Gives "NewableFunction" or "CallableFunction" (chosen by newable) only when the file's
   * tsconfig enables strictBindCallApply; with no scope, no config, or the option off, it gives
   * "Function".
   */
  @NotNull
  public static String getFunctionTypeName(@Nullable final PsiFile scope, boolean newable) {
    final TypeScriptConfig config = scope == null ? null : TypeScriptConfigUtil.getConfigForPsiFile(scope);
    final String s = config != null && config.strictBindCallApply()
                     ? newable ? "NewableFunction" : "CallableFunction"
                     : "Function";

    return s;
  }

  /**
   * Finds the namespace whose members a type exposes; a generic keeps its type arguments by
   * wrapping the base namespace in JSTypeWithOuterGenerics when a non-empty substitutor is found
   * along the class hierarchy.
   */
  @Nullable
  public static JSNamespace getNamespaceMatchingType(@NotNull final JSType _type, boolean forcedExplicitlyDeclared) {
    JSType type = _type;
    type = unwrapDecorations(type);

    if (type instanceof JSGenericTypeImpl) {
      final JSNamespace namespace = getNamespaceMatchingType(((JSGenericTypeImpl)type).getType(), forcedExplicitlyDeclared);
      if (namespace != null) {
        final PsiElement sourceElement = type.getSource().getSourceElement();
        JSQualifiedName name = namespace.getQualifiedName();
        if (sourceElement != null && name != null) {
          // Needs both a source element and a qualified name; without them the plain namespace is
          // returned and the arguments are dropped.
          final JSTypeSubstitutor typeSubstitutor = JSGenericTypesEvaluatorBase.findTypeArgumentsForClassInHierarchy(type, name, sourceElement);

          if (!typeSubstitutor.isEmpty()) return new JSTypeWithOuterGenerics(namespace, typeSubstitutor);
        }
      }
      return namespace;
    }

    if (type instanceof JSGenericParameterImpl) {
      JSType type1 = ((JSGenericParameterImpl)type).getConstraintType();
      if (type1 == null) return null;
      return getNamespaceMatchingType(type1, forcedExplicitlyDeclared);
    }

    // Anything that is not a namespace after unwrapping, such as a primitive, gives null.
    if (!(type instanceof JSNamespace)) return null;

    // When forced, a strict copy is returned so the namespace counts as explicitly declared; the
    // input type is left unchanged.
    if (forcedExplicitlyDeclared) {
      type = (JSNamespace) type.copyWithStrict(true);
    }

    return (JSNamespace)type;
  }

  /**
   * String literal types are shown as "string" only for non-ECMA sources in unresolved mode and as
   * "String" otherwise; all other types use their plain or resolved text.
   */
  @Nullable
  public static String getPresentableType(@Nullable JSType type, boolean resolved) {
    if (type == null) {
      return null;
    }
    if (type instanceof JSStringLiteralTypeImpl) {
      return !type.isEcma() && !resolved ? "string" : "String";
    }
    return resolved ? type.getResolvedTypeText() : type.getTypeText();
  }

  /**
   * True when at least one call signature, or construct signature if requested, is found; findAny
   * lets the lazy stream stop after one result.
   */
  public static boolean hasFunctionType(@NotNull final JSType _type, boolean includeConstructorSignatures, @Nullable PsiElement context) {
    return getFunctionType(_type, includeConstructorSignatures, context).findAny().isPresent();
  }

  /**
   * Null gives an empty stream; otherwise the type is expanded once and handed to
   * getFunctionTypeImpl with no visited set, which is created later only where recursion needs it.
   */
  @NotNull
  public static Stream<JSType> getFunctionType(@Nullable final JSType _type, boolean includeConstructorSignatures, @Nullable PsiElement context) {
    if (_type == null) {
      return Stream.empty();
    }
    return getFunctionTypeImpl(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(_type), includeConstructorSignatures, context, null);
  }

  /**
   * Merges the signatures of union members into one signature list, or returns null so the caller
   * can fall back; at most one member may have overloads, and every member must give at least one
   * signature, all of them function types.
   */
  @Nullable
  private static Stream<JSType> getMergedUnionSignatureType(
    @NotNull List<JSType> compositeParts,
    boolean constructorSignatures,
    @Nullable PsiElement context,
    @Nullable Collection<JSResolvedTypeId> visited) {
    List<List<JSType>> overloadPacks = ContainerUtil.map(compositeParts, (part) -> getFunctionTypeImpl(part, constructorSignatures, context, visited).collect(Collectors.toList()));

    // A value of -1 means no member has overloads; finding a second overloaded member aborts,
    // since pairing two overload sets is not attempted.
    int indexWithOverloads = -1;
    for (int i = 0; i < overloadPacks.size(); i++) {
      List<JSType> overloadPack = overloadPacks.get(i);
      if (overloadPack.size() > 1) {
        if (indexWithOverloads != -1) return null;
        indexWithOverloads = i;
      }
      if (overloadPack.isEmpty() || overloadPack.stream().anyMatch(f -> !(f instanceof JSFunctionType))) return null;
    }

    // The overloaded member's list is the master, or the first member's list when none is
    // overloaded; every other member has one signature that is folded into each master signature.
    List<JSType> masterList = overloadPacks.get(indexWithOverloads == -1 ? 0 : indexWithOverloads);

    List<JSType> results = ContainerUtil.newArrayList(masterList);
    for (List<JSType> pack : overloadPacks) {
      if (pack == masterList) continue;
      // Holds because every pack other than the overloaded one was checked above to be non-empty
      // with at most one signature.
      assert pack.size() == 1;
      JSType signature = pack.get(0);
      if (!(signature instanceof JSFunctionType)) return null;
      // A generic signature is combined only when every current result is also generic; otherwise
      // the merge gives up and returns null.
      if (((JSFunctionType)signature).hasGenericArguments()
          && results.stream().anyMatch(f -> !(f instanceof JSFunctionType) || !((JSFunctionType)f).hasGenericArguments())) return null;
      // Each pass replaces the results with pairwise combinations, so for members (a: string) => A
      // and (b: number) => B the result is one signature whose parameter is string & number and
      // whose return is A | B.
      results = ContainerUtil.map(results, (master) -> combineSignaturesOfUnionMembers((JSFunctionType)master, (JSFunctionType)signature));
    }

    return results.stream();
  }

  /**
   * Builds one signature accepted by both sides: the longer list sets the length, each position
   * gets the intersection of both parameter types, and the return type is the composite of both
   * returns; generic declarations and the this type come from left.
   */
  @NotNull
  private static JSType combineSignaturesOfUnionMembers(@NotNull JSFunctionType left, @NotNull JSFunctionType right) {
    List<JSParameterTypeDecorator> leftParameters = left.getParameters();
    List<JSParameterTypeDecorator> rightParameters = right.getParameters();
    // On equal lengths left is taken as the longest, which also decides whose names are preferred
    // and which side gives the extra rest element.
    JSFunctionType longest = leftParameters.size() >= rightParameters.size() ? left : right;
    List<JSParameterTypeDecorator> longestParameters = longest == left ? leftParameters : rightParameters;
    List<JSParameterTypeDecorator> shorterParameters = longest == right ? leftParameters : rightParameters;
    JSFunctionType shorter = longest == left ? right : left;

    int longestCount = longestParameters.size();
    // If only the shorter signature has a rest parameter, an extra rest element is appended; if
    // the longest has one, its last position is marked as rest instead.
    boolean eitherHasEffectiveRest = hasEffectiveRestParameter(left) || hasEffectiveRestParameter(right);
    // Capacity reserves one extra slot when the extra rest element will be appended after the
    // loop.
    boolean needsExtraRestElement = eitherHasEffectiveRest && !hasEffectiveRestParameter(longest);
    List<JSParameterTypeDecorator> params =
    ContainerUtil.newArrayListWithCapacity(longestCount + (needsExtraRestElement ? 1 : 0));
    JSTypeSource typeSource = left.getSource();
    for (int i = 0; i < longestCount; i++) {
      JSParameterTypeDecorator longestParamType = longestParameters.get(i);
      // Past the shorter list's end, the shorter side's rest parameter type fills in; with no
      // rest, only the longer side's type is used at that position.
      JSParameterTypeDecorator shorterParamType = shorterParameters.size() > i
                                                  ? shorterParameters.get(i)
                                                  : hasEffectiveRestParameter(shorter)
                                                    ? shorterParameters.get(shorterParameters.size() - 1)
                                                    : null;
      JSType unionParamType =
        shorterParamType == null
        ? longestParamType.getSimpleType()
        : JSIntersectionTypeImpl.getIntersectionType(ContainerUtil.list(longestParamType.getSimpleType(),
                                                                        shorterParamType.getSimpleType()), typeSource);
      boolean isRestParam = eitherHasEffectiveRest && !needsExtraRestElement && i == longestCount - 1;
      // A position is optional only if it is at or past the required count of both sides; for (a,
      // b?, c) and (x), position 1 is optional since both counts are at most 1.
      boolean isOptional = i >= getMinArgumentCount(longest) && i >= getMinArgumentCount(shorter);
      String leftName = leftParameters.size() > i ? leftParameters.get(i).getName() : null;
      String rightName = rightParameters.size() > i ? rightParameters.get(i).getName() : null;
      // The shared name is kept, or the only name present; differing names become "arg" plus the
      // index, so left (x, y) and right (x, z) give x and arg1.
      String paramName = leftName != null && (Objects.equals(leftName, rightName) || rightName == null)
                         ? leftName
                         : leftName == null && rightName != null
                           ? rightName
                           : "arg" + i;

      params.add(new JSParameterTypeDecoratorImpl(paramName, unionParamType, isOptional, isRestParam, false));
    }
    // The appended rest takes the shorter side's last parameter type, or any when that type is
    // null.
    if (needsExtraRestElement) {
      params.add(new JSParameterTypeDecoratorImpl(
        typeOrAny(shorterParameters.get(shorterParameters.size() - 1).getSimpleType(), typeSource), false, true, false));
    }
    // Only left's generic declarations are kept, and only when it is a TypeScript function type;
    // the return type is a new composite of both return types.
    return new TypeScriptJSFunctionTypeImpl(
      typeSource,
      left instanceof TypeScriptJSFunctionTypeImpl ?
      ((TypeScriptJSFunctionTypeImpl)left).getGenericDeclarations() :
      ContainerUtil.emptyList(),
      params,
      left.getThisType(),
      new JSCompositeTypeImpl(typeSource, left.getReturnType(), right.getReturnType())
    );
  }

  /**
   * Falls back to any from the given source when the type is null.
   */
  @NotNull
  private static JSType typeOrAny(@Nullable JSType unionParamType, @NotNull JSTypeSource source) {
    return unionParamType == null ? JSAnyType.get(source) : unionParamType;
  }

  /**
   * Counts leading required parameters and stops at the first optional or rest one; (a, b?, c)
   * gives 1, because c is after the optional b.
   */
  private static int getMinArgumentCount(JSFunctionType type) {
    int i = 0;
    for (JSParameterTypeDecorator parameter : type.getParameters()) {
      if (!parameter.isRest() && !parameter.isOptional()) {
        i++;
      }
      else {
        return i;
      }
    }
    return i;
  }

  /**
   * True if any parameter, not only the last one, is marked as rest.
   */
  private static boolean hasEffectiveRestParameter(JSFunctionType left) {
    return left.getParameters().stream().anyMatch(p -> p.isRest());
  }

  /**
   * Returns the call or construct signatures of an already expanded type, dispatching on its kind;
   * visited holds resolved type ids already entered on this path and stops cycles through aliases
   * and substitutions, and null means tracking has not started yet.
   */
  @NotNull
  private static Stream<JSType> getFunctionTypeImpl(
    @NotNull final JSType expandedType,
    final boolean constructorSignatures,
    @Nullable PsiElement context,
    @Nullable Collection<JSResolvedTypeId> visited
  ) {
    JSType type = expandedType;

    // Function types and always-assignable non-composite types are their own signature; they are
    // returned before the visited check, so they are never recorded.
    if (type instanceof JSFunctionTypeImpl || type instanceof JSPrimitiveFunctionType
        || JSTypeCastUtil.isAlwaysAssignableType(type, context) && !(type instanceof JSUnionOrIntersectionType)) {
      return Stream.of(type);
    }

    // A type already on the current path yields nothing, which ends cycles such as an alias that
    // expands back to itself.
    if (visited != null && !visited.add(type.getResolvedTypeId())) {
      return Stream.empty();
    }
    // Array types have no call signatures, so nothing is produced.
    if (type instanceof JSArrayType) {
      return Stream.empty();
    }

    // Unions and intersections collect the signatures of each member; when the composite is a
    // strict TypeScript one (intersections only for construct signatures) the results are merged
    // rather than returned side by side.
    if (type instanceof JSUnionOrIntersectionType) {
      // Each composite works on its own copy of visited, so two members may both pass through the
      // same type without cutting each other off.
      Collection<JSResolvedTypeId> _visited = visited == null ?
                                              ContainerUtil.newHashSet() :
                                              ContainerUtil.newHashSet(visited);
      final JSUnionOrIntersectionType compositeType = (JSUnionOrIntersectionType)type;
      // Without strictNullChecks, null and undefined members are dropped before signatures are
      // collected.
      final boolean strict = TypeScriptConfigUtil.strictNullChecks(context);
      List<JSType> compositeParts = collectValidConstituents(compositeType, strict).collect(Collectors.toList());

      Stream<JSType> resultStream = compositeParts .stream()
        .flatMap((jsType) -> getFunctionTypeImpl(jsType, constructorSignatures, context, _visited));
      // The merge path needs a strict TypeScript composite with a strict source; intersections
      // take it only when construct signatures are asked for.
      if (JSTypeCastUtil.isStrictTypeScriptUnionType(compositeType) &&
          (!(compositeType instanceof JSIntersectionType) || constructorSignatures) &&
          compositeType.getSource().isStrict()) {
        // Collecting here forces the lazy flatMap; with zero or one signature no merge is needed.
        List<JSType> types = resultStream.collect(Collectors.toList());
        if (types.size() <= 1) {
          return types.stream();
        }

        // Intersections merge mixin constructors into the other constructors' return types.
        if (compositeType instanceof JSIntersectionType) {
          return mergeWithMixins(types);
        }
        // Unions first try a single merged signature list; a null result falls through to
        // substituting the whole union.
        if (compositeType instanceof JSUnionType) {
          Stream<JSType> mergedSignatureType = getMergedUnionSignatureType(compositeParts, constructorSignatures, context, _visited);
          if (mergedSignatureType != null) return mergedSignatureType;
        }

        // If the composite substitutes to a different type, the search starts again on that type;
        // otherwise the merge path yields nothing.
        JSType substitute = compositeType.substitute();
        if (visited == null) {
          visited = ContainerUtil.newHashSet();
        }
        return substitute != compositeType ?
               getFunctionTypeImpl(substitute,
                                   constructorSignatures,
                                   context,
                                   visited) :
               Stream.empty();
      }
      return resultStream;
    }

    // Named types: types that inherit Function are callable as is, JavaScript-sourced instance
    // types may borrow TypeScript interface signatures, and otherwise the type is substituted and
    // searched again.
    if (type instanceof JSTypeImpl) {
      final JSTypeImpl typeImpl = ((JSTypeImpl)type);
      final JSTypeSource source;
      // inheritsFunction short-circuits before any resolution, so such a type is returned as its
      // own signature.
      if (((JSTypeImpl)type).inheritsFunction()) return Stream.of(type);
      final boolean isStaticContext = typeImpl.getTypeContext() == JSTypeContext.STATIC;
      // Only JavaScript sources outside static context look up TypeScript interfaces by name and
      // build a function type from each of their call or construct signatures.
      if ((source = type.getSource()).isJavaScript() && !isStaticContext) {
        Collection<TypeScriptInterface> interfaces = getTypeScriptInterfaceInJavaScriptContext(type);
        if (interfaces.size() > 0) {
          return interfaces.stream()
            .flatMap(anInterface -> TypeScriptSignatureChooser.getCallSignatures(anInterface, constructorSignatures).stream())
            .map(function -> TypeScriptTypeParser.buildFunctionType(function.myFunctionItem));
        }
      }
      // If substitution changes nothing, static-context types are searched through their record
      // form, which holds the static members.
      JSType substitute = type.substitute();
      if (substitute == type) {
        substitute = isStaticContext ? type.asRecordType() : type;
      }

      // Constructor searches that find nothing after substitution go on to the synthetic
      // constructor below; call searches return the empty result.
      if (substitute != type) {
        if (visited == null) visited = ContainerUtil.newTroveSet();
        final Stream<JSType> typeStream = getFunctionTypeImpl(substitute, constructorSignatures, context, visited);
        List<JSType> types = typeStream.collect(Collectors.toList());
        if (!types.isEmpty() || !constructorSignatures) {
          return types.stream();
        }
      }

      // The synthetic constructor has no parameters and returns the same named type in INSTANCE
      // context, so new on a class-like name gives an instance.
      if (constructorSignatures) {
        // Mark type as instance type
        JSType instanceType = JSNamedTypeFactory.createType(type.getTypeText(JSType.TypeTextFormat.CODE), type.getSource(), JSContext.INSTANCE);
        return Stream.of(new JSFunctionTypeImpl(type.getSource(), ContainerUtil.<JSParameterTypeDecorator>emptyList(), instanceType));
      }
    }
    else if (type instanceof JSRecordType) {
      // Records give their call signatures whose new flag matches the kind requested.
      final JSRecordType recordType = (JSRecordType)type;

      return recordType.getCallSignatures().stream()
        .filter(typeMember -> typeMember.hasNew() == constructorSignatures)
        .map(typeMember -> typeMember.getFunctionType());
    }
    else if (type instanceof JSGenericTypeImpl) {
      final JSGenericTypeImpl genericType = (JSGenericTypeImpl)type;
      // The substituted form is tried first; only when it gives no signatures are the base type's
      // signatures adapted to the generic arguments.
      JSType substitute = genericType.substitute();
      if (substitute != genericType) {
        if (visited == null) {
          visited = ContainerUtil.newTroveSet();
        }
        final Stream<JSType> typeStream = getFunctionTypeImpl(substitute, constructorSignatures, context, visited);
        List<JSType> types = typeStream.collect(Collectors.toList());
        if (!types.isEmpty()) {
          return types.stream();
        }
      }
      final JSType innerType = genericType.getType();
      return getFunctionTypeImpl(innerType, constructorSignatures, context, visited).map(functionType -> {
        // Strict non-TypeScript generics map arguments by the parameter names stored in the
        // generics index; the adapted result is used only when it differs.
        if (genericType.getSource().isStrict() && !genericType.getSource().isTypeScript()) {
          PsiFile scope = genericType.getScope();
          JSType resultType = scope != null ? applyJSGenericsForType(genericType.getArguments(), innerType, scope, functionType) : functionType;
          if(resultType != functionType) return resultType;
        }
        PsiElement sourceElement = functionType.getSource().getSourceElement();
        // TypeScript function declarations with type parameters get the arguments applied
        // directly; other function types keep their parameters, and their new or return type is
        // wrapped with the generic arguments.
        if (functionType instanceof JSFunctionTypeImpl) {
          if (sourceElement instanceof TypeScriptFunction) {
            // TypeScript
            final TypeScriptTypeParameter[] tsSignatureTypeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(sourceElement);
            if (tsSignatureTypeParameters.length > 0) {
              final JSTypeSubstitutor arguments =
                TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(tsSignatureTypeParameters, genericType.getArguments());
              return applyGenericArguments(functionType, arguments);
            }
          }

          JSType newType = getNewOrReturnType(functionType, true);
          return new JSFunctionTypeImpl(functionType.getSource(),
                                        ((JSFunctionTypeImpl)functionType).getParameters(),
                                        wrapWithGenerics(newType, genericType));
        }
        else {
          // Signatures that are not JSFunctionTypeImpl, such as the primitive Function type, are
          // wrapped in a generic that carries the original arguments.
          return new JSGenericTypeImpl(genericType.getSource(), functionType, genericType.getArguments());
        }
      });
    }
    else if (type instanceof JSGenericParameterImpl) {
      // Generic parameters are searched through their constraint; without one they go on to plain
      // substitution.
      final JSGenericParameterImpl genericParameter = (JSGenericParameterImpl)type;
      final JSType constraintType = genericParameter.getConstraintType();
      if (constraintType != null) {
        return getFunctionTypeImpl(constraintType, constructorSignatures, context, visited);
      }
    }
    // Fallback for all other kinds: search the substituted type; visited is started here unless
    // the substitute is a record, which returns without recursing.
    final JSType substitute = type.substitute();
    if (substitute != type) {
      // visited is only created when it is still null, so an existing path set is passed on
      // unchanged.
      if (visited == null && !(substitute instanceof JSRecordType)) {
        visited = ContainerUtil.newTroveSet();
      }
      return getFunctionTypeImpl(substitute, constructorSignatures, context, visited);
    }

    // Evaluable types that do not substitute are returned as a single candidate; everything else
    // gives no signatures.
    if (type instanceof JSEvaluableType) {
      return Stream.of(type);
    }

    return Stream.empty();
  }

  /**
   * Drops null members always, and null or undefined types unless strict null checking is on.
   */
  @NotNull
  private static Stream<JSType> collectValidConstituents(JSUnionOrIntersectionType compositeType, boolean strict) {
    return compositeType.getTypes().stream().filter((el) -> strict || !JSCompositeTypeBaseImpl.isNullOrUndefinedType(el)).filter((el) -> el != null);
  }

  /**
   * For intersection results: mixin constructor signatures are removed and their return types
   * intersected into the return type of every other function signature; non-function entries are
   * passed through first.
   */
  @NotNull
  private static Stream<JSType> mergeWithMixins(@NotNull List<JSType> originalTypes) {
    List<JSFunctionType> functionTypes = ContainerUtil.newSmartList();
    List<JSType> mixinReturnTypes = ContainerUtil.newSmartList();
    List<JSType> nonFunctionTypes = ContainerUtil.newSmartList();
    for (JSType type : originalTypes) {
      if (type instanceof JSFunctionType) {
        JSFunctionType functionType = (JSFunctionType)type;
        // Mixin status is decided by ES6ReferenceListImpl.isMixinConstructor; a mixin with a null
        // return type is dropped without adding anything.
        if (ES6ReferenceListImpl.isMixinConstructor(functionType)) {
          ContainerUtil.addIfNotNull(mixinReturnTypes, functionType.getReturnType());
          continue;
        }

        functionTypes.add(functionType);
      }
      else {
        nonFunctionTypes.add(type);
      }
    }

    // Without both a mixin and a regular function signature there is nothing to combine, so the
    // input is returned unchanged.
    if (mixinReturnTypes.size() == 0 || functionTypes.size() == 0) {
      return originalTypes.stream();
    }

    // Each regular signature's return becomes the intersection of the mixin returns and its own
    // return, with null entries removed; for mixin M returning MT and constructor C returning Foo,
    // C now returns MT & Foo.
    Stream<JSType> functionWithMixin = functionTypes.stream().map(el -> {
      JSType mixinType = JSIntersectionTypeImpl.getIntersectionType(mixinReturnTypes, el.getSource());
      JSType newReturnType = JSIntersectionTypeImpl
        .getIntersectionType(StreamEx.of(mixinType, el.getReturnType()).nonNull().toList(), el.getSource());

      return el.copyWithReturnType(newReturnType);
    });

    return Stream.concat(nonFunctionTypes.stream(), functionWithMixin);
  }

  /**
   * Resolves the type's qualified name from its source element with the dialect's import handler
   * and keeps only TypeScript interfaces; with no source element or name the list is empty.
   */
  @NotNull
  public static Collection<TypeScriptInterface> getTypeScriptInterfaceInJavaScriptContext(@NotNull final JSType type) {
    final PsiElement sourceElement = type.getSource().getSourceElement();
    final String qName = getQualifiedNameMatchingType(type, false);
    if (sourceElement != null && qName != null) {
      final JSTypeResolveResult result = JSDialectSpecificHandlersFactory.forElement(sourceElement).getImportHandler().resolveTypeName(qName, sourceElement);
      return ContainerUtil.mapNotNull(result.getElements(), TypeScriptUtil.TYPESCRIPT_INTERFACE_FILTER);
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Checks the top level first, then every final expanded member; the Ref stays null unless some
   * visited type is any or comes from a non-strict source.
   */
  public static boolean hasAnyTypeOrNotStrictType(@NotNull JSType type) {
    if (type instanceof JSAnyType || !type.isSourceStrict()) return true;
    final Ref<Boolean> ref = Ref.create();

    // Uses the no-substitution, recursive, final-types-only mode, so union members and alias
    // targets are each tested.
    processExpandedType(el -> {
      if (el instanceof JSAnyType || !el.isSourceStrict()) {
        ref.set(Boolean.TRUE);
        return false;
      }
      return true;
    }, type, false, true, true);
    return !ref.isNull();
  }

  @Nullable
  public static JSType tryGetReturnType(@NotNull JSType functionType, @NotNull JSApplyCallElement applyCallElement) {
    final JSCallItem callItem = applyCallElement.getCallItem();
    return getReturnType(functionType, callItem);
  }

  /**
   * Collects construct signatures for new expressions and call signatures otherwise, chooses
   * overloads with generics applied, and returns the new or return type of the first choice; with
   * no candidate it returns null.
   */
  @Nullable
  public static JSType getReturnType(@NotNull JSType startFunction, @NotNull final JSCallItem callItem) {
    boolean _new = callItem.isNewExpression();
    final List<JSType> candidates = getFunctionType(startFunction, _new, callItem.getPsiContext()).collect(Collectors.toList());

    List<JSType> overloads = JSTypeUtils.chooseOverloadFunctionTypes(candidates, callItem, true);
    final JSType element = ContainerUtil.getFirstItem(overloads);
    return getNewOrReturnType(element, _new);
  }

  /**
   * For functions, the new type is preferred when constructors are included and it is non-null;
   * otherwise the return type is used, and non-function types are returned as they are.
   */
  @Nullable
  public static JSType getNewOrReturnType(@Nullable final JSType rawType, boolean includeConstructors) {
    if (rawType instanceof JSFunctionType) {
      final JSFunctionType functionType = (JSFunctionType)rawType;
      if (includeConstructors) {
        final JSType type = functionType.getNewType();
        if (type != null) {
          return type;
        }
      }

      return functionType.getReturnType();
    }

    return rawType;
  }

  /**
   * True only for TypeScript new expressions that have a non-empty type argument list.
   */
  public static boolean hasTypeArguments(@NotNull JSCallItem callItem) {
    if (!(callItem instanceof TypeScriptNewExpression)) return false;

    TypeScriptNewExpression newExpression = (TypeScriptNewExpression)callItem;
    final TypeScriptTypeArgumentList arguments = newExpression.getTypeArgumentList();
    return arguments != null && arguments.getTypeArguments().length > 0;
  }

  /**
   * Delegates to a signature chooser built for this call item; applyGenerics says whether inferred
   * type arguments are applied to the chosen signatures.
   */
  @NotNull
  public static List<JSType> chooseOverloadFunctionTypes(@NotNull List<? extends JSType> candidates,
                                                         @NotNull JSCallItem callItem,
                                                         boolean applyGenerics) {
    return new JSTypeSignatureChooser(callItem).resolveOverloadsWithApplying(candidates, applyGenerics);
  }

  /**
   * Looks up the type's generic parameter names in the generics index and maps them to the
   * arguments by position; when the counts differ or no names are known, resultType is returned
   * unchanged.
   */
  private static JSType applyJSGenericsForType(@NotNull List<JSType> generics, @NotNull JSType type, @NotNull PsiFile scope, @Nullable JSType resultType) {
    List<String> genericParameters = JSGenericsIndex.findGenericParameters(type.getResolvedTypeText(), scope);
    // Names [K, V] with arguments [string, number] give K to string and V to number before the
    // mapping is applied.
    if (genericParameters != null && genericParameters.size() == generics.size()) {
      final JSTypeSubstitutor map = new JSTypeSubstitutor();
      for (int i = 0; i < genericParameters.size(); i++) {
        map.put(new JSTypeSubstitutor.StringGenericId(genericParameters.get(i)), generics.get(i));
      }
      resultType = applyGenericArguments(resultType, map);
    }
    return resultType;
  }

  /**
   * Rewraps a new or return type with the arguments of the generic it came from; null on either
   * side returns the type unchanged.
   */
  @Nullable
  private static JSType wrapWithGenerics(@Nullable JSType type, @Nullable JSGenericTypeImpl genericType) {
    return
      genericType == null || type == null ? type : new JSGenericTypeImpl(genericType.getSource(), type, genericType.getArguments());
  }

  /**
   * Expands the type and strips one decoration layer; null stays null.
   */
  @Nullable
  @Contract("!null -> !null")
  public static JSType getValuableType(@Nullable JSType type) {
    return getValuableType(type, true);
  }

  /**
   * With expandDecorators false the decorated wrapper, such as optional or rest information, is
   * kept around the expanded type.
   */
  @Nullable
  @Contract("!null, _ -> !null")
  public static JSType getValuableType(@Nullable JSType type, boolean expandDecorators) {
    if (type == null) {
      return null;
    }

    JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    return expandDecorators ? unwrapDecorations(expanded) : expanded;
  }

  /**
   * Only JSDecoratedTypeImpl is unwrapped, and only one layer.
   */
  @Nullable
  @Contract("!null -> !null")
  public static JSType unwrapDecorations(@Nullable JSType type) {
    if (type instanceof JSDecoratedTypeImpl) {
      return ((JSDecoratedTypeImpl)type).getType();
    }

    return type;
  }


  /**
   * @deprecated use @getValuableType instead and carefully avoid types resolve
   */
  @Deprecated
  @Contract("!null -> !null")
  public static JSType resolveType(@Nullable JSType type) {
    // TypeScript-sourced types are also substituted after expansion; types from other languages
    // are returned expanded only.
    type = getValuableType(type);
    if (type != null && type.getSource().getLanguage() == JSTypeSource.SourceLanguage.TS) {
      return type.substitute();
    }

    return type;
  }

  /**
   * Checks an argument list against a parameter list by walking both in step; when one list ends,
   * its rest type, if any, stands in for further entries, and the checks at the loop's end decide
   * whether leftover items are allowed.
   */
  public static boolean areArgumentsAssignable(@NotNull List<JSParameterTypeDecorator> parameters,
                                               @Nullable List<JSParameterTypeDecorator> arguments,
                                               @Nullable ProcessingContext processingContext,
                                               boolean functionAssignment,
                                               boolean jsDocFunctionAssignment,
                                               boolean typescript
  ) {

    // A call with no argument list only matches a signature with no parameters.
    if (arguments == null) {
      return parameters.isEmpty();
    }

    // A trailing spread of a tuple is expanded into separate arguments first, so count checks and
    // pairing see each element.
    arguments = spreadArguments(arguments);

    // Plain TypeScript calls are rejected early when the argument count falls outside the minimum
    // and maximum that TypeScriptSignatureChooser computes for the parameters.
    if (typescript && !functionAssignment) {
      int min = TypeScriptSignatureChooser.getMinArgumentCount(parameters);
      int max = TypeScriptSignatureChooser.getMaxArgumentCount(parameters);
      int argumentSize = arguments.size();
      if (min > argumentSize || argumentSize > max) {
        return false;
      }
    }

    Iterator<JSParameterTypeDecorator> paramIterator = parameters.iterator();
    Iterator<JSParameterTypeDecorator> argIterator = arguments.iterator();

    // A null Ref means no rest has been met yet; a Ref holding null is a rest without a type,
    // which is a different case.
    Ref<JSType> paramRestType = null;
    Ref<JSType> argRestType = null;

    boolean remainingArgumentsAreOptional = false;
    boolean remainingParametersAreOptional = false;

    // Indices start at -1 and advance only when a real element is taken, not when a rest type is
    // reused, so their difference gives the position inside a rest tuple.
    int paramIndex = -1;
    int argIndex = -1;
    // The loop ends when both lists are exhausted, even if rest types are still active.
    while (paramIterator.hasNext() || argIterator.hasNext()) {

      JSParameterTypeDecorator parameterTypeDecorator = null;
      boolean hasParameter = true;
      JSType parameter;
      if (paramIterator.hasNext()) {
        parameterTypeDecorator = paramIterator.next();
        paramIndex++;
        parameter = parameterTypeDecorator.getSimpleType();
      }
      else if (paramRestType != null) {
        parameter = paramRestType.get();
      }
      else {
        parameter = null;
        hasParameter = false;
      }

      boolean isParameterRest = parameterTypeDecorator != null && parameterTypeDecorator.isRest();

      // Once a rest parameter is seen its type is reused for later arguments, and running out of
      // arguments is then acceptable.
      if (isParameterRest) {
        paramRestType = Ref.create(parameter);
        remainingParametersAreOptional = true;
      }

      if (parameterTypeDecorator != null && parameterTypeDecorator.isOptional()) {
        remainingParametersAreOptional = true;
      }

      JSParameterTypeDecorator argumentTypeDecorator = null;
      boolean hasArgument = true;
      JSType argument;
      if (argIterator.hasNext()) {
        argumentTypeDecorator = argIterator.next();
        // Whether the current parameter is a rest decides if a spread argument is unwrapped to its
        // element type.
        argument = getArgumentType(argumentTypeDecorator, isParameterRest);
        argIndex++;
      }
      else if (argRestType != null) {
        argument = argRestType.get();
      }
      else {
        hasArgument = false;
        argument = null;
      }

      // An argument rest likewise repeats its type and makes a shorter parameter list acceptable.
      if (argumentTypeDecorator != null && argumentTypeDecorator.isRest()) {
        argRestType = Ref.create(argument);
        remainingArgumentsAreOptional = true;
      }

      if (argumentTypeDecorator != null && argumentTypeDecorator.isOptional()) {
        remainingArgumentsAreOptional = true;
      }

      // Extra arguments are allowed in JavaScript function assignment, or when the remaining
      // arguments are optional.
      if (!hasParameter) {
        return (functionAssignment && !typescript) || remainingArgumentsAreOptional;
      }

      // Missing arguments are allowed when the remaining parameters are optional, or in TypeScript
      // function assignment.
      if (!hasArgument) {
        return remainingParametersAreOptional || (functionAssignment && typescript);
      }

      // Rest types are turned into their collection form: the iterable of a rest type, or an array
      // of the element type.
      JSType parameterRestTuple = getRawRestParameterType(paramRestType);
      JSType restTuple = getRawRestParameterType(argRestType);

      JSTupleType argRestTuple = restTuple instanceof JSTupleType ? (JSTupleType)restTuple : null;
      if (parameterRestTuple instanceof JSTupleType) {
        // When the rest parameter's collection is a tuple, the argument is checked against the
        // tuple element at this offset; with the rest at parameter index 1, the argument at index
        // 2 is checked against element 1.
        final int tupleOffset = argIndex - paramIndex;
        if (checkTuple(processingContext, argRestTuple, (JSTupleType)parameterRestTuple, argument, tupleOffset)) {
          continue;
        }
      }
      // Tried in order: rest-tuple matching, then ordinary assignability of argument to parameter;
      // the first success moves on to the next pair.
      if (matchRestTuples(processingContext,
                          argIterator,
                          argRestTuple,
                          parameterRestTuple,
                          -argIndex + paramIndex,
                          parameterTypeDecorator,
                          parameter,
                          argumentTypeDecorator,
                          argument)
        || isAssignableType(parameter, argument, processingContext)
           // a function assignment also accepts the reverse direction
           || (functionAssignment && !jsDocFunctionAssignment && isAssignableType(argument, parameter, processingContext))) {
        continue;
      }

      return false;
    }

    // ((a: string, b: string) => void) vs (() => void)
    if (!typescript && functionAssignment && !remainingParametersAreOptional && paramRestType == null &&
        (remainingArgumentsAreOptional || (jsDocFunctionAssignment && argRestType != null))) {
      // A non-TypeScript function assignment with no optional or rest parameters fails when the
      // assigned function still had optional arguments, or, for JSDoc assignments, a rest
      // argument.
      return false;
    }

    return true;
  }

  /**
   * A rest type gives its iterable type, any other type T gives an array of T, and a missing Ref
   * or null content gives null.
   */
  @Nullable
  private static JSType getRawRestParameterType(@Nullable final Ref<JSType> paramRestType) {
    final JSType type = paramRestType == null ? null : paramRestType.get();
    if (type == null) return null;
    // Rest types already describe the whole collection, so they are not wrapped again.
    if (type instanceof JSRestTypeImpl) {
      // it is iterable
      return ((JSRestTypeImpl)type).getIterableType();
    }
    return new JSArrayTypeImpl(type, type.getSource());
  }

  /**
   * Prepares an argument type for matching: records from destructuring objects get every property
   * made optional, and spreads passed to a rest parameter are reduced to their element type.
   */
  @Nullable
  private static JSType getArgumentType(@NotNull final JSParameterTypeDecorator argumentTypeDecorator, boolean isParameterRest) {
    JSType argument = argumentTypeDecorator.getSimpleType();
    // The rebuilt properties keep their names, types and sources but are flagged optional, so a
    // destructuring pattern does not need every property.
    if (argument instanceof JSSimpleRecordTypeImpl &&
        argument.getSourceElement() instanceof JSDestructuringObject) {
      final Collection<JSRecordType.PropertySignature> properties = ((JSSimpleRecordTypeImpl)argument).getProperties();
      StreamEx<JSRecordType.TypeMember> newProperties = StreamEx.of(properties)
        .map(el -> new JSRecordTypeImpl.PropertySignatureImpl(el.getMemberName(), el.getJSType(), true, el.getMemberSource()));
      argument = new JSSimpleRecordTypeImpl(argument.getSource(), newProperties.toList());
    }
    else if (argument instanceof JSSpreadType && isParameterRest) {
      argument = ((JSSpreadType)argument).getComponentType();
    }
    return argument;
  }

  /**
   * Succeeds if the single argument fits the tuple element at the offset, or if every element of
   * the argument's rest tuple fits the following tuple positions.
   */
  private static boolean checkTuple(@Nullable ProcessingContext processingContext,
                                    @Nullable JSTupleType argRestType,
                                    @NotNull JSTupleType parameter,
                                    @Nullable JSType argument,
                                    int tupleOffset
  ) {
    // A missing tuple position skips this direct check and does not fail at once.
    if (parameter.hasTypeByIndex(tupleOffset)) {
      if (isAssignableType(parameter.getTypeByIndex(tupleOffset), argument, processingContext)) {
        return true;
      }
    }
    // Spread elements of the argument tuple are compared by their element type; any position
    // outside the parameter tuple or not assignable fails the whole tuple.
    if (argRestType != null) {
      int offset = -1;
      boolean fail = false;
      for (JSType type : argRestType.getTypes()) {
        offset++;

        if (type instanceof JSSpreadType) {
          type = ((JSSpreadType)type).getComponentType();
        }

        if (!parameter.hasTypeByIndex(tupleOffset + offset) ||
            !isAssignableType(parameter.getTypeByIndex(tupleOffset + offset), type, processingContext)) {
          fail = true;
          break;
        }
      }
      if (!fail) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches rest-related pairs: a plain parameter against an element of the argument's rest tuple,
   * or a generic rest parameter against a tuple built from all remaining arguments.
   */
  private static boolean matchRestTuples(@Nullable ProcessingContext processingContext,
                                         @NotNull Iterator<? extends JSParameterTypeDecorator> iterator,
                                         JSTupleType argRestTuple,
                                         @Nullable JSType paramRestType,
                                         int tupleOffset,
                                         @Nullable JSParameterTypeDecorator parameterTypeDecorator,
                                         @Nullable JSType parameter,
                                         @Nullable JSParameterTypeDecorator argumentTypeDecorator,
                                         @Nullable JSType argument
  ) {

    if (parameterTypeDecorator == null) {
      return false;
    }
    else if (!parameterTypeDecorator.isRest()) {
      // For a non-rest parameter, only an argument rest tuple that has an element at this offset
      // can help.
      if (argRestTuple != null && argRestTuple.hasTypeByIndex(tupleOffset)) {
        return isAssignableType(parameter, argRestTuple.getTypeByIndex(tupleOffset), processingContext);
      }

      return false;
    }

    // A generic rest parameter must be constrained to an iterable collection; its check gathers
    // the current and all remaining arguments into one tuple.
    if (paramRestType instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)paramRestType).getConstraintType();

      if (constraintType == null || !isIterableCollectionType(constraintType)) {
        return false;
      }

      // The first entry is the tuple element at the offset when an argument rest tuple exists,
      // otherwise the current argument.
      List<JSType> argumentTypes = ContainerUtil.newArrayList();
      if (argRestTuple != null) {
        if (argRestTuple.hasTypeByIndex(tupleOffset)) {
          argumentTypes.add(argRestTuple.getTypeByIndex(tupleOffset));
        }
      }
      else {
        argumentTypes.add(argument);
      }

      // -1 means no optional argument; 0 when the current argument is optional, otherwise the
      // index of the first optional argument among those that follow.
      int firstOptional = argumentTypeDecorator != null && argumentTypeDecorator.isOptional() ? 0 : -1;
      int i = -1;
      // This consumes the shared argument iterator, so the caller's loop finds no arguments left
      // afterwards.
      while (iterator.hasNext()) {
        i++;
        JSParameterTypeDecorator nextDecorator = iterator.next();
        if (nextDecorator != null) {
          if (firstOptional == -1 && nextDecorator.isOptional()) {
            firstOptional = i;
          }
          JSType type = nextDecorator.getInferredType();
          argumentTypes.add(type != null && nextDecorator.isRest() ? new JSSpreadTypeImpl(type.getSource(), type) : type);
        }
      }

      // Remaining rest arguments go in as spread elements, so the tuple built for the generic
      // parameter keeps their variable length.
      return isAssignableType(paramRestType, new JSTupleTypeImpl(paramRestType.getSource(), argumentTypes, true, firstOptional, false), processingContext);
    }
    else if (argRestTuple != null && paramRestType != null) {
      return checkTuple(processingContext, (paramRestType instanceof JSTupleType) ? (JSTupleType)paramRestType : null, argRestTuple, paramRestType, tupleOffset);
    }
    return false;
  }

  /**
   * Only a trailing spread whose inner type is a tuple is expanded; any other list is returned as
   * the same instance.
   */
  @NotNull
  private static List<JSParameterTypeDecorator> spreadArguments(@NotNull List<JSParameterTypeDecorator> arguments) {
    JSParameterTypeDecorator lastItem = ContainerUtil.getLastItem(arguments);
    if (lastItem == null) {
      return arguments;
    }
    JSType type = lastItem.getSimpleType();
    if (!(type instanceof JSSpreadType)) {
      return arguments;
    }
    final JSType innerType = ((JSSpreadType)type).getInnerType();
    if (!(innerType instanceof JSTupleType)) {
      return arguments;
    }

    List<JSParameterTypeDecorator> expanded = ContainerUtil.newArrayListWithCapacity(arguments.size());
    expanded.addAll(arguments);
    expanded.remove(expanded.size() - 1);

    // A bounded tuple becomes one argument per position, optional from its optional start; for a
    // spread of [x, y?] this adds x and an optional y.
    int maxLength = ((JSTupleType)innerType).getMaxLength();
    if (maxLength != Integer.MAX_VALUE) {
      for (int i = 0; i < maxLength; i++) {
        expanded.add(new JSParameterTypeDecoratorImpl(((JSTupleType)innerType).getTypeByIndex(i),
                                                      i >= ((JSTupleType)innerType).getOptionalStart(),
                                                      false,
                                                      false));
      }
    }
    else {
      // An unbounded tuple adds one argument per listed element with spreads unwrapped, and the
      // last one is marked as rest.
      final List<JSType> types = ((JSTupleType)innerType).getTypes();
      for (int i = 0; i < types.size(); i++) {
        final JSType jsType = types.get(i);
        expanded.add(new JSParameterTypeDecoratorImpl(jsType instanceof JSSpreadType ? ((JSSpreadType)jsType).getComponentType() : jsType,
                                                      false,
                                                      i == types.size() - 1,
                                                      false));
      }
    }

    return expanded;
  }

  public static JSType applyGenericArguments(@Nullable final JSType _type,
                                             @Nullable final JSTypeSubstitutor rawArguments,
                                             final boolean call,
                                             @Nullable final JSGenericTypesEvaluator.GenericErrorReporter report) {
    return applyGenericArguments(_type, rawArguments, call, report, true);
  }

  /**
   * Replaces generic parameters in a type by walking its hierarchy with a recursive expanding
   * transformer; a null type or a null or empty substitutor returns the input unchanged.
   */
  @Contract("!null,_,_,_,_->!null")
  public static JSType applyGenericArguments(@Nullable final JSType _type,
                                             @Nullable final JSTypeSubstitutor rawArguments,
                                             final boolean call,
                                             @Nullable final JSGenericTypesEvaluator.GenericErrorReporter report,
                                             final boolean expand) {
    // The early return keeps the contract: a non-null type always comes back non-null.
    if (_type == null || rawArguments == null || rawArguments.isEmpty()) return _type;

    PsiElement element = _type.getSource().getSourceElement();
    // The comparison context comes from the type's source element and records whether this is a
    // call, which the constraint checks below use.
    final ProcessingContext context = JSTypeComparingContextService.setCallEnvironment(JSTypeComparingContextService.getProcessingContextWithCache(element), call);
    // With expand set, each substitution value is expanded before use, so replacements are in
    // their optimized form.
    final JSTypeSubstitutor typeArguments = expand ?
      rawArguments.transformValues(t -> TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(t))
                                           : rawArguments;
    //noinspection ConstantConditions
    return _type.transformTypeHierarchy(new JSRecursiveExpandTransformer(true) {
      @NotNull
      @Override
      protected JSType processExpanded(@NotNull JSType type) {
        // A generic type is left for normal recursion unless its id equals that of a substitution
        // value; such a type is returned as the no-transformation marker so it is not substituted
        // again.
        if (type instanceof JSGenericTypeImpl) {
          boolean applyForArguments = shouldApplyForArguments(type);

          return applyForArguments ? type : JSTypeBaseImpl.getSelfNoTransformationType();
        }

        // Outer-generic wrappers around local types get their arguments joined with the current
        // ones, and their inner type is transformed with this same transformer.
        if (type instanceof JSTypeWithOuterGenerics) {
          final JSTypeWithOuterGenerics genericType =
            concatGenericsToJSGenericTypeIfNestedLocal((JSTypeWithOuterGenerics)type, typeArguments);
          if (genericType != null) {
            JSType nestedType = applyCompositeMapping(genericType.getType(), this);
            final JSTypeWithOuterGenerics generics =
              new JSTypeWithOuterGenerics(nestedType, genericType.getOuterArguments(), genericType.getSource());
            return generics;
          }
        }

        // A this-type with a substitution is replaced; it stays itself when the value is null or
        // is a this-type with the same resolved id.
        if (type instanceof TypeScriptGenericThisTypeImpl && typeArguments.containsId(((TypeScriptGenericThisTypeImpl)type).getGenericId())) {
          JSType substitutionType = typeArguments.get(((TypeScriptGenericThisTypeImpl)type).getGenericId());
          boolean useSelf = substitutionType == null ||
                            substitutionType instanceof TypeScriptGenericThisTypeImpl &&
                            type.getResolvedTypeId().equals(substitutionType.getResolvedTypeId());
          return useSelf ? JSTypeBaseImpl.getSelfNoTransformationType() : substitutionType;

        }
        // Named types are looked up by their text, but only when not TypeScript-sourced; generic
        // parameters are looked up by their generic id.
        final boolean isTypeImpl = type instanceof JSTypeImpl;
        if (isTypeImpl || type instanceof JSGenericParameterImpl) {

          // TypeScript named types never map by text here, since their generics are
          // generic-parameter nodes.
          final JSType jsType = (isTypeImpl && type.isTypeScript()) ?
            null :
            typeArguments.get(
            isTypeImpl ? new JSTypeSubstitutor.StringGenericId(type.getTypeText()) : ((JSGenericParameterImpl)type).getGenericId());
          if (jsType != null) {
            if (isTypeImpl && jsType.isTypeScript()) {
              return type;
            }
            if (type instanceof JSGenericParameterImpl) {
              final JSType afterProcess = processGenericParameter((JSGenericParameterImpl)type, jsType);
              return afterProcess == type ? JSTypeBaseImpl.getSelfNoTransformationType() : afterProcess;
            }

            return jsType == type ? JSTypeBaseImpl.getSelfNoTransformationType() : jsType;
          }
          else if (type instanceof JSResolvableType) {
            // A local type with no direct substitution is wrapped with the arguments so they can
            // still be applied when it is resolved later.
            final JSResolvedTypeInfo resolvedType = ((JSResolvableType)type).resolveType();

            if (resolvedType.isLocal()) {
              return new JSTypeWithOuterGenerics(type, typeArguments);
            }
          }
        }
        return type;
      }

      // With a reporter and a constraint, the replacement must fit the constraint after
      // substitution; otherwise an error is reported, except inside an optional property
      // signature, and the substituted constraint is used instead.
      @NotNull
      private JSType processGenericParameter(@NotNull JSGenericParameterImpl currentType, @NotNull JSType replacement) {

        JSType oldConstraint = currentType.getConstraintType();
        if (report != null && oldConstraint != null) {
          JSType newConstraint = applyCompositeMapping(oldConstraint, this);
          if (!newConstraint.isDirectlyAssignableType(replacement, context)) {
            PsiElement sourceElement = currentType.getSource().getSourceElement();

            TypeScriptPropertySignature propertySignature =
              PsiTreeUtil.getContextOfType(sourceElement, TypeScriptPropertySignature.class);
            if (propertySignature == null || !propertySignature.isOptional()) {
              report.error("typescript.validation.cannot.find.best.common.type");
            }

            return newConstraint;
          }
        }
        // A replacement that is a different generic parameter with the same resolved id is treated
        // as the current parameter, so the caller returns the no-transformation marker.
        final JSType type = replacement instanceof JSGenericParameterImpl && replacement != currentType &&
                            replacement.getResolvedTypeId().equals(currentType.getResolvedTypeId()) ?
                            currentType : replacement;

        return type;
      }

      // True when no substitution value has the same resolved id as the type.
      public boolean shouldApplyForArguments(@NotNull JSType type) {
        final JSResolvedTypeId ownId = type.getResolvedTypeId();
        return typeArguments.types().stream().noneMatch(subst -> subst != null && Objects.equals(ownId, subst.getResolvedTypeId()));
      }
    });
  }

  /**
   * For a wrapper around a local type with no JavaScript-style mapping for its text, returns a new
   * wrapper whose arguments are the current ones combined with its existing outer arguments;
   * otherwise null.
   */
  @Nullable
  private static JSTypeWithOuterGenerics concatGenericsToJSGenericTypeIfNestedLocal(@NotNull JSTypeWithOuterGenerics genericType,
                                                                                    @NotNull final JSTypeSubstitutor typeArguments) {
    final JSType innerType = genericType.getType();
    if (innerType instanceof JSResolvableType) {
      final JSResolvedTypeInfo resolvedType = ((JSResolvableType)innerType).resolveType();
      if (resolvedType.isLocal()) {
        final JSType jsType = typeArguments.getForJSGenerics(innerType.getTypeText());
        if (jsType == null) {
          JSTypeSubstitutor newOuterArguments = typeArguments;
          JSTypeSubstitutor outerArguments = genericType.getOuterArguments();
          if (!outerArguments.isEmpty()) {
            newOuterArguments = JSTypeSubstitutor.combine(newOuterArguments, outerArguments);
          }
          return new JSTypeWithOuterGenerics(innerType, newOuterArguments);
        }
      }
    }
    return null;
  }

  @Nullable
  @Contract("!null, _ -> !null")
  public static JSType applyGenericArguments(@Nullable final JSType _type, @Nullable final JSTypeSubstitutor typeArguments) {
    return applyGenericArguments(_type, typeArguments, false, null);
  }

  /**
   * Turns named types whose text is in the set into generic parameters; names in static context
   * are wrapped in a typeof application. With the set {T}, a named T inside Array<T> becomes a
   * generic parameter.
   */
  @Nullable
  @Contract("!null, _ -> !null")
  public static JSType addJSGenericParameters(@Nullable final JSType _type, @NotNull final Set<String> genericParameters) {
    if (_type == null || genericParameters.isEmpty()) {
      return _type;
    }

    return applyCompositeMapping(_type, (type) -> {
      if (type instanceof JSTypeImpl) {
        if (genericParameters.contains(type.getTypeText())) {
          JSType result = new JSGenericParameterImpl(type.getTypeText(), type.getSource());
          // Static context marks a use of the class value rather than an instance, so the
          // parameter is wrapped to keep that meaning.
          if (((JSTypeImpl)type).getJSContext() == JSContext.STATIC) {
            result = new JSApplyTypeofType(result, result.getSource());
          }

          return result;
        }
      }
      return type;
    });
  }

  /**
   * Alias of transformTypeHierarchySafe; null stays null.
   */
  @Nullable
  @Contract("!null, _ -> !null")
  public static JSType applyCompositeMapping(@Nullable final JSType type, @NotNull final com.intellij.util.Function<JSType, JSType> f) {
    return transformTypeHierarchySafe(type, f);
  }

  /**
   * True when a generic parameter appears that is not declared by a type that encloses it; a bare
   * generic parameter at the root counts at once.
   */
  public static boolean hasForeignGenericParameter(@Nullable JSType startType) {
    if (startType == null) return false;
    if (startType instanceof JSGenericParameterImpl) return true;
    return hasForeignGenericParameter(startType, ContainerUtil.newHashSet());
  }

  /**
   * The given set is added to and removed from during the walk; ids declared by each type with
   * generic parameters are ignored only while its children are visited.
   */
  public static boolean hasForeignGenericParameter(@NotNull JSType startType, @NotNull Set<JSTypeSubstitutor.JSTypeGenericId> ignoredGenericIds) {
    final Ref<Boolean> result = Ref.create();
    final JSRecursiveTypeVisitor visitor = new JSRecursiveTypeVisitor(false) {
      @Override
      public void visitJSType(@NotNull JSType currentType) {
        // Once a foreign parameter is found, later visits return at once.
        if (!result.isNull()) return;
        if (currentType instanceof JSGenericParameterImpl && !ignoredGenericIds.contains(((JSGenericParameterImpl)currentType).getGenericId())) {
          result.set(Boolean.TRUE);
          return;
        }

        // Types with generic parameters bind their ids for their subtree only; the ids are removed
        // again after the visit.
        final Collection<JSTypeSubstitutor.JSTypeGenericId> newIgnoredIds = currentType instanceof JSTypeWithGenericParameters
                                                                            ? ((JSTypeWithGenericParameters)currentType).getGenericIds()
                                                                            : Collections.emptySet();
        boolean hasNewIgnored = !newIgnoredIds.isEmpty();
        if (hasNewIgnored) ignoredGenericIds.addAll(newIgnoredIds);

        super.visitJSType(currentType);

        if (hasNewIgnored) ignoredGenericIds.removeAll(newIgnoredIds);
      }
    };
    visitor.visitJSType(startType);
    return !result.isNull();
  }

  public static boolean hasTypes(@Nullable JSType _type, @NotNull final Class<?>... typeClasses) {
    return hasTypes(_type, false, typeClasses);
  }

  /**
   * Passes a condition that matches when the type is an instance of any of the given classes.
   */
  public static boolean hasTypes(@Nullable JSType _type, boolean expandTypeOfType, @NotNull final Class<?>... typeClasses) {
    return hasTypes(_type, expandTypeOfType, t -> {
      for (Class<?> typeClass : typeClasses) {
        if (typeClass.isInstance(t)) return true;
      }
      return false;
    });
  }

  /**
   * Tests the root first, then visits the children until one matches; when expandTypeOfType is
   * set, code-based types are substituted and the result is visited in place of their children.
   */
  public static boolean hasTypes(@Nullable JSType _type, boolean expandTypeOfType, @NotNull final Condition<? super JSType> condition) {
    JSType type = _type;

    if (type == null) return false;
    if (condition.value(type)) return true;

    final Ref<Boolean> result = Ref.create();
    type.acceptChildren(new JSRecursiveTypeVisitor(expandTypeOfType) {
      @Override
      public void visitJSType(@NotNull JSType typeToVisit) {
        if (!result.isNull()) return;
        if (condition.value(typeToVisit)) {
          result.set(Boolean.TRUE);
          return;
        }
        // The substituted type is visited through accept, so it is tested against the condition
        // too.
        if (expandTypeOfType && typeToVisit instanceof JSCodeBasedType) {
          typeToVisit.substitute().accept(this);
        }
        else {
          super.visitJSType(typeToVisit);
        }
      }
    });

    return !result.isNull();
  }

  /**
   * Searches for TypeScript this-types, also looking inside what code-based types substitute to.
   */
  public static boolean hasThisGenericType(@Nullable JSType type) {
    return hasTypes(type, true, TypeScriptGenericThisTypeImpl.class);
  }

  /**
   * Sets the strict flag on every node: each node whose flag differs is copied, and the copy's own
   * hierarchy is transformed again so nested parts are changed too.
   */
  @Contract("!null, _ -> !null")
  public static JSType copyWithStrictRecursive(@Nullable JSType type, final boolean strict) {
    if (type == null) return null;

    return type.transformTypeHierarchy(new JSCacheableTypeTransformerBase() {
      @NotNull
      @Override
      public JSType fun(@NotNull JSType type) {
        // Nodes already in the wanted mode are returned as they are, which also ends the
        // recursion.
        if (type.getSource().isStrict() == strict) return type;
        JSType newType = JSTypeUtils.copyWithStrict(type, strict);
        if (newType != type) {
          return newType.transformTypeHierarchy(this);
        }
        return type;
      }
    });
  }

  /**
   * Null-tolerant form of copyWithStrict on the type itself.
   */
  @Contract("!null, _ -> !null")
  public static JSType copyWithStrict(@Nullable JSType type, final boolean strict) {
    if (type == null) return null;
    return type.copyWithStrict(strict);
  }

  @Contract("!null, _ -> !null")
  @Nullable
  public static JSType copyWithLanguageOfContext(@Nullable JSType jsType, @NotNull PsiElement context) {
    return copyWithLanguageRecursive(jsType, JSTypeSourceFactory.getSourceLanguage(context));
  }

  @Contract("!null, _ -> !null")
  @Nullable
  public static JSType copyWithLanguageRecursive(@Nullable JSType jsType, @NotNull JSTypeSource.SourceLanguage language) {
    return JSTypeBaseImpl.copyWithLanguageRecursive(jsType, language);
  }

  /**
   * Returns only the entries to add to an existing set of options, not the merged list; a
   * non-strict composite option is split into its parts, and parts equivalent to an existing type
   * are skipped.
   */
  @NotNull
  public static List<JSType> addPossibleOption(@NotNull Collection<? extends JSType> types, @NotNull final JSType newOption) {
    boolean hasAnyType = false;
    int typesCount = 0;
    for (JSType addedType:types) {
      ++typesCount;
      if (addedType instanceof JSAnyType) {
        hasAnyType = true;
      }
    }
    final JSTypeSource optionSource = newOption.getSource();
    // Strict composite options are added as one entry, keeping their shape.
    final List<JSType> typesToAdd = newOption instanceof JSCompositeTypeImpl && !optionSource.isStrict() ? ((JSCompositeTypeImpl)newOption).getTypes() : Collections.singletonList(newOption);
    final List<JSType> result;
    // With no existing types every part is returned without the duplicate or size checks.
    if (types.isEmpty()) {
      result = new SmartList<>();
      result.addAll(typesToAdd);
      return result;
    }
    else {
      result = new SmartList<>();
    }
    for(JSType typeToAdd:typesToAdd) {
      boolean alreadyPresent = false;
      for (JSType addedType:types) {
        if (typeToAdd.isEquivalentTo(addedType, null, false)) {
          alreadyPresent = true; break;
        }
      }
      if (!alreadyPresent) {
        // For non-TypeScript options, once there are more than five types, any is added in place
        // of new entries unless the collection already held any; with six JavaScript types and a
        // new string option the result is [any].
        if (!newOption.isTypeScript() && typesCount > 5) {
          if (!hasAnyType) {
            result.add(JSAnyType.getWithLanguage(optionSource.getLanguage(), false));
            ++typesCount;
          }
        }
        else {
          result.add(typeToAdd);
          ++typesCount;
        }
      }
    }
    return result;
  }

  /**
   * Adapts a JSTypeProcessor: complete substitution, no recursion, and each intermediate type
   * reported; the processor's own result is ignored.
   */
  public static boolean processExpandedType(final JSTypeProcessor processor, final JSType type, @NotNull JSEvaluateContext context, final PsiElement source) {
    return processExpandedType(jsType -> {
      processor.process(jsType, context, source);
      return true;
    }, type, true, false, false);
  }

  /**
   * Default mode: no complete substitution, recursive, and only final types reported.
   */
  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor, @Nullable JSType type) {
    return processExpandedType(processor, type, false, true, true);
  }

  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor, @Nullable JSType type, boolean completeSubstitute, boolean recurse, boolean processOnlyFinalType) {
    return processExpandedType(processor, type, completeSubstitute, recurse, processOnlyFinalType, null);
  }

  /**
   * A new set is seeded with the starting type's id, so a path that leads back to that type stops.
   */
  private static Set<JSResolvedTypeId> getOrCreateProcessingSet(@NotNull JSType type, @Nullable Set<JSResolvedTypeId> processedTypeIds) {
    if (processedTypeIds != null) return processedTypeIds;
    Set<JSResolvedTypeId> set = ContainerUtil.newHashSet();
    set.add(type.getResolvedTypeId());
    return set;
  }

  /**
   * Walks the type's expansions and reports types to the processor: composites are split, aliases
   * followed, and wrappers substituted; processOnlyFinalType limits reports to types that do not
   * expand further, and the return value is true only when the type was handled as final or as an
   * alias not followed.
   */
  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor,
                                            @Nullable JSType type,
                                            boolean completeSubstitute,
                                            boolean recurse,
                                            boolean processOnlyFinalType,
                                            @Nullable Set<JSResolvedTypeId> processedTypeIds) {
    // A type whose id is already in the set is skipped, which ends cycles.
    if (type != null && processedTypeIds != null && !processedTypeIds.add(type.getResolvedTypeId())) {
      return false;
    }
    if (type instanceof JSUnionOrIntersectionType) {
      boolean isStrictTypeScript = JSTypeCastUtil.isStrictTypeScriptUnionType((JSUnionOrIntersectionType)type);

      // A strict TypeScript composite under complete substitution is reported as its single
      // substituted form, without visiting its members.
      if (isStrictTypeScript && completeSubstitute) {
        JSType resolveUnionType = type.substitute();
        processor.process(resolveUnionType);
      }
      else {
        // Otherwise each member is reported if intermediate types are wanted and then expanded
        // further; with recurse false and only final types wanted, the members are not reported at
        // all.
        processedTypeIds = getOrCreateProcessingSet(type, processedTypeIds);
        for (JSType jsType : ((JSUnionOrIntersectionType)type).getTypes()) {
          if (!processOnlyFinalType) processor.process(jsType);
          if (recurse) processExpandedType(processor, jsType, completeSubstitute, true, processOnlyFinalType, processedTypeIds);
        }
      }
      return false;
    }
    if (type instanceof JSTypeImpl) {
      JSType typedefValue;
      JSTypeSource typeSource = type.getSource();
      // A strict source with no class and a typedef uses the typedef, and the aliased type is
      // tried only when that first part fails; the assignment inside the condition keeps whichever
      // was found.
      if ((typeSource.isStrict() && ((JSTypeImpl)type).resolveClass() == null && (typedefValue = ((JSTypeImpl)type).getJSTypedef()) != null)
          || (typedefValue = ((JSTypeImpl)type).resolveType().getAliasedType()) != null) {
        if (!processOnlyFinalType) processor.process(typedefValue);
        if (!recurse) return true;
        return processExpandedType(processor,
                                   typedefValue,
                                   completeSubstitute,
                                   true,
                                   processOnlyFinalType,
                                   getOrCreateProcessingSet(type, processedTypeIds));
      }
    }
    else if (type instanceof TypeScriptGenericThisTypeImpl ||
             type instanceof JSTypeWithIncompleteSubstitution ||
             type instanceof JSEvaluableType && !(type instanceof JSEvaluableOnlyType) ||
             type instanceof JSWrapperType
    ) {
      // Wrappers, this-types and evaluable types are substituted, completely when asked and
      // supported; an unchanged result goes on to the final report.
      final JSType newType  = completeSubstitute && type instanceof JSTypeWithIncompleteSubstitution ?
                              ((JSTypeWithIncompleteSubstitution)type).substituteCompletely(): type.substitute();

      if (type != newType) {
        if (!processOnlyFinalType) { processor.process(newType); }
        if (recurse) processExpandedType(processor, newType, completeSubstitute, true, processOnlyFinalType, getOrCreateProcessingSet(type, processedTypeIds));
        return false;
      }
    }

    // Reached for types that do not expand further, and for aliases and wrappers that resolve to
    // nothing new.
    if (processOnlyFinalType) processor.process(type);
    return true;
  }

  /**
   * Null sides count as any; code-based types are substituted first, string literals match any
   * string type, and arrays match the raw Array or ActionScript vectors; outside ActionScript,
   * types that are assignable both ways also count.
   */
  public static boolean areTypesCompatible(
    @Nullable JSType type1, @Nullable JSType type2, @Nullable ProcessingContext processingContext, @Nullable PsiElement psiContext) {
    if (type1 == null) type1 = JSAnyType.get(psiContext, false);
    if (type2 == null) type2 = JSAnyType.get(psiContext, false);

    // Each side is substituted separately and the check restarts, so both may be replaced in turn.
    if (type1 instanceof JSCodeBasedType) {
      final JSType substitute = type1.substitute();
      if (substitute != type1) return areTypesCompatible(substitute, type2, processingContext, psiContext);
    }
    if (type2 instanceof JSCodeBasedType) {
      final JSType substitute = ((JSCodeBasedType)type2).substitute();
      if (substitute != type2) return areTypesCompatible(type1, substitute, processingContext, psiContext);
    }

    // Once a string literal is on either side, the answer depends only on whether the other side
    // is a string type.
    if (type1 instanceof JSStringLiteralTypeImpl) {
      return type2 instanceof JSStringType;
    }
    else if (type2 instanceof JSStringLiteralTypeImpl) {
      return type1 instanceof JSStringType;
    }

    // Array types are compatible with the raw Array and generic ActionScript vectors in both
    // directions.
    if (type1 instanceof JSArrayTypeImpl) {
      if (type2 instanceof JSPrimitiveArrayType) return true;
      if (JSGenericTypeImpl.isGenericActionScriptVectorType(type2)) return true;
    }
    if (type2 instanceof JSArrayTypeImpl) {
      if (type1 instanceof JSPrimitiveArrayType) return true;
      if (JSGenericTypeImpl.isGenericActionScriptVectorType(type1)) return true;
    }

    final boolean eq = type1.isEquivalentTo(type2, processingContext);
    if (eq) return true;

    // Mutual assignability is only tried when a context is given and it is not ActionScript;
    // otherwise non-equivalent types are incompatible.
    if (psiContext != null && !DialectDetector.isActionScript(psiContext)) {
      return (type1.isDirectlyAssignableType(type2, processingContext) && type2.isDirectlyAssignableType(type1, processingContext));
    }

    return false;
  }

  /**
   * Checked in order and the first match wins: classes give their static type, type-info owners
   * their type, implicit elements their parsed type string, and getter functions their return
   * type.
   */
  @Nullable
  public static JSType getTypeOfElement(@Nullable PsiElement o) {
    if (o instanceof JSClass) {
      return ((JSClass)o).getStaticJSType();
    }
    else if (o instanceof JSTypeInfoOwner) {
      return ((JSTypeInfoOwner)o).getJSType();
    }
    else if (o instanceof JSImplicitElement) {
      return createType(((JSImplicitElement)o).getTypeString(), JSTypeSourceFactory.createTypeSource(o, true));
    }
    else if (o instanceof JSFunction && ((JSFunction)o).isGetProperty()) {
      return ((JSFunction)o).getReturnType();
    }
    return null;
  }

  /**
   * TypeScript types are never vectors; otherwise a generic is unwrapped to its base and the base
   * must be a named type with text "Vector".
   */
  public static boolean isActionScriptVectorType(@Nullable JSType type) {
    if (type != null && type.getSource().isTypeScript()) {
      return false;
    }
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    return type instanceof JSTypeImpl && "Vector".equals(type.getTypeText());
  }

  /**
   * Null gives "undefined"; other types give their own default value text.
   */
  @NotNull
  public static String defaultValueOfType(@Nullable JSType retType) {
    if (retType == null) {
      @NonNls final String undefined = "undefined";
      return undefined;
    }

    return retType.getDefaultValue();
  }

  /**
   * Null gives "null"; int, uint and Number give "0", Boolean gives "false", String gives an empty
   * string literal, and any other name gives "null".
   */
  @Deprecated
  @NonNls
  public static String defaultValueOfType(@NonNls String retType) {
    final @NonNls String NULL = "null";
    if (retType == null) return NULL;
    switch (retType) {
      case "int":
      case "uint":
      case "Number":
        return "0";
      case "Boolean":
        return "false";
      case "String":
        return "\"\"";
      default:
        return NULL;
    }
  }

  /**
   * Generics give their arguments, tuples are turned into an array type first, arrays give their
   * single element type, the raw Array gives any, and other types give null.
   */
  @Nullable
  public static List<JSType> getGenericTypeArguments(@Nullable JSType type) {
    if (type instanceof JSGenericTypeImpl) {
      return ((JSGenericTypeImpl)type).getArguments();
    }

    if (type instanceof JSTupleType) {
      return getGenericTypeArguments(((JSTupleType)type).toArrayType(true));
    }

    if (type instanceof JSArrayTypeImpl) {
      return Collections.singletonList(((JSArrayTypeImpl)type).getType());
    }

    if (type instanceof JSPrimitiveArrayType) {
      return Collections.singletonList(JSAnyType.get(type.getSource().getSourceElement(), type.getSource().isStrict()));
    }

    return null;
  }

  /**
   * Widens literals, and then widened enum literals, unless the expected type holds literals or an
   * enum literal meets a string or number expectation; a literal "a" with expected string becomes
   * string, while expected "a" | "b" keeps it.
   */
  @Nullable
  public static JSType expandEnumAndLiteralTypeByExpectedType(@Nullable JSType original, @Nullable JSType expectedType) {
    if (!containsLiteralTypes(expectedType) && !isEnumLiteralWithContextNumberOrString(original, expectedType)) {
      return expandEnumLiteralIfNeeded(widenLiteralTypes(original));
    }
    return original;
  }

  private static boolean isEnumLiteralWithContextNumberOrString(@Nullable JSType expressionJSType, @Nullable JSType expectedType) {
    return isEnumLiteral(expressionJSType) && (expectedType instanceof JSStringType || expectedType instanceof JSNumberType);
  }

  /**
   * Looks through every final expanded member, so literals inside unions or aliases are found.
   */
  @Contract("null -> false")
  public static boolean containsLiteralTypes(@Nullable JSType type) {
    Ref<Boolean> hasLiteral = Ref.create(false);
    JSTypeUtils.processExpandedType(t -> {
      if (isLiteralType(t, true)) {
        hasLiteral.set(true);
        return false;
      }
      return true;
    }, type);

    return hasLiteral.get();
  }

  /**
   * Literal, type-operator and enum-literal types count, as do conditional types with a foreign
   * generic and a literal branch, and generic parameters with a literal constraint; the last check
   * expands the type once and passes expandTypeof false, which stops further recursion.
   */
  public static boolean isLiteralType(@Nullable JSType t, boolean expandTypeof) {
    if (t instanceof JSLiteralType) {
      return true;
    }
    else if (t instanceof TypeScriptTypeOperatorJSTypeImpl) {
      return true;
    }
    else if (isEnumLiteral(t)) {
      return true;
    }
    else if (t instanceof TypeScriptConditionalTypeJSTypeImpl &&
             hasForeignGenericParameter(t) &&
             (isLiteralType(((TypeScriptConditionalTypeJSTypeImpl)t).getTypeIfTrue(), false) ||
              isLiteralType(((TypeScriptConditionalTypeJSTypeImpl)t).getTypeIfFalse(), false))) {
      return true;
    }
    else if (t instanceof TypeScriptGenericParameterImpl) {
      JSType constraintType = ((TypeScriptGenericParameterImpl)t).getConstraintType();
      if (constraintType != null && isLiteralType(constraintType, false)) return true;
    }
    // The nested calls above also pass false, so each level expands at most once.
    return expandTypeof && isLiteralType(TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(t), false);
  }

  /**
   * Only resolvable types can be enum literals; their resolved info decides.
   */
  @Contract("null -> false")
  public static boolean isEnumLiteral(@Nullable JSType type) {
    if (!(type instanceof JSResolvableType)) return false;
    final JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
    return info.isEnumLiteral();
  }

  /**
   * True for a string type, or a union with literal candidates whose members are all strings or
   * such unions; allowResolve expands at each level.
   */
  @Contract("null, _ -> false")
  public static boolean isStringOrStringUnion(@Nullable JSType type, boolean allowResolve) {
    if (type == null) return false;
    if (allowResolve) type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type instanceof JSStringType) return true;
    if (isUnionTypeWithLiteralCandidate(type)) {
      return ((JSUnionType)type).getTypes().stream().allMatch((el) -> isStringOrStringUnion(el, allowResolve));
    }
    return false;
  }

  /**
   * True for a literal, or a union in which some member is a literal or holds one.
   */
  @Contract("null -> false")
  public static boolean isLiteralOrCompositeWithLiteralType(@Nullable JSType type) {
    if (type == null) return false;
    if (isLiteralType(type, true)) return true;
    if (isUnionTypeWithLiteralCandidate(type)) {
      return ((JSUnionType)type).getTypes().stream().anyMatch(el -> isLiteralOrCompositeWithLiteralType(el));
    }
    return false;
  }

  /**
   * Reports true when any final expanded member is a string, number, boolean or bigint type, a
   * literal, or a named type resolving to an enum; the processor keeps going after a hit.
   */
  @Contract("null -> false")
  public static boolean containsLiteralOrEnumOrPrimitiveTypes(@Nullable JSType type) {
    if (type == null) return false;
    Ref<Boolean> hasLiteralOrPrimitiveOrEnum = Ref.create(false);
    JSTypeUtils.processExpandedType(
      t -> {
        if (t instanceof JSStringType || t instanceof JSNumberType || t instanceof JSBooleanType || t instanceof JSBigIntType) {
          hasLiteralOrPrimitiveOrEnum.set(true);
        }
        else if (isLiteralType(t, true)) {
          hasLiteralOrPrimitiveOrEnum.set(true);
        }
        else if (t instanceof JSTypeImpl) {
          JSResolvedTypeInfo info = ((JSTypeImpl)t).resolveType();
          if (info.isEnum()) {
            hasLiteralOrPrimitiveOrEnum.set(true);
          }
        }
        return true;
      },
      type
    );
    return hasLiteralOrPrimitiveOrEnum.get();
  }

  /**
   * A widened enum literal becomes the base type of its enum; unions are handled member by member.
   */
  @Contract("null -> null")
  public static JSType expandEnumLiteralIfNeeded(@Nullable JSType exprType) {
    if (exprType instanceof JSResolvableType && ((JSResolvableType)exprType).isWidened()) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)exprType).resolveType();
      if (resolvedType.isEnumLiteral()) {
        return TypeScriptUtil.getBaseTypeOfEnumLiteralType((JSResolvableType)exprType);
      }
    }
    if (exprType instanceof JSUnionType) {
      final List<JSType> originalTypes = ((JSUnionType)exprType).getTypes();
      List<JSType> expanded = StreamEx.of(originalTypes).map(el -> expandEnumLiteralIfNeeded(el)).toList();

      // If no member changed, the original union instance is returned instead of a rebuilt one.
      if (ContainerUtil.equalsIdentity(expanded, originalTypes)) {
        return exprType;
      }
      return JSCompositeTypeImpl.getCommonType(expanded, exprType.getSource(), true);
    }
    return exprType;
  }

  /**
   * Literals that allow widening become their primitive, named types use widen(false), and unions
   * with literal candidates are widened member by member; "a" | 1 becomes a composite of string
   * and number.
   */
  @Nullable
  @Contract("!null -> !null")
  public static JSType widenLiteralTypes(@Nullable JSType type) {
    if (type == null) {
      return null;
    }
    // Literals that do not allow widening fall through and are returned unchanged at the end.
    if (type instanceof JSLiteralType && ((JSLiteralType)type).allowWidening()) {
      return ((JSLiteralType)type).asPrimitiveType();
    }
    if (type instanceof JSTypeImpl) {
      return ((JSTypeImpl)type).widen(false);
    }

    // The candidate test is recursive, so a union with a literal nested at any depth is rebuilt.
    if (isUnionTypeWithLiteralCandidate(type)) {
      List<JSType> types = ((JSUnionType)type).getTypes();
      List<JSType> newTypes = ContainerUtil.newArrayListWithCapacity(types.size());
      for (JSType part : types) {
        newTypes.add(widenLiteralTypes(part));
      }
      return new JSCompositeTypeImpl(type.getSource(), newTypes);
    }
    return type;
  }

  /**
   * True for a union that contains, at any depth, a string, number, bigint or boolean literal or a
   * named type.
   */
  private static boolean isUnionTypeWithLiteralCandidate(@NotNull JSType type) {
    return type instanceof JSUnionType &&
           hasTypes(
             type,
             JSStringLiteralTypeImpl.class,
             JSNumberLiteralTypeImpl.class,
             JSBigIntLiteralTypeImpl.class,
             JSBooleanLiteralTypeImpl.class,
             JSTypeImpl.class
           );
  }

  /**
   * Widens literals, turns null and undefined into any, allows widening on typeof types, and
   * optimizes composites without resolving them while rebuilding tuples around their transformed
   * elements; null stays null.
   */
  public static JSType getApparentType(@Nullable JSType type) {
    type = widenLiteralTypes(type);
    if (type instanceof JSNullType || type instanceof JSUndefinedType) {
      return JSAnyType.get(type.getSource());
    }

    if (type instanceof JSTypeofTypeImpl) {
      return ((JSTypeofTypeImpl)type).copyWithAllowWidening(true);
    }

    // The transformer only runs when a composite or tuple is present somewhere in the type.
    if (hasTypes(type, JSUnionOrIntersectionType.class, JSTupleType.class)) {
      Function<JSType, JSType> cacheableTransformation = new JSCacheableTypeTransformerBase() {
        @NotNull
        @Override
        public JSType fun(@NotNull JSType type) {
          if (type instanceof JSUnionOrIntersectionType) {
            JSType optimizeTypeIfComposite =
              JSCompositeTypeImpl.optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_NO_RESOLVE);
            if (type != optimizeTypeIfComposite) {
              return optimizeTypeIfComposite.transformTypeHierarchy(this);
            }
          }

          if (type instanceof JSTupleType) {
            final JSTupleType tupleType = (JSTupleType)type;
            return new JSTupleTypeImpl(type.getSource(),
                                       ContainerUtil.map(tupleType.getTypes(), t -> t.transformTypeHierarchy(this)),
                                       true,
                                       tupleType.getOptionalStart(),
                                       tupleType.isReadonly());
          }

          return type;
        }
      };
      type = type.transformTypeHierarchy(cacheableTransformation);
    }

    return type;
  }

  /**
   * Two string types give plain string unless this is TypeScript and both are string literals;
   * TypeScript otherwise builds a composite common type, and other dialects keep an equivalent
   * type or fall back to any.
   */
  public static JSType getCommonType(@NotNull JSType type1,
                                     @NotNull JSType type2,
                                     @Nullable DialectOptionHolder holder,
                                     boolean allowResolve) {
    JSTypeSource source = type1.getSource();
    final boolean isTypeScript = holder != null && holder.isTypeScript;
    // A non-literal side is enough to give plain string; in TypeScript "a" and "b" instead go on
    // to the composite below.
    if (type1 instanceof JSStringType && type2 instanceof JSStringType &&
        (!isTypeScript || !(type1 instanceof JSStringLiteralTypeImpl) || !(type2 instanceof JSStringLiteralTypeImpl))) {
      return JSNamedTypeFactory.createType("string", source, ((JSStringType)type1).isStaticOrInstance());
    }

    // A null holder counts as not TypeScript.
    if (isTypeScript) {
      return JSCompositeTypeImpl.getCommonType(type1, type2, null, allowResolve);
    }

    // In JavaScript, number and string are not equivalent, so the result is any.
    if (type1.isEquivalentTo(type2, null, allowResolve)) return type1;

    return JSAnyType.getWithLanguage(source.getLanguage(), false);
  }

  /**
   * Types from non-strict TypeScript sources are replaced by any, tied to their source element
   * where there is one; any types and strict types are kept.
   */
  @NotNull
  public static JSType replaceImplicitTypesWithAny(@NotNull JSType type) {
    type = type.transformTypeHierarchy((Function<JSType, JSType>)(jsType) -> {
      JSType toProcess = getValuableType(jsType);

      if (jsType instanceof JSAnyType) {
        return jsType;
      }
      // The check is made on the expanded form of each node, but the node that is returned or
      // replaced is the original one.
      if (!toProcess.isSourceStrict() && toProcess.isTypeScript()) {
        final PsiElement sourceElement = toProcess.getSource().getSourceElement();
        return sourceElement != null ? JSAnyType.get(sourceElement, true)
               : JSAnyType.getWithLanguage(toProcess.getSource().getLanguage(), true);
      }

      return jsType;
    });
    return type;
  }

  /**
   * Only resolvable types can be enums; null and other kinds give false.
   */
  public static boolean isEnumType(@Nullable final JSType expectedType) {
    if (expectedType == null) return false;
    if (!(expectedType instanceof JSResolvableType)) return false;
    return ((JSResolvableType)expectedType).resolveType().isEnum();
  }

  /**
   * Wraps the type as IterableIterator<type> under a strict copy of its source; the async form
   * below does the same with AsyncIterableIterator.
   */
  @NotNull
  public static JSGenericTypeImpl wrapWithIterableIterator(@NotNull JSType type) {
    JSTypeSource source = JSTypeSourceFactory.copyTypeSource(type.getSource(), true);
    JSGenericTypeImpl alternate = new JSGenericTypeImpl(
      source,
      JSNamedTypeFactory.createType("IterableIterator", source, JSTypeContext.INSTANCE),
      type
    );
    return alternate;
  }

  @NotNull
  public static JSGenericTypeImpl wrapWithAsyncIterableIterator(@NotNull JSType type) {
    JSTypeSource source = JSTypeSourceFactory.copyTypeSource(type.getSource(), true);
    JSGenericTypeImpl alternate = new JSGenericTypeImpl(
      source,
      JSNamedTypeFactory.createType("AsyncIterableIterator", source, JSTypeContext.INSTANCE),
      type
    );
    return alternate;
  }

  /**
   * Code-based types also count as any here, alongside any and unions flagged as any.
   */
  public static boolean isAnyType(JSType expressionType) {
    return expressionType instanceof JSAnyType
           || expressionType instanceof JSUnionType && ((JSUnionType)expressionType).isAnyType()
           || expressionType instanceof JSCodeBasedType;
  }

  /**
   * Supplies a type on demand for the common-type computations below; it may return null.
   */
  public interface TypeProvider {
    @Nullable JSType getType();
  }

  /**
   * TypeScript contexts use the composite version; otherwise types are folded pairwise, a null
   * type restarts the fold, any ends it early, and an empty or all-null input gives any.
   */
  public static JSType getCommonType(@NotNull Collection<? extends TypeProvider> providers, @Nullable final PsiElement context, boolean allowResolve) {
    final DialectOptionHolder holder = context == null ? null : DialectDetector.dialectOfElement(context);
    if (holder != null && holder.isTypeScript) return getTypeScriptCommonType(providers, context, allowResolve);

    JSType commonType = null;
    for (TypeProvider provider : providers) {
      JSType exprType = provider.getType();

      // A null type resets the running result, so for [number, null, string] the fold starts again
      // at string.
      if (commonType == null || exprType == null) {
        commonType = exprType;
      }
      else {
        commonType = getCommonType(commonType, exprType, holder, allowResolve);
      }
      // Any cannot become more specific, so the remaining providers are not read.
      if (commonType instanceof JSAnyType) {
        break;
      }
    }

    if (commonType == null) {
      commonType = JSAnyType.get(context, false);
    }
    return commonType;
  }

  /**
   * Any ends the search and is returned; a plain string type absorbs string literals, and the rest
   * are joined into a common type with a strict source from the context.
   */
  public static JSType getTypeScriptCommonType(@NotNull Collection<? extends TypeProvider> providers, @Nullable PsiElement context, boolean allowResolve) {
    List<JSType> types = ContainerUtil.newArrayListWithCapacity(providers.size());

    boolean hasStringType = false;
    for (TypeProvider provider : providers) {
      JSType type = provider.getType();
      // The returned any is the provider's own instance.
      if (type instanceof JSAnyType) return type;
      types.add(type);
      if (type instanceof JSStringType && !(type instanceof JSStringLiteralTypeImpl)) {
        hasStringType = true;
      }
    }
    // Literals are removed only when a non-literal string is present, so "a" | "b" alone stays as
    // literals.
    if (hasStringType) {
      types = ContainerUtil.filter(types, (el) -> !(el instanceof JSStringLiteralTypeImpl));
    }

    final JSTypeSource source = JSTypeSourceFactory.createTypeSource(context, true);

    return JSCompositeTypeImpl.getCommonType(types, source, allowResolve);
  }

  /**
   * A null target accepts any element type.
   */
  private static boolean isAssignableType(@Nullable JSType thisType, @Nullable JSType elementType, ProcessingContext processingContext) {
    return thisType == null || thisType.isDirectlyAssignableType(elementType, processingContext);
  }

  /**
   * Wraps each type as a parameter that is neither optional nor rest.
   */
  public static List<JSParameterTypeDecorator> getParameterTypeDecorators(List<? extends JSType> parameters) {
    List<JSParameterTypeDecorator> decorators = new ArrayList<>(parameters.size());
    for (JSType parameter : parameters) {
      decorators.add(new JSParameterTypeDecoratorImpl(parameter, false, false, true));
    }
    return decorators;
  }

  /**
   * Static only when both are static; instance when either is instance; otherwise unknown, so
   * STATIC with UNKNOWN gives UNKNOWN.
   */
  @NotNull
  public static JSContext combineJSContexts(@NotNull JSContext f, @NotNull JSContext g) {
    if (f == JSContext.STATIC && g == JSContext.STATIC) {
      return JSContext.STATIC;
    }
    if (f == JSContext.INSTANCE || g == JSContext.INSTANCE) {
      return JSContext.INSTANCE;
    }
    return JSContext.UNKNOWN;
  }

  /**
   * Returns an object to serve as dependency for caching types.
   */
  @NotNull
  public static Object getTypeInvalidationDependency() {
    // The global PSI modification count is used, so any PSI change invalidates caches that depend
    // on it.
    return PsiModificationTracker.MODIFICATION_COUNT;
  }

  /**
   * Copies the map entries into pairs in iteration order and builds the record from them.
   */
  public static @Nullable JSRecordType buildRecordTypeFromProperties(@NotNull Map<JSQualifiedName, String> properties,
                                                                     @NotNull Set<JSQualifiedName> optional,
                                                                     @NotNull JSTypeSource typeSource) {
    List<Pair<JSQualifiedName, String>> list = new ArrayList<>(properties.size());
    for (Map.Entry<JSQualifiedName, String> entry : properties.entrySet()) {
      list.add(Pair.create(entry.getKey(), entry.getValue()));
    }
    return buildRecordTypeFromQualifiedNames(list, optional, typeSource);
  }
  
  /**
   * Builds nested records from dotted names by inserting each name's components into a tree; the
   * value string is parsed as JSDoc at the last component, so "a.b" string and "a.c" number give {
   * a: { b: string, c: number } }.
   */
  public static @Nullable JSRecordType buildRecordTypeFromQualifiedNames(@NotNull Collection<? extends Pair<JSQualifiedName, String>> qualifiedNames,
                                                                         @NotNull Set<JSQualifiedName> optional,
                                                                         @NotNull JSTypeSource typeSource) {

    RecordTypeNode root = new RecordTypeNode();

    for (Pair<JSQualifiedName, String> property : qualifiedNames) {
      List<String> components = property.getFirst().toComponents();

      RecordTypeNode currentPath = root;
      for (int i = 0; i < components.size(); i++) {
        String component = components.get(i);
        RecordTypeNode child = currentPath.myChildren.get(component);

        if (child == null) {
          child = new RecordTypeNode();
          // The optional flag is set when a node is created, from the full name of the property
          // that creates it, so a shared prefix takes the flag of the first property that passes
          // through it.
          child.myOptional = optional.contains(property.getFirst());
          currentPath.myChildren.put(component, child);
        }

        currentPath = child;

        if (i == components.size() - 1) {
          String typeString = property.getSecond();
          // A node that later gets children is built as a record, and its own parsed type is then
          // not used.
          currentPath.myType = JSTypeUtils.createTypeFromJSDoc(typeString, typeSource);
        }
      }
    }

    // Empty input leaves the root without children, so its null type is returned.
    return (JSRecordType)buildTypeFromRecordTypeNode(root, typeSource);
  }

  /**
   * Leaves give their parsed type, which may be null; inner nodes become records with one property
   * per child, in insertion order.
   */
  private static @Nullable JSType buildTypeFromRecordTypeNode(@NotNull RecordTypeNode node, @NotNull JSTypeSource typeSource) {
    if (node.myChildren.isEmpty()) {
      return node.myType;
    } else {
      List<JSRecordType.TypeMember> typeMembers = new ArrayList<>(node.myChildren.size());
      for (Map.Entry<String, RecordTypeNode> entry : node.myChildren.entrySet()) {
        JSType type = buildTypeFromRecordTypeNode(entry.getValue(), typeSource);
        typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(entry.getKey(), type, entry.getValue().myOptional));
      }

      return new JSRecordTypeImpl(typeSource, typeMembers);
    }
  }

  /**
   * Produces one implicit property element of minor importance per property; nested record types
   * are handled first under the property's name added to the namespace, so child elements come
   * before their parent.
   */
  public static @NotNull Collection<JSImplicitElement> getImplicitMembersFromRecordType(@NotNull JSRecordType type, @Nullable JSQualifiedName namespace, @Nullable PsiElement parent) {

    SmartList<JSImplicitElement> elements = new SmartList<>();

    for (JSRecordType.TypeMember member : type.getTypeMembers()) {
      if (member instanceof JSRecordType.PropertySignature) {
        String name = ((JSRecordType.PropertySignature)member).getMemberName();

        JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(name, parent)
          .setNamespace(namespace)
          .setProperties(JSImplicitElement.Property.MinorImportance)
          .setType(JSImplicitElement.Type.Property)
          .setNamespaceExplicitlyDeclared(namespace != null);

        JSType jsType = ((JSRecordType.PropertySignature)member).getJSType();
        // Child elements are placed under the qualified name built from this property and the
        // current namespace.
        if (jsType instanceof JSRecordType) {
          Collection<JSImplicitElement> childElements =
            getImplicitMembersFromRecordType((JSRecordType)jsType, JSQualifiedNameImpl.create(name, namespace), parent);
          elements.addAll(childElements);
        }

        if (jsType != null) {
          builder.setTypeString(jsType.getTypeText(JSType.TypeTextFormat.SIMPLE));
        }

        JSImplicitElementImpl element = new JSImplicitElementImpl(builder);
        elements.add(element);
      }
    }

    return elements;
  }

  @Contract("!null,_ -> !null")
  public static JSType transformTypeHierarchySafe(@Nullable JSType type, @NotNull Function<JSType, JSType> transformation) {
    if (type == null) return null;
    return type.transformTypeHierarchy(transformation);
  }

  /**
   * Tree node for buildRecordTypeFromQualifiedNames; the linked map keeps children in
   * first-insertion order, which sets member order.
   */
  private static class RecordTypeNode {
    Map<String, RecordTypeNode> myChildren = new LinkedHashMap<>();

    JSType myType;
    boolean myOptional;
  }

  /**
   * Composite, function and type-operator types are the ones that need wrapping when written out.
   */
  public static boolean isNeedWrapTypeForSerialization(@Nullable JSType type) {
    return type instanceof JSUnionOrIntersectionType ||
           type instanceof JSFunctionTypeImpl ||
           type instanceof TypeScriptTypeOperatorJSTypeImpl;
  }

  /**
   * Non-local namespaces give null; a file source is returned as it is, and any other source
   * element gives its lexical scope or file.
   */
  @Nullable
  public static PsiElement getLocalScopeFromSource(@NotNull JSNamespace namespace) {
    if (!namespace.isLocal()) return null;
    final PsiElement sourceElement = namespace.getSource().getSourceElement();
    if (sourceElement instanceof PsiFile) return sourceElement;
    return sourceElement != null ? JSUseScopeProvider.getLexicalScopeOrFile(sourceElement) : null;
  }
}
