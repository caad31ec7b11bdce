/*
 * Narrows the type of a JavaScript or TypeScript reference expression by running control-flow
 * type-guard operations computed for that reference. getCachedTypeGuardOperations builds one
 * JSTypeOperation per reference from a TypeScriptTypeGuard or JavaScriptTypeGuard and caches it
 * until the containing file changes. Both getNarrowedType and getDecoratorsForExpression read that
 * cached operation. An instance pairs the reference with an apply context built from the start
 * type and flags, and getNarrowedType maps the applied result back onto the real type. Static
 * helpers decide whether a place and its resolve target qualify, and classify guard expressions
 * such as typeof, null or undefined comparisons and inequality signs.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDecoratedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSExoticStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContextImpl;
import com.intellij.lang.javascript.psi.types.guard.operations.JSInferDecoratorsContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeGuardChecker {
  /**
   * Decorations meaning the value is known to be neither null nor undefined and to be primitive.
   */
  public static final EnumSet<JSDecoratedType.TypeDecoration> NOTNULL_UNDEFINED_PRIMITIVE =
    EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NOTNULL,
               JSDecoratedType.TypeDecoration.INFERRED_NOTUNDEFINED,
               JSDecoratedType.TypeDecoration.INFERRED_PRIMITIVE);
  public static final EnumSet<JSDecoratedType.TypeDecoration> NOTNULL_NOTUNDEFINED =
    EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NOTNULL,
               JSDecoratedType.TypeDecoration.INFERRED_NOTUNDEFINED);
  public static final EnumSet<JSDecoratedType.TypeDecoration> NULL_OR_UNDEFINED =
    EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NULL_OR_UNDEFINED);

  /**
   * Covers both the definite null/undefined decorations and the "possibly" ones; the strict set
   * below keeps only the three definite ones.
   */
  public static final Set<JSDecoratedType.TypeDecoration> NULL_UNDEFINED_ALL = EnumSet.of(
    JSDecoratedType.TypeDecoration.INFERRED_NULL,
    JSDecoratedType.TypeDecoration.INFERRED_UNDEFINED,
    JSDecoratedType.TypeDecoration.INFERRED_NULL_OR_UNDEFINED,
    JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL,
    JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_UNDEFINED,
    JSDecoratedType.TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED);

  public static final Set<JSDecoratedType.TypeDecoration> NULL_UNDEFINED_ALL_STRICT = EnumSet.of(
    JSDecoratedType.TypeDecoration.INFERRED_NULL,
    JSDecoratedType.TypeDecoration.INFERRED_UNDEFINED,
    JSDecoratedType.TypeDecoration.INFERRED_NULL_OR_UNDEFINED);

  /**
   * The expression being narrowed; it is also the key under which the guard operations are cached.
   */
  @NotNull private final JSReferenceExpression myReference;
  /**
   * Holds the declared and real types plus the auto-array, auto-variable and strict-null flags
   * that the operations are applied with.
   */
  @NotNull private final JSApplyTypeOperationContext myApplyTypeOperationContext;
  /**
   * Taken from the reference's dialect once in the constructor; it picks the TypeScript or
   * JavaScript handling of never results and auto variables in getNarrowedType.
   */
  private final boolean myIsTypeScript;

  /**
   * Walks the qualifier chain recursively: true when the root is this, super or an unqualified
   * reference. For a.b.c the calls go c, then a.b, then a, whose null qualifier yields true; for
   * foo().x the qualifier is a call, so the result is false. Null input gives false.
   */
  public static boolean isNarrowableReference(@Nullable JSExpression expression) {
    if (expression instanceof JSThisExpression || expression instanceof JSSuperExpression) return true;
    if (!(expression instanceof JSReferenceExpression)) return false;
    final JSExpression qualifier = ((JSReferenceExpression)expression).getQualifier();
    return qualifier == null || isNarrowableReference(qualifier);
  }

  @NotNull
  public static Set<JSDecoratedType.TypeDecoration> getDecoratorsForExpression(@NotNull JSReferenceExpression candidate) {
    // Places that fail the context check or use a rejected dialect get an empty set without
    // building any operations.
    if (!checkPlaceContext(candidate) || !checkDialect(DialectDetector.dialectOfElement(candidate))) {
      return Collections.emptySet();
    }
    JSTypeOperation operations = getCachedTypeGuardOperations(candidate);
    // The context memoizes the decorator set per operation for this one call, so an operation
    // reached along several paths is inferred only once; the map is dropped when the call returns.
    final Set<JSDecoratedType.TypeDecoration> decorators = operations.inferTypeDecorators(new JSInferDecoratorsContext() {
      private final HashMap<JSTypeOperation, Set<JSDecoratedType.TypeDecoration>> map = ContainerUtil.newHashMap();

      @Nullable
      @Override
      public Set<JSDecoratedType.TypeDecoration> getCachedValue(@NotNull JSTypeOperation operation) {
        return map.get(operation);
      }

      @Override
      public void putCachedValue(@NotNull JSTypeOperation operation, @NotNull Set<JSDecoratedType.TypeDecoration> decorations) {
        map.put(operation, decorations);
      }
    });
    assert decorators != null;
    return decorators;
  }

  /**
   * Checks run cheapest first: resolve-target kind, then dialect, then the TypeScript definition
   * rule, then the shape and context of the place.
   */
  public static boolean isAvailable(@NotNull final PsiElement place, @NotNull final PsiElement candidate) {
    if (!isAcceptableResolveElement(candidate)) return false;
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(place);
    if (!checkDialect(dialect)) return false;

    final boolean typeScript = dialect.isTypeScript;
    // In TypeScript, a target that is itself a definition expression is not narrowed.
    if (typeScript && candidate instanceof JSDefinitionExpression) {
      return false;
    }

    // Only narrowable references in an acceptable context pass; any other kind of place gives
    // false.
    if (place instanceof JSExpression && isNarrowableReference((JSExpression)place)) {
      if (!checkPlaceContext((JSExpression)place)) return false;
      return true;
    }

    return false;
  }

  public static boolean checkDialect(DialectOptionHolder dialect) {
    // A null dialect is rejected, as are ECMA4 and CoffeeScript.
    return dialect != null && !dialect.isECMA4 && !dialect.isCoffeeScript;
  }

  @SuppressWarnings("CastConflictsWithInstanceof")
  public static boolean checkPlaceContext(@NotNull final JSExpression place) {
    final PsiElement placeParent = place.getContext();
    // A reference that is the target of its own definition expression, i.e. the thing being
    // assigned, is not narrowed.
    if (placeParent instanceof JSDefinitionExpression && ((JSDefinitionExpression)placeParent).getExpression() == place) {
      return false;
    }

    // Finds the nearest enclosing class, execution scope, type declaration or type parameter list;
    // only an execution scope that is not an ambient declaration passes, and no match at all also
    // yields false.
    final JSElement scopeParent =
      PsiTreeUtil.getContextOfType(place, JSClass.class, JSExecutionScope.class, JSTypeDeclaration.class, TypeScriptTypeParameterList.class);

    if (!(scopeParent instanceof JSExecutionScope) || TypeScriptPsiUtil.isAmbientDeclaration(scopeParent)) return false;

    return true;
  }

  private static boolean isAcceptableResolveElement(@Nullable final PsiElement candidate) {
    // Classes, enum fields, modules and functions other than function properties are rejected;
    // whatever is left must still be a JSPsiElementBase or an index signature.
    return !(candidate instanceof JSClass || candidate instanceof TypeScriptEnumField || (candidate instanceof JSFunction && !(candidate instanceof JSFunctionProperty)) ||
             candidate instanceof TypeScriptModule) && (candidate instanceof JSPsiElementBase || candidate instanceof TypeScriptIndexSignature);
  }

  @NotNull
  public static JSTypeGuardChecker createGuard(@NotNull final JSReferenceExpression reference,
                                               @Nullable final JSType startType,
                                               @Nullable final PsiElement resolveElement) {
    // TypeScript references get their checker from TypeScriptTypeGuard; otherwise auto-array
    // typing and strict null checks stay off and only the auto-variable flag depends on the
    // reference and resolve target.
    if (DialectDetector.isTypeScript(reference)) {
      JSTypeGuardChecker checker = TypeScriptTypeGuard.createTypeScriptTypeGuard(reference, startType, resolveElement);
      assert checker != null;
      return checker;
    }
    JSTypeGuardChecker checker = new JSTypeGuardChecker(reference, startType, false,
                                                        JavaScriptTypeGuard.useAutoVariableType(reference, resolveElement),
                                                        false);
    assert checker != null;
    return checker;
  }

  public JSTypeGuardChecker(@NotNull JSReferenceExpression reference,
                            @Nullable JSType startType,
                            boolean autoArrayType,
                            boolean autoVariableType,
                            boolean strictNullCheck) {
    myReference = reference;
    myIsTypeScript = DialectDetector.isTypeScript(reference);

    // The context owns the start type and flags; the checker only reads from it afterwards.
    myApplyTypeOperationContext = new JSApplyTypeOperationContextImpl(reference, startType, autoArrayType, autoVariableType, strictNullCheck);
  }

  @NotNull
  private JSType getTypeFromOperation() {
    final JSReferenceExpression reference = myReference;
    JSTypeOperation operations = getCachedTypeGuardOperations(reference);
    // Operations always start from the declared type, not from the real type.
    final JSType result = operations.apply(myApplyTypeOperationContext, myApplyTypeOperationContext.getDeclaredType());

    // An evolving array type is finalized, unless the reference is itself an evolving-array
    // operation target as reported by JSControlFlowTypeGuard; in that case the declared type is
    // returned instead.
    JSType type = myApplyTypeOperationContext.isEvolvingArrayType(result) &&
                  JSControlFlowTypeGuard.isEvolvingArrayOperationTarget(reference)
                  ? myApplyTypeOperationContext.getDeclaredType()
                  : myApplyTypeOperationContext.finalizeEvolvingArrayType(result);

    assert type != null;
    return type;
  }

  @NotNull
  public static JSTypeOperation getCachedTypeGuardOperations(@NotNull final JSReferenceExpression reference) {
    // Cached on the reference and invalidated by any change to its containing file; the dialect
    // picks which guard builds the operations.
    final JSTypeOperation cachedValue = CachedValuesManager.getCachedValue(reference, () -> {
      JSControlFlowTypeGuard guard =
        DialectDetector.isTypeScript(reference) ? new TypeScriptTypeGuard(reference) : new JavaScriptTypeGuard(reference);

      final JSTypeOperation operations = guard.getNarrowedTypeOperations();

      return CachedValueProvider.Result.create(operations, reference.getContainingFile());
    });

    assert cachedValue != null;
    return cachedValue;
  }

  @Nullable
  public final JSType getNarrowedType() {
    JSType declaredType = myApplyTypeOperationContext.getDeclaredType();
    JSType realType = myApplyTypeOperationContext.getRealType();
    JSType result = getTypeFromOperation();

    // In plain JavaScript a never result is discarded in favour of the real type.
    if (!myIsTypeScript && result instanceof TypeScriptNeverJSTypeImpl) return realType;

    if (myIsTypeScript && myApplyTypeOperationContext.isAutoVariableType()) {
      return result;
    }

    // Reference identity with the declared type means no operation changed anything, so the real
    // type is returned unchanged.
    if (result == declaredType) return realType;

    // redecorate narrowed type
    if (result instanceof JSDecoratedType) {
      final JSDecoratedType decoratedType = (JSDecoratedType)result;
      final JSType nested = decoratedType.getOriginalType();
      // When the result only decorates a type equivalent to the declared one and a distinct real
      // type exists, the same decorations are moved onto the real type, e.g. a not-null decoration
      // over the declared type becomes a not-null decoration over the real type.
      if (realType != null && realType != declaredType && nested.isEquivalentTo(declaredType, null, false)) {
        return new JSDecoratedTypeImpl(realType.getSource(), realType, decoratedType.getDecorations());
      }
    }
    return result;
  }

  @Nullable
  public static JSPrefixExpression getTypeOfPrefixExpression(@Nullable JSExpression candidate) {
    // Returns the candidate only when it is a typeof prefix expression, otherwise null.
    return (candidate instanceof JSPrefixExpression &&
            ((JSPrefixExpression)candidate).getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD)
           ? (JSPrefixExpression)candidate
           : null;
  }

  public static boolean isStringLiteralExpression(@Nullable JSExpression right) {
    // Only quoted literals count; numbers, booleans and non-literal expressions give false.
    return right instanceof JSLiteralExpression && ((JSLiteralExpression)right).isQuotedLiteral();
  }

  @Contract("!null -> !null")
  public static JSType getExactType(@Nullable JSType type) {
    if (null == type) return null;
    JSType valuableType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);

    if (valuableType instanceof JSUnionType) {
      final List<JSType> types = ((JSUnionType)valuableType).getTypes();
      // Each union member that is an enum with literal values is replaced by the union of those
      // values.
      List<JSType> expanded = StreamEx.of(types).map(el -> TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(el)).toList();

      // If every member came back as the very same object the original union is returned;
      // otherwise a new common type is built from the expanded members.
      if (ContainerUtil.equalsIdentity(expanded, types)) return valuableType;
      return JSCompositeTypeImpl.getCommonType(expanded, valuableType.getSource(), true);
    }
    else {
      valuableType = TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(valuableType);
      // A lone exotic string literal type is reduced to its simple literal form.
      if (valuableType instanceof JSExoticStringLiteralType) {
        valuableType = ((JSExoticStringLiteralType)valuableType).asSimpleLiteralType();
      }
    }
    return valuableType;
  }

  public static boolean isUndefinedOrNullExpression(@Nullable JSExpression toCheck) {
    return JSSymbolUtil.isUndefinedExpression(toCheck) || JSSymbolUtil.isNullLiteral(toCheck);
  }

  @NotNull
  public static Set<JSDecoratedType.TypeDecoration> getDecoratorsForNullOrUndefinedExpression(
    final boolean equality,
    @Nullable JSExpression expression,
    boolean positive) {
    // Parentheses are stripped first, so (null) and null are treated alike.
    expression = JSUtils.unparenthesize(expression);
    final boolean checkUndefined = JSSymbolUtil.isUndefinedExpression(expression);
    // Undefined is tested first; null is only tested when the expression is not undefined.
    final boolean checkNull = !checkUndefined && JSSymbolUtil.isNullLiteral(expression);

    // Any other expression yields an empty set.
    if (!checkUndefined && !checkNull) return Collections.emptySet();

    // Traced: equality with null, positive gives NULL_OR_UNDEFINED; non-equality with undefined,
    // negative gives only INFERRED_NOTUNDEFINED; non-equality with null, positive gives only
    // INFERRED_NULL.
    if (!positive) {
      return equality
             ? NOTNULL_NOTUNDEFINED
             : (checkNull
                ? EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NOTNULL)
                : EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NOTUNDEFINED));
    }
    else {
      return equality
             ? NULL_OR_UNDEFINED
             :
             (checkNull ? EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NULL) : EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_UNDEFINED));
    }
  }

  public static boolean isNegativeSign(@NotNull IElementType sign) {
    // Only the two inequality tokens NE and NEQEQ count; every other sign gives false.
    return sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ;
  }

  /**
   * Callback comparing a candidate type with a type being checked; either argument may be null.
   */
  public interface TypeRelation {
    boolean isRelated(@Nullable JSType candidate, @Nullable JSType checkType);
  }
}
