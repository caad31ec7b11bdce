/*
 * Keeps the state for narrowing the type of one reference expression: flags for dialect, strict
 * null checks and auto typing, a declared type derived from the start type, a default type source,
 * a set of evolving array types and a per-operation result cache. Narrowing goes through
 * getNarrowedType and narrowTypeByDiscriminant. Both filter union members with
 * TypeScriptTypeRelations, and processNeverType decides what an empty result becomes. An evolving
 * array is registered by getEvolvingArrayType, queried by isEvolvingArrayType and dropped from
 * tracking by finalizeEvolvingArrayType. Every field is final, but the evolving set and the cache
 * change over the context's lifetime.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSApplyTypeOperationContextImpl implements JSApplyTypeOperationContext {
  @NotNull private final ProcessingContext myProcessingContext;
  @NotNull private final ProcessingContext mySubtypingProcessingContext;
  @NotNull private final JSType myDeclaredType;
  @Nullable private final JSType myRealType;
  @NotNull private final JSExpression myReference;
  @NotNull private final JSTypeSource mySource;
  private final boolean myUseAutoVariableType;
  private final boolean myUseAutoArrayType;
  private final boolean myIsTypeScript;
  private final boolean myStrictNullCheck;
  /**
   * Holds array types built by getEvolvingArrayType until finalizeEvolvingArrayType removes them.
   * Membership uses the set's own equality, which isEvolvingArrayType relies on.
   */
  @NotNull private final Set<JSType> myEvolvingArrays = ContainerUtil.newTroveSet();
  /**
   * Two-level cache, first keyed by operation and then by argument type. Entries are added and
   * overwritten, never evicted, so they live as long as this context.
   */
  @NotNull private final Map<JSTypeOperation, Map<JSType, JSType>> myCachedOperations = ContainerUtil.newTroveMap();

  /**
   * A known start type is reduced to its exact type, and an enum with literal members becomes a
   * union of them. With no start type, a TypeScript context using auto variable types gets a named
   * Object type. Every other case gets any, so a null start type in plain JavaScript yields any.
   */
  @NotNull
  private static JSType getDeclaredType(@Nullable JSType type,
                                        boolean isTypeScript,
                                        @NotNull JSTypeSource source, boolean useAutoVariableType) {
    if (type != null) {
      return TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(JSTypeGuardChecker.getExactType(type));
    }
    if (isTypeScript && useAutoVariableType) {
      return JSNamedTypeFactory.createType("Object", source, JSContext.INSTANCE);
    }
    return JSAnyType.get(source);
  }

  public JSApplyTypeOperationContextImpl(@NotNull JSReferenceExpression reference,
                                         @Nullable JSType realType, boolean autoArrayType, boolean autoVariableType,
                                         boolean strictNullCheck) {
    myProcessingContext = JSTypeComparingContextService.getProcessingContextWithCache(reference);
    mySubtypingProcessingContext = JSTypeComparingContextService.getSubtypingProcessingContext(reference);
    myRealType = realType;
    myReference = reference;
    myIsTypeScript = DialectDetector.isTypeScript(reference);
    // With no start type, or an any start type, a fresh source is made from the reference and its
    // dialect. Otherwise the start type's own source is reused, so types built here match it.
    mySource = realType == null || realType instanceof JSAnyType
               ? JSTypeSourceFactory.createTypeSource(myReference, myIsTypeScript)
               : realType.getSource();

    myUseAutoVariableType = autoVariableType;
    myUseAutoArrayType = autoArrayType;
    myStrictNullCheck = strictNullCheck;
    // Must come after mySource and myIsTypeScript are assigned, because it reads both.
    myDeclaredType = getDeclaredType(realType, myIsTypeScript, mySource, autoVariableType);
  }

  @Override
  @NotNull
  public ProcessingContext getProcessingContext() {
    return myProcessingContext;
  }

  @NotNull
  @Override
  public ProcessingContext getSubtypingProcessingContext() {
    return mySubtypingProcessingContext;
  }

  @NotNull
  @Override
  public JSExpression getContextReference() {
    return myReference;
  }

  @Override
  @NotNull
  public JSType getDeclaredType() {
    return myDeclaredType;
  }

  @Nullable
  @Override
  public JSType getRealType() {
    return myRealType;
  }

  @Override
  public boolean isAutoVariableType() {
    return myUseAutoVariableType;
  }

  @NotNull
  @Override
  public JSType narrowTypeByDiscriminant(@NotNull JSType initialType,
                                         @NotNull String discriminant,
                                         @NotNull Function<JSType, JSType> columnTransform) {
    // Outside TypeScript, discriminant narrowing is skipped and the input comes back unchanged.
    if (!myIsTypeScript) {
      return initialType;
    }
    final JSType propType = getTypeOfPropertyOfType(initialType, discriminant);
    // The transform is applied only to the property's type. A missing property, or a transform
    // returning null, leaves the input type untouched.
    final JSType resultDiscriminantType = propType == null ? null : columnTransform.fun(propType);
    if (resultDiscriminantType == null) return initialType;

    if (resultDiscriminantType instanceof TypeScriptNeverJSTypeImpl) {
      // In TypeScript processNeverType passes never through, so an impossible discriminant makes
      // the whole type never.
      return processNeverType(initialType, resultDiscriminantType);
    }

    // Reference equality: if the transform returned the very same instance, nothing was narrowed.
    // Otherwise each member is kept only if its own discriminant property is comparable to the
    // narrowed property type.
    final JSType result = (propType == resultDiscriminantType) ? initialType :
                          TypeScriptTypeRelations.filterType(initialType, t -> {
                            final JSType propOfInitialType = getTypeOfPropertyOfType(t, discriminant);
                            return TypeScriptTypeRelations.isTypeComparableTo(propOfInitialType,
                                                                              resultDiscriminantType,
                                                                              getProcessingContext());
                          }, getContextReference());

    return processNeverType(initialType, result);
  }

  @Override
  @Nullable
  public JSType expandOperationType(@NotNull JSType type) {
    // A typeof type is replaced by the type of its nested expression. A typeof type with no nested
    // expression, and any other type, falls through to the exact type.
    if (type instanceof JSTypeofTypeImpl) {
      final JSExpression nestedExpression = ((JSTypeofTypeImpl)type).getNestedExpression();
      if (nestedExpression != null) {
        // yields null if the nested expression contains the context reference
        return getExpressionTypeForTypeGuard(nestedExpression);
      }
    }
    return JSTypeGuardChecker.getExactType(type);
  }

  @Override
  @Nullable
  public JSType getCachedResult(@NotNull JSTypeOperation operation, @NotNull JSType argumentType) {
    final Map<JSType, JSType> cacheValue = myCachedOperations.get(operation);
    // Returns null both when the operation has no entry and when the argument has no entry.
    // putCacheResult never stores null, so null always means a miss.
    return cacheValue == null ? null : cacheValue.get(argumentType);
  }

  @Override
  public void putCacheResult(@NotNull JSTypeOperation operation,
                             @NotNull JSType argumentType,
                             @NotNull JSType type) {

    // The inner map for an operation is created on its first put. A later put for the same
    // operation and argument replaces the earlier value.
    final Map<JSType, JSType> result = myCachedOperations.computeIfAbsent(operation, __ -> ContainerUtil.newTroveMap());
    result.put(argumentType, type);
  }

  @NotNull
  @Override
  public JSTypeSource getDefaultTypeSource() {
    return mySource;
  }

  @Override
  public boolean strictNullChecks() {
    return myStrictNullCheck;
  }

  @Override
  public boolean isAutoArrayType() {
    return myUseAutoArrayType;
  }

  /**
   * Returns narrowed type combining two provided types regarding the operation result
   *
   * @param t                  Type
   * @param argumentType       Argument of operation
   * @param isTrueNarrowing    Whether the check is assumed to hold
   * @param narrowingStrategy  Narrowing strategy
   * @return Narrowed type
   */
  @Override
  @NotNull
  public JSType getNarrowedType(@NotNull JSType t,
                                @NotNull JSType argumentType,
                                boolean isTrueNarrowing,
                                @NotNull JSTypeGuardChecker.TypeRelation narrowingStrategy) {
    if (!isTrueNarrowing) {
      // False branch: members related to the argument are dropped. For example, with a relation
      // that holds between string and string, string|number becomes number.
      return TypeScriptTypeRelations.filterType(t, it -> !narrowingStrategy.isRelated(it, argumentType), myReference);
    }

    // True branch on a union: keep only the related members. If none survive, the result would be
    // never, so the code falls through to the checks below.
    final JSType unwrapType = JSTypeGuardUtil.unwrapType(t);
    if (unwrapType instanceof JSUnionType) {
      final JSType result = TypeScriptTypeRelations.filterType(t, it -> narrowingStrategy.isRelated(it, argumentType), myReference);
      if (!(result instanceof TypeScriptNeverJSTypeImpl)) {
        return result;
      }
    }

    // The order decides the result. For example, with t = Animal and argument Dog a subtype, the
    // result is Dog. If t is assignable to the argument, t is kept; if only the reverse holds, the
    // argument is returned. Unrelated types end as an intersection.
    if (TypeScriptTypeRelations.isTypeSubtypeOf(argumentType, t, mySubtypingProcessingContext)) {
      return argumentType;
    }
    if (TypeScriptTypeRelations.isTypeAssignableTo(t, argumentType, myProcessingContext)) return t;
    if (TypeScriptTypeRelations.isTypeAssignableTo(argumentType, t, myProcessingContext)) return argumentType;
    return getIntersectionTypeWithProcessingDecorators(t, argumentType);
  }

  @NotNull
  private static JSType getIntersectionTypeWithProcessingDecorators(@NotNull JSType t, @NotNull JSType argumentType) {
    // The intersection takes the argument's source, not t's.
    return JSIntersectionTypeImpl.getIntersectionType(ContainerUtil.immutableList(t, argumentType), argumentType.getSource());
  }

  @Override
  public JSType processNeverType(@Nullable JSType realType, @Nullable JSType newType) {
    // TypeScript keeps never as the result. In JavaScript a never result is replaced by the old
    // type, so narrowing never empties a type there.
    if (myIsTypeScript) {
      return newType;
    }
    else {
      return newType instanceof TypeScriptNeverJSTypeImpl ? realType : newType;
    }
  }

  @Override
  public boolean isEvolvingArrayType(@NotNull JSType type) {
    return myEvolvingArrays.contains(type);
  }

  @NotNull
  @Override
  public JSType getEvolvingArrayType(@NotNull JSType type) {
    // Each call builds a new array instance with the default source and registers it. Two calls
    // with the same element type register two entries.
    final JSArrayTypeImpl result = new JSArrayTypeImpl(type, getDefaultTypeSource());
    myEvolvingArrays.add(result);
    return result;
  }

  @NotNull
  @Override
  public JSType finalizeEvolvingArrayType(@NotNull JSType type) {
    if (type instanceof JSArrayTypeImpl) {
      final JSType arrayComponentType = ((JSArrayTypeImpl)type).getType();
      // An array whose element type is never, meaning nothing was ever added, resolves to the
      // declared type. Such an array is returned before the removal step.
      if (arrayComponentType instanceof TypeScriptNeverJSTypeImpl) {
        return getDeclaredType();
      }
      myEvolvingArrays.remove(type);
    }
    // Non-array types, and arrays already removed from tracking, are returned as given.
    return type;
  }

  @Override
  public JSType getExpressionTypeForTypeGuard(@Nullable JSExpression expression) {
    if (expression == null) return null;
    // Not expand types if expression is or contains the context reference
    if (PsiTreeUtil.isAncestor(expression, myReference, false)) {
      return null;
    }
    // The type is evaluated at the type-guard evaluation place and then reduced to its exact type.
    return JSTypeGuardChecker.getExactType(JSTypeEvaluator.getExpressionTypeWithGuard(expression, JSEvaluateContext.JSEvaluationPlace.TYPE_GUARD));
  }

  @Nullable
  public static JSType getTypeOfPropertyOfType(@Nullable JSType type, @NotNull String propertyName) {
    if (type == null) return null;
    // Null and undefined are removed from a union before viewing it as a record. For example, a
    // property of A | null is then looked up through A alone.
    JSRecordType recordType = JSCompositeTypeImpl.optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED).asRecordType();
    final JSRecordType.PropertySignature signature = recordType.findPropertySignature(propertyName);
    return signature == null ? null : JSTypeGuardChecker.getExactType(signature.getJSType());
  }
}
