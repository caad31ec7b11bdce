/*
 * Static, stateless helpers for type-guard narrowing of JavaScript and TypeScript types. They wrap
 * a type in decorations, add a property to a type as a union member, swap primitive members for
 * literal types, reduce literals to their primitive base types, and find the expression a guard
 * refers to. A chain of checks decides whether a union's property can discriminate it:
 * isDiscriminantProperty looks the property up and passes its exact type to isDiscriminantType,
 * which uses isUnitType. Most type checks first strip one wrapper layer with unwrapType, and union
 * building and filtering are passed on to TypeScriptTypeRelations.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDecoratedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSKeyofType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContext;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeGuardUtil {

  @NotNull
  public static JSType wrapWithDecorators(@NotNull JSType inferredType, @NotNull Set<JSDecoratedType.TypeDecoration> decorators) {
    // An empty decoration set adds nothing, so the same instance is returned rather than a new
    // wrapper.
    if (decorators.isEmpty()) return inferredType;
    // A never type is returned bare, so instanceof TypeScriptNeverJSTypeImpl checks like those in
    // replacePrimitivesWithLiterals still match it.
    if (inferredType instanceof TypeScriptNeverJSTypeImpl) return inferredType;

    return new JSDecoratedTypeImpl(inferredType.getSource(), inferredType, decorators);
  }

  @NotNull
  public static JSType appendProperty(@NotNull JSType type, @NotNull String name, @Nullable PsiElement navigationElement,
                                      @NotNull PsiElement context) {
    // When the record already declares the name, nothing is added; otherwise the result is a union
    // of a one-property record and the original type, so `{a}` with name "b" becomes the union of
    // `{b}` and `{a}`.
    if (!isTypeCanBeExtended(type, name)) return type;

    // The new signature has no declared type (null); navigationElement may be null.
    JSRecordTypeImpl.PropertySignatureImpl signature = new JSRecordTypeImpl.PropertySignatureImpl(name, null, false, navigationElement);
    // The union's source comes from the context element, not from the original type.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(context, false);
    final ImmutableList<JSType> types =
      ContainerUtil.immutableList(new JSRecordTypeImpl(source, Collections.singletonList(signature)), type);
    return getUnionType(types, source);
  }

  /**
   * Only record types are checked for the name; any other type counts as extendable.
   */
  private static boolean isTypeCanBeExtended(@NotNull JSType type, @NotNull String name) {
    if (type instanceof JSRecordType) {
      JSRecordType recordType = type.asRecordType();
      return recordType.findPropertySignature(name) == null;
    }
    return true;
  }

  /**
   * True only for an any source narrowed by a primitive function or object guard; a null argument
   * gives false.
   */
  public static boolean isSourceTypeAnyAndTargetTypeFunctionOrObject(@Nullable JSType type, @Nullable JSType guardType) {
    return type instanceof JSAnyType
           && (guardType instanceof JSPrimitiveFunctionType || guardType instanceof JSObjectType);
  }

  @NotNull
  public static JSType getUnionType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source) {
    return TypeScriptTypeRelations.getUnionType(types, source);
  }

  public static boolean isPrimitiveType(@NotNull String name) {
    return ArrayUtil.contains(name, JSCommonTypeNames.TYPEOF_VALUES);
  }

  /**
   * Follows the expression a guard tests through parentheses, the left side of `=` and the right
   * side of a comma, which is the value the comma yields. For `(a, (b = c))` it takes the comma's
   * right operand, unwraps the parentheses and returns `b`. Other binary operators return the
   * expression itself, and null gives null.
   */
  @Nullable
  public static JSExpression getReferenceCandidate(@Nullable JSExpression expression) {
    if (expression instanceof JSParenthesizedExpression) {
      return getReferenceCandidate(((JSParenthesizedExpression)expression).getInnerExpression());
    }
    if (expression instanceof JSBinaryExpression) {
      final IElementType sign = ((JSBinaryExpression)expression).getOperationSign();
      if (sign == JSTokenTypes.EQ) {
        return getReferenceCandidate(((JSBinaryExpression)expression).getLOperand());
      }
      if (sign == JSTokenTypes.COMMA) {
        return getReferenceCandidate(((JSBinaryExpression)expression).getROperand());
      }
    }
    return expression;
  }

  /**
   * Only number, string, bigint and boolean count; decorated types are unwrapped recursively, but
   * other wrappers are not.
   */
  public static boolean isMeaningfulType(@NotNull JSType inferredType) {
    return inferredType instanceof JSNumberType
           || inferredType instanceof JSStringType
           || inferredType instanceof JSBigIntType
           || inferredType instanceof JSBooleanType
           || inferredType instanceof JSDecoratedType && isMeaningfulType(((JSDecoratedType)inferredType).getOriginalType());
  }

  public static JSType replacePrimitivesWithLiterals(@Nullable JSType typeWithPrimitives, @Nullable JSType typeWithLiterals,
                                                     @NotNull PsiElement context) {
    if (typeWithPrimitives == null || typeWithLiterals == null) {
      return typeWithPrimitives;
    }

    // If the literal side holds no number, bigint or string literal, there is nothing to
    // substitute.
    if (!JSTypeUtils.hasTypes(typeWithLiterals,
                              JSNumberLiteralTypeImpl.class,
                              JSBigIntLiteralTypeImpl.class,
                              JSStringLiteralTypeImpl.class)) {
      return typeWithPrimitives;
    }

    // Each filter keeps the members of typeWithLiterals of one primitive kind, which collects
    // their literals because literal types pass these instanceof tests.
    JSType numberLiterals = TypeScriptTypeRelations.filterType(typeWithLiterals, t -> t instanceof JSNumberType, context);
    JSType bigIntLiterals = TypeScriptTypeRelations.filterType(typeWithLiterals, t -> t instanceof JSBigIntType, context);
    JSType stringLiterals = TypeScriptTypeRelations.filterType(typeWithLiterals, t -> t instanceof JSStringType, context);

    if (numberLiterals instanceof TypeScriptNeverJSTypeImpl
        && stringLiterals instanceof TypeScriptNeverJSTypeImpl
        && bigIntLiterals instanceof TypeScriptNeverJSTypeImpl) {
      return typeWithPrimitives;
    }

    // With typeWithPrimitives `number | boolean` and typeWithLiterals `1 | 2 | "a"`, the number
    // part is `1 | 2`, so the result is `1 | 2 | boolean`.
    return typeWithPrimitives.transformTypeHierarchy(t -> {
      // Literal members are excluded so literals already present are kept instead of being
      // replaced.
      if ((t instanceof JSStringType || t instanceof JSNumberType || t instanceof JSBigIntType) && !(t instanceof JSLiteralType)) {
        return t instanceof JSNumberType ? numberLiterals : t instanceof JSBigIntType ? bigIntLiterals : stringLiterals;
      }
      return t;
    });
  }

  @Contract("!null->!null")
  public static JSType unwrapType(@Nullable JSType topOwnerType) {
    // Strips a single wrapper layer only; nested wrappers remain, and null stays null.
    if (topOwnerType instanceof JSWrapperType) {
      topOwnerType = ((JSWrapperType)topOwnerType).getOriginalType();
    }
    return topOwnerType;
  }

  /**
   * Maps literal types to their primitive types, so `1 | "a" | boolean` becomes `number | string |
   * boolean`; unions are handled member by member through recursion.
   */
  public static JSType getBaseTypeOfLiteralType(@NotNull JSType type) {
    type = unwrapType(type);
    // TypeScript enum literals are resolved first, since their base type comes from the enum
    // rather than from asPrimitiveType.
    if (type instanceof JSResolvableType && type.isTypeScript()) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)type).resolveType();
      if (resolvedType.isEnumLiteral()) {
        return TypeScriptUtil.getBaseTypeOfEnumLiteralType(((JSResolvableType)type));
      }
    }

    if (type instanceof JSLiteralType) {
      return ((JSLiteralType)type).asPrimitiveType();
    }
    if (type instanceof JSUnionType) {
      return ((JSUnionType)type).transformTypes(JSTypeGuardUtil::getBaseTypeOfLiteralType);
    }
    return type;
  }

  @Nullable
  public static JSExpression getInitializerExpression(@Nullable PsiElement element) {
    // An assignment is replaced by its definition expression, whose initializer is then read if it
    // owns one; anything else gives null.
    if (element instanceof JSAssignmentExpression) {
      element = ((JSAssignmentExpression)element).getDefinitionExpression();
    }
    if (element instanceof JSInitializerOwner) {
      return ((JSInitializerOwner)element).getInitializer();
    }
    return null;
  }

  public static boolean isDiscriminantType(@Nullable JSType rawType) {
    if (rawType == null) return false;

    rawType = JSTypeGuardUtil.unwrapType(rawType);
    // A single unit type is always discriminant.
    if (JSTypeGuardUtil.isUnitType(rawType)) return true;

    if (rawType instanceof JSUnionType) {
      List<JSType> types = ((JSUnionType)rawType).getTypes();
      boolean hasUnit = false;
      // The loop keeps going after a unit member is found, so an instantiable member anywhere in
      // the union still rejects it.
      for (JSType type : types) {
        if (JSTypeGuardUtil.isUnitType(type)) {
          hasUnit = true;
        }
        if (TypeScriptTypeRelations.isInstantiable(type)) {
          return false;
        }
      }
      // At least one unit member is needed, so a union such as `string | number` gives false.
      return hasUnit;
    }
    return false;
  }

  public static boolean isUnitType(@Nullable JSType rawType) {
    rawType = JSTypeGuardUtil.unwrapType(rawType);
    // Null, undefined and literal types are unit types, and an enum literal counts only when its
    // type source is strict.
    return rawType instanceof JSLiteralType || rawType instanceof JSUndefinedType
           || rawType instanceof JSNullType
           || JSTypeUtils.isEnumLiteral(rawType) && rawType.getSource().isStrict();
  }

  public static boolean checkReferenceDiscriminantType(@NotNull JSApplyTypeOperationContext context,
                                                       @NotNull JSType type, @NotNull JSType topOwnerType,
                                                       @Nullable String propertyName) {
    // Without a property name there is nothing to discriminate on.
    if (propertyName == null) {
      return false;
    }

    topOwnerType = JSTypeGuardUtil.unwrapType(topOwnerType);
    // Only a union owner, after one wrapper is stripped, can have a discriminant property.
    if (topOwnerType instanceof JSUnionType) {
      return isDiscriminantProperty(context, type, topOwnerType, propertyName);
    }
    return false;
  }

  public static boolean isDiscriminantProperty(@NotNull JSApplyTypeOperationContext context, @Nullable JSType type,
                                               @Nullable JSType topOwnerType, @NotNull String propertyName) {
    // Without strict null checks, null and undefined are dropped from the owner first, so `A |
    // null` may collapse to `A`, which is no longer a union and gives false.
    topOwnerType =
      context.strictNullChecks()
      ? topOwnerType
      : JSCompositeTypeImpl.optimizeTypeIfComposite(topOwnerType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED);
    if (topOwnerType instanceof JSUnionType && type != null) {
      // The narrowed type always loses null and undefined, so the property lookup works on `A |
      // undefined` as on `A`.
      type =
        JSCompositeTypeImpl.optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED);
      JSRecordType recordType = type.asRecordType();
      JSRecordType.PropertySignature signature = recordType.findPropertySignature(propertyName);
      if (signature != null) {
        JSRecordType.MemberSource source = signature.getMemberSource();
        // A union whose property has a non-empty member source not marked as a union is not
        // treated as discriminated by that property.
        if (type instanceof JSUnionType && !source.isEmpty() && !source.isUnion()) {
          return false;
        }

        // The property's exact type decides, so its members must be unit types and none may be
        // instantiable.
        final JSType signatureType = JSTypeGuardChecker.getExactType(signature.getJSType());
        return isDiscriminantType(signatureType);
      }
    }
    return false;
  }

  @NotNull
  public static JSType getOperationType(@NotNull JSExpression expression) {
    // Builds a typeof type over the expression, with its source created from the expression with
    // the flag set to true.
    return new JSTypeofTypeImpl(expression, JSTypeSourceFactory.createTypeSource(expression, true));
  }

  @Nullable
  public static JSType getBaseConstraintOfType(@Nullable JSType type, @NotNull PsiElement context) {
    if (type == null) return null;
    // A generic parameter yields its own constraint, which may be null.
    if (type instanceof JSGenericParameterImpl) {
      return ((JSGenericParameterImpl)type).getConstraintType();
    }

    if (type instanceof JSKeyofType) {
      // A keyof type takes the keyof constraint for the context from TypeScriptTypeRelations;
      // every other type has no base constraint here.
      return TypeScriptTypeRelations.getKeyOfConstraintType(context);
    }
    return null;
  }
}
