/*
 * Works out which narrowing checks a value of a given JavaScript or TypeScript type can pass, and
 * uses that to filter types. The checks are typeof tests, equality with null or undefined, and
 * truthiness. getFacts expands the type and unwraps wrappers. It then picks one of the precomputed
 * EnumSets in SimpleFact by the kind of type. For unions, intersections and constrained generic
 * parameters it recurses, sharing a set of seen resolved type ids. getTypeWithFact and
 * getTypeWithFacts turn those sets into predicates for TypeScriptTypeRelations.filterType, and the
 * All fact acts as a wildcard that matches any query.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeFacts {
  /**
   * Shared instance; the class declares no instance fields, so every caller can use this one
   * object.
   */
  public static final JSTypeFacts TYPE_FACTS = new JSTypeFacts();

  /**
   * Turns a typeof result string into the fact for `typeof x === name` (positive) or `!==`
   * (negative). For example "number" with true gives TypeofEQNumber. Any name that is not one of
   * the map's eight keys falls back to the HostObject fact for that polarity. "undefined" maps to
   * EQUndefined/NEUndefined rather than a typeof fact.
   */
  public static @NotNull SimpleFact getFactsForPrimitiveType(final @NotNull String primitiveTypeName, final boolean positiveCondition) {
    if (positiveCondition) {
      SimpleFact factForType = SimpleFact.typeofEQFacts.get(primitiveTypeName);
      return factForType != null ? factForType : SimpleFact.TypeofEQHostObject;
    }
    else {
      SimpleFact factForType = SimpleFact.typeofNEFacts.get(primitiveTypeName);
      return factForType != null ? factForType : SimpleFact.TypeofNEHostObject;
    }
  }

  /**
   * Public entry starts with no seen set; one is only allocated once recursion into a union,
   * intersection or generic constraint needs it.
   */
  public @NotNull Set<SimpleFact> getFacts(final @Nullable JSType actualType, final @NotNull PsiElement context, final boolean strictNulls) {
    return getFacts(actualType, context, strictNulls, null);
  }

  /**
   * Returns the facts a value of actualType may satisfy; an empty set means the type contributes
   * nothing, as for null input or a type id already seen in this walk.
   */
  private @NotNull Set<SimpleFact> getFacts(final @Nullable JSType actualType,
                                            final @NotNull PsiElement context,
                                            final boolean strictNulls,
                                            @Nullable Set<JSResolvedTypeId> seenResolvedTypes) {
    // already visited types yield no facts, which stops recursion on cyclic types
    if (actualType == null || (seenResolvedTypes != null && !seenResolvedTypes.add(actualType.getResolvedTypeId()))) {
      return Collections.emptySet();
    }
    // The type is expanded before dispatch so the instanceof checks below test the expanded form,
    // not the form the caller passed.
    JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(actualType);
    // A wrapper is classified by the type it wraps.
    if (type instanceof JSWrapperType) {
      type = ((JSWrapperType)type).getOriginalType();
    }

    if (type instanceof JSStringLiteralTypeImpl) {
      final JSStringLiteralTypeImpl jsStringLiteralType = (JSStringLiteralTypeImpl)type;
      // The literal alone decides truthiness: "" gets the Falsy-only set and "a" gets the Truthy
      // one. The non-strict sets still keep Falsy and the null/undefined equalities, because null
      // or undefined may stand in for the string.
      final boolean isEmptyString = StringUtil.isEmpty(jsStringLiteralType.getLiteral());
      if (strictNulls) {
        return isEmptyString ? SimpleFact.EmptyStringStrictFacts : SimpleFact.NonEmptyStringStrictFacts;
      }
      else {
        return isEmptyString ? SimpleFact.EmptyStringFacts : SimpleFact.NonEmptyStringFacts;
      }
    }
    else if (type instanceof JSStringType) {
      return strictNulls ? SimpleFact.StringStrictFacts : SimpleFact.StringFacts;
    }
    else if (type instanceof JSNumberLiteralTypeImpl) {
      final JSNumberLiteralTypeImpl jsNumberLiteralType = (JSNumberLiteralTypeImpl)type;
      // Compared as a double, so both 0 and -0 literals count as zero and get the Falsy set.
      final boolean isZero = jsNumberLiteralType.getLiteral().doubleValue() == 0d;
      if (strictNulls) {
        return isZero ? SimpleFact.ZeroStrictFacts : SimpleFact.NonZeroStrictFacts;
      }
      else {
        return isZero ? SimpleFact.ZeroFacts : SimpleFact.NonZeroFacts;
      }
    }
    else if (type instanceof JSBigIntLiteralTypeImpl) {
      final JSBigIntLiteralTypeImpl jsBigIntLiteralType = (JSBigIntLiteralTypeImpl)type;
      // Only a literal equal to BigInteger.ZERO (0n) is treated as falsy; any other bigint literal
      // gets the Truthy set.
      final boolean isZero = jsBigIntLiteralType.getLiteral().equals(BigInteger.ZERO);
      if (strictNulls) {
        return isZero ? SimpleFact.BigIntZeroStrictFacts : SimpleFact.BigIntNonZeroStrictFacts;
      }
      else {
        return isZero ? SimpleFact.BigIntZeroFacts : SimpleFact.BigIntNonZeroFacts;
      }
    }
    else if (type instanceof JSGenericParameterImpl) {
      // A constrained parameter answers with its constraint's facts. Its own id goes into the seen
      // set first, so a constraint that leads back to this parameter yields an empty set instead
      // of looping. An unconstrained parameter falls through to the checks below.
      final JSType constraintType = ((JSGenericParameterImpl)type).getConstraintType();
      if (constraintType != null) {
        if (seenResolvedTypes == null) {
          seenResolvedTypes = ContainerUtil.newTroveSet();
        }
        seenResolvedTypes.add(type.getResolvedTypeId());
        return getFacts(constraintType, context, strictNulls, seenResolvedTypes);
      }
    }

    // Reached only when none of the literal branches or the constrained-generic branch above
    // returned.
    if (type instanceof JSNumberType) {
      return strictNulls ? SimpleFact.NumberStrictFacts : SimpleFact.NumberFacts;
    }
    else if (type instanceof JSBigIntType) {
      return strictNulls ? SimpleFact.BigIntStrictFacts : SimpleFact.BigIntFacts;
    }
    else if (type instanceof JSResolvableType) {
      // Enum and enum-literal types are given plain number facts, without looking at their
      // members.
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)type).resolveType();
      if (resolvedType.isEnum() || resolvedType.isEnumLiteral()) {
        return strictNulls ? SimpleFact.NumberStrictFacts : SimpleFact.NumberFacts;
      }
    }

    if (type instanceof JSBooleanType) {
      // A literal that allows widening may end up as either boolean value, so it gets the general
      // boolean facts. Only a non-widening true or false is narrowed to Truthy or Falsy alone.
      if ((type instanceof JSBooleanLiteralTypeImpl) && !((JSBooleanLiteralTypeImpl)type).allowWidening()) {
        final boolean b = ((JSBooleanLiteralTypeImpl)type).getLiteral();
        if (strictNulls) {
          return !b ? SimpleFact.FalseStrictFacts : SimpleFact.TrueStrictFacts;
        }
        else {
          return !b ? SimpleFact.FalseFacts : SimpleFact.TrueFacts;
        }
      }
      else {
        return strictNulls ? SimpleFact.BooleanStrictFacts : SimpleFact.BooleanFacts;
      }
    }
    else if (type instanceof JSVoidType || type instanceof JSUndefinedType) {
      return SimpleFact.UndefinedFacts;
    }
    else if (type instanceof JSNullType) {
      return SimpleFact.NullFacts;
    }
    else if (type instanceof JSSymbolType) {
      return strictNulls ? SimpleFact.SymbolStrictFacts : SimpleFact.SymbolFacts;
    }
    else if (type instanceof JSUnionOrIntersectionType) {
      // The seen set is shared by all members and any nested recursion, so a type id that recurs
      // inside the union contributes its facts only once.
      if (seenResolvedTypes == null) {
        seenResolvedTypes = ContainerUtil.newHashSet();
      }
      return getTypeFactsOfTypes(((JSUnionOrIntersectionType)type).getTypes(), context, strictNulls, seenResolvedTypes);
    }
    else if (type instanceof JSFunctionTypeImpl || type instanceof JSPrimitiveFunctionType) {
      return strictNulls ? SimpleFact.FunctionStrictFacts : SimpleFact.FunctionFacts;
    }
    else if (type instanceof JSPrimitiveType) {
      return EnumSet.of(SimpleFact.All);
    }
    else if (type instanceof JSRecordType && ((JSRecordType)type).getCallSignatures().size() > 0) {
      return strictNulls ? SimpleFact.CallableObjectStrictFacts : SimpleFact.CallableObjectFacts;
    }
    else {
      return strictNulls ? SimpleFact.ObjectStrictFacts : SimpleFact.ObjectFacts;
    }
  }

  /**
   * Facts of a union or intersection are the union of its members' facts; an empty member
   * collection yields an empty set. As soon as one member yields All, that member's set is
   * returned directly, because adding more facts to a wildcard changes no query result.
   */
  private @NotNull Set<SimpleFact> getTypeFactsOfTypes(final @NotNull Collection<JSType> types,
                                                       final @NotNull PsiElement context,
                                                       final boolean strictNulls,
                                                       final @Nullable Set<JSResolvedTypeId> seenResolvedTypes) {
    final Set<SimpleFact> facts = ContainerUtil.newHashSet();
    for (JSType typeInUnion : types) {
      final Set<SimpleFact> keyFacts = getFacts(typeInUnion, context, strictNulls, seenResolvedTypes);
      if (keyFacts.contains(SimpleFact.All)) {
        return keyFacts;
      }
      else {
        facts.addAll(keyFacts);
      }
    }
    return facts;
  }

  /**
   * Keeps the parts of type for which hasFact is true, so with fact Truthy a string-or-undefined
   * type keeps the string part and drops undefined.
   */
  public @NotNull JSType getTypeWithFact(final @Nullable JSType type, final @NotNull SimpleFact fact, final @NotNull PsiElement context, final boolean strictNulls) {
    return TypeScriptTypeRelations.filterType(type, el -> {
      return hasFact(el, fact, context, strictNulls);
    }, context);
  }

  /**
   * Keeps a part if the query holds All, the part's facts hold All, or the two sets share any
   * fact. For example, query {TypeofEQString} against NumberStrictFacts shares nothing, so a
   * number part is dropped, while query {Truthy} keeps it.
   */
  public JSType getTypeWithFacts(final @Nullable JSType type, final @NotNull Set<SimpleFact> facts, final @NotNull PsiElement context, final boolean strictNulls) {
    return TypeScriptTypeRelations.filterType(type, el -> {
      final Set<SimpleFact> keyFacts = getFacts(el, context, strictNulls);
      return facts.contains(SimpleFact.All) || keyFacts.contains(SimpleFact.All) || facts.stream().anyMatch(keyFacts::contains);
    }, context);
  }

  /**
   * A type whose facts contain All has every fact, so it always passes.
   */
  private boolean hasFact(final @Nullable JSType type, final @NotNull SimpleFact fact, final @NotNull PsiElement context, final boolean strictNulls) {
    final Set<SimpleFact> keyFacts = getFacts(type, context, strictNulls);
    return keyFacts.contains(SimpleFact.All) || keyFacts.contains(fact);
  }

  private static boolean isStrictNulls(@NotNull PsiElement context) {
    return false;
  }

  /**
   * Each type set holds every fact that some value of that type may satisfy. EQ/NE pairs cover
   * typeof tests and equality with null or undefined, Truthy and Falsy cover truthiness,
   * Discriminatable appears only in the object-like sets, and All is the wildcard.
   */
  public enum SimpleFact {
    TypeofEQString, TypeofEQNumber, TypeofEQBigInt, TypeofEQBoolean, TypeofEQSymbol, TypeofEQObject, TypeofEQFunction, TypeofEQHostObject,
    TypeofNEString, TypeofNENumber, TypeofNEBigInt, TypeofNEBoolean, TypeofNESymbol, TypeofNEObject, TypeofNEFunction, TypeofNEHostObject,
    EQUndefined, EQNull, EQUndefinedOrNull, NEUndefined, NENull, NEUndefinedOrNull,
    Truthy, Falsy, Discriminatable, All;

    /**
     * True only for the eight typeof result strings that are keys of typeofEQFacts.
     */
    public static boolean hasTypeOfFact(@NotNull final String simpleName) {
      return typeofEQFacts.containsKey(simpleName);
    }

    /**
     * Copies start so the static sets it is built from are never changed by building a new one.
     */
    @NotNull
    private static EnumSet<SimpleFact> unionEnumSets(@NotNull final EnumSet<SimpleFact> start, @NotNull final EnumSet<SimpleFact> end) {
      final EnumSet<SimpleFact> result = EnumSet.copyOf(start);
      result.addAll(end);
      return result;
    }

    @NotNull
    private static EnumSet<SimpleFact> addValues(@NotNull final EnumSet<SimpleFact> start, @NotNull final SimpleFact... facts) {
      final EnumSet<SimpleFact> result = EnumSet.copyOf(start);
      ContainerUtil.addAll(result, facts);
      return result;
    }

    /**
     * A value known to be a string can fail every typeof test except "string" and is never null or
     * undefined.
     */
    public static final EnumSet<SimpleFact> BaseStringStrictFacts = EnumSet.of(TypeofEQString, TypeofNEBigInt, TypeofNENumber, TypeofNEBoolean,
                                                                               TypeofNESymbol, TypeofNEObject, TypeofNEFunction,
                                                                               TypeofNEHostObject, NEUndefined, NENull, NEUndefinedOrNull);
    /**
     * The non-strict form adds the null and undefined equalities and Falsy, since null or
     * undefined may occur in place of the value.
     */
    public static final EnumSet<SimpleFact> BaseStringFacts = unionEnumSets(BaseStringStrictFacts, EnumSet
      .of(EQUndefined, EQNull, EQUndefinedOrNull, Falsy));

    /**
     * A general string can be "" or non-empty, so both Truthy and Falsy hold.
     */
    public static final EnumSet<SimpleFact> StringStrictFacts = unionEnumSets(BaseStringStrictFacts, EnumSet.of(Truthy, Falsy));
    public static final EnumSet<SimpleFact> StringFacts = addValues(BaseStringFacts, Truthy);

    public static final EnumSet<SimpleFact> EmptyStringStrictFacts = addValues(BaseStringStrictFacts, Falsy);
    /**
     * This is the same set object as BaseStringFacts, because that set already has Falsy and lacks
     * Truthy.
     */
    public static final EnumSet<SimpleFact> EmptyStringFacts = BaseStringFacts;
    public static final EnumSet<SimpleFact> NonEmptyStringStrictFacts = addValues(BaseStringStrictFacts, Truthy);
    public static final EnumSet<SimpleFact> NonEmptyStringFacts = addValues(BaseStringFacts, Truthy);

    /**
     * Number facts follow the same layout as the string facts, with TypeofEQNumber in place of
     * TypeofEQString.
     */
    public static final EnumSet<SimpleFact> BaseNumberStrictFacts = EnumSet
      .of(TypeofEQNumber, TypeofNEBigInt, TypeofNEString, TypeofNEBoolean, TypeofNESymbol, TypeofNEObject, TypeofNEFunction, TypeofNEHostObject,
          NEUndefined, NENull, NEUndefinedOrNull);
    public static final EnumSet<SimpleFact> BaseNumberFacts =
      addValues(BaseNumberStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);

    public static final EnumSet<SimpleFact> NumberStrictFacts = addValues(BaseNumberStrictFacts, Truthy, Falsy);
    public static final EnumSet<SimpleFact> NumberFacts = addValues(BaseNumberFacts, Truthy);

    /**
     * Bigint facts have the same layout, keyed on TypeofEQBigInt.
     */
    public static final EnumSet<SimpleFact> BaseBigIntStrictFacts = EnumSet
      .of(TypeofEQBigInt, TypeofNENumber, TypeofNEString, TypeofNEBoolean, TypeofNESymbol, TypeofNEObject, TypeofNEFunction,
          TypeofNEHostObject, NEUndefined, NENull, NEUndefinedOrNull);
    public static final EnumSet<SimpleFact> BaseBigIntFacts =
      addValues(BaseBigIntStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);

    public static final EnumSet<SimpleFact> BigIntStrictFacts = addValues(BaseBigIntStrictFacts, Truthy, Falsy);
    public static final EnumSet<SimpleFact> BigIntFacts = addValues(BaseBigIntFacts, Truthy);


    /**
     * Zero literals keep only Falsy; in the non-strict case the base set already has it, so
     * ZeroFacts and BigIntZeroFacts share their base objects.
     */
    public static final EnumSet<SimpleFact> ZeroStrictFacts = addValues(BaseNumberStrictFacts, Falsy);
    public static final EnumSet<SimpleFact> ZeroFacts = BaseNumberFacts;
    public static final EnumSet<SimpleFact> BigIntZeroStrictFacts = addValues(BaseBigIntStrictFacts, Falsy);
    public static final EnumSet<SimpleFact> BigIntZeroFacts = BaseBigIntFacts;

    public static final EnumSet<SimpleFact> NonZeroStrictFacts = addValues(BaseNumberStrictFacts, Truthy);
    public static final EnumSet<SimpleFact> NonZeroFacts = addValues(BaseNumberFacts, Truthy);
    public static final EnumSet<SimpleFact> BigIntNonZeroStrictFacts = addValues(BaseBigIntStrictFacts, Truthy);
    public static final EnumSet<SimpleFact> BigIntNonZeroFacts = addValues(BaseBigIntFacts, Truthy);

    /**
     * Boolean facts have the same layout, keyed on TypeofEQBoolean; the true/false literal sets
     * below mirror the zero/non-zero split.
     */
    public static final EnumSet<SimpleFact> BaseBooleanStrictFacts = EnumSet
      .of(TypeofEQBoolean, TypeofNEString, TypeofNEBigInt, TypeofNENumber, TypeofNESymbol, TypeofNEObject, TypeofNEFunction, TypeofNEHostObject,
          NEUndefined, NENull, NEUndefinedOrNull);
    public static final EnumSet<SimpleFact> BaseBooleanFacts =
      addValues(BaseBooleanStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);

    public static final EnumSet<SimpleFact> BooleanStrictFacts = addValues(BaseBooleanStrictFacts, Truthy, Falsy);
    public static final EnumSet<SimpleFact> BooleanFacts = addValues(BaseBooleanFacts, Truthy);

    public static final EnumSet<SimpleFact> FalseStrictFacts = addValues(BaseBooleanStrictFacts, Falsy);
    public static final EnumSet<SimpleFact> FalseFacts = BaseBooleanFacts;
    public static final EnumSet<SimpleFact> TrueStrictFacts = addValues(BaseBooleanStrictFacts, Truthy);
    public static final EnumSet<SimpleFact> TrueFacts = addValues(BaseBooleanFacts, Truthy);

    /**
     * A symbol is always truthy, so the strict set has Truthy and no Falsy; the non-strict set
     * gains Falsy only through possible null or undefined.
     */
    public static final EnumSet<SimpleFact> SymbolStrictFacts = EnumSet
      .of(TypeofEQSymbol, TypeofNEString, TypeofNEBigInt, TypeofNENumber, TypeofNEBoolean, TypeofNEObject, TypeofNEFunction, TypeofNEHostObject,
          NEUndefined, NENull, NEUndefinedOrNull, Truthy);
    public static final EnumSet<SimpleFact> SymbolFacts = addValues(SymbolStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);
    /**
     * Common base of the object, function and callable-object sets. It holds neither
     * TypeofEQObject nor TypeofEQFunction, so each derived set adds the one or two typeof answers
     * it allows.
     */
    private static final EnumSet<SimpleFact> HostObjectFacts = EnumSet
      .of(TypeofEQHostObject, TypeofNEString, TypeofNEBigInt, TypeofNENumber, TypeofNEBoolean, TypeofNESymbol, NEUndefined, NENull,
          NEUndefinedOrNull, Truthy, Discriminatable);
    public static final EnumSet<SimpleFact> ObjectStrictFacts = addValues(HostObjectFacts, TypeofEQObject, TypeofNEFunction);
    public static final EnumSet<SimpleFact> ObjectFacts = addValues(ObjectStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);
    public static final EnumSet<SimpleFact> FunctionStrictFacts = addValues(HostObjectFacts, TypeofEQFunction, TypeofNEObject);
    public static final EnumSet<SimpleFact> FunctionFacts = addValues(FunctionStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);
    public static final EnumSet<SimpleFact> CallableObjectStrictFacts = addValues(HostObjectFacts, TypeofEQFunction, TypeofEQObject);
    public static final EnumSet<SimpleFact> CallableObjectFacts =
      addValues(CallableObjectStrictFacts, EQUndefined, EQNull, EQUndefinedOrNull, Falsy);
    /**
     * Undefined passes every typeof-NE check and no typeof-EQ check, because typeof "undefined" is
     * represented by EQUndefined in the maps below.
     */
    public static final EnumSet<SimpleFact> UndefinedFacts = EnumSet
      .of(TypeofNEString, TypeofNEBigInt, TypeofNENumber, TypeofNEBoolean, TypeofNESymbol, TypeofNEObject, TypeofNEFunction,
          TypeofNEHostObject, EQUndefined, EQUndefinedOrNull, NENull, Falsy);
    /**
     * typeof null is "object" in JavaScript, which is why null holds TypeofEQObject but none of
     * the other typeof-EQ facts.
     */
    public static final EnumSet<SimpleFact> NullFacts = EnumSet.of(TypeofEQObject, TypeofNEString, TypeofNEBigInt, TypeofNENumber, TypeofNEBoolean,
                                                                   TypeofNESymbol, TypeofNEFunction, TypeofNEHostObject, EQNull, EQUndefinedOrNull,
                                                                   NEUndefined, Falsy);

    /**
     * Keyed by typeof result strings, with the same keys as typeofEQFacts;
     * getFactsForPrimitiveType reads both maps.
     */
    static final Map<String, SimpleFact> typeofNEFacts = ContainerUtil.<String, SimpleFact>immutableMapBuilder()
      .put("string", TypeofNEString)
      .put("number", TypeofNENumber)
      .put("bigint", TypeofNEBigInt)
      .put("boolean", TypeofNEBoolean)
      .put("symbol", TypeofNESymbol)
      .put("undefined", NEUndefined)
      .put("object", TypeofNEObject)
      .put("function", TypeofNEFunction)
      .build();
    public static final Map<String, SimpleFact> typeofEQFacts = ContainerUtil.<String, SimpleFact>immutableMapBuilder()
      .put("string", TypeofEQString)
      .put("number", TypeofEQNumber)
      .put("bigint", TypeofEQBigInt)
      .put("boolean", TypeofEQBoolean)
      .put("symbol", TypeofEQSymbol)
      .put("undefined", EQUndefined)
      .put("object", TypeofEQObject)
      .put("function", TypeofEQFunction)
      .build();
  }
}
