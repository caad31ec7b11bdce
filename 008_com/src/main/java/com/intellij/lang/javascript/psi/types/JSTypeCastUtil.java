/*
 * Static helpers for the JavaScript/TypeScript type model: deciding whether a type is falsy or
 * nullable, comparing type lists, and the shared first stage of direct-assignability checks.
 * isDirectlyAssignableTypeCommon unwraps the right operand (typedefs, generic parameters,
 * decorations, substitutable wrappers, unions and intersections) and recurses through
 * isDirectlyAssignableType, returning NOT_SURE when none of its rules decides. Union and
 * intersection operands go through checkAssignableComposite, which runs inside
 * executeJoinInferredGenerics. That wrapper collects generic inferences made during the check in a
 * fresh mapping and merges them back into the caller's mapping afterwards. Excess-property checks
 * for fresh object literals compare the literal's property names with the target record's
 * properties plus those of Object.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeCastUtil {


  /**
   * A type is falsy if it is null or undefined, or a literal type holding false, the empty string,
   * a zero bigint or a numeric zero. Non-literal types such as plain boolean or string are never
   * falsy here.
   */
  public static boolean isFalsy(@Nullable JSType type) {
    return JSCompositeTypeBaseImpl.isNullOrUndefinedType(type) ||
           isFalseBooleanLiteralType(type) ||
           isEmptyStringLiteralType(type) ||
           isZeroBigIntLiteralType(type) ||
           isZeroNumberLiteralType(type);
  }

  /**
   * Matches only a boolean literal whose stored value is the Boolean.FALSE instance.
   */
  private static boolean isFalseBooleanLiteralType(@Nullable JSType type) {
    return (type instanceof JSBooleanLiteralTypeImpl &&
            ((JSBooleanLiteralTypeImpl)type).getLiteral() == Boolean.FALSE);
  }

  private static boolean isEmptyStringLiteralType(@Nullable JSType type) {
    return (type instanceof JSStringLiteralTypeImpl &&
            ((JSStringLiteralTypeImpl)type).getLiteral().isEmpty());
  }

  /**
   * Compares as double, so a literal stored as -0 also counts as zero, because -0.0 == 0.0 in
   * Java.
   */
  private static boolean isZeroNumberLiteralType(@Nullable JSType type) {
    return (type instanceof JSNumberLiteralTypeImpl &&
            ((JSNumberLiteralTypeImpl)type).getLiteral().doubleValue() == 0D);
  }

  private static boolean isZeroBigIntLiteralType(@Nullable JSType type) {
    return (type instanceof JSBigIntLiteralTypeImpl &&
            ((JSBigIntLiteralTypeImpl)type).getLiteral().equals(BigInteger.ZERO));
  }

  /**
   * Walks both lists in lockstep and stops at the first pair that is not equivalent. The final
   * hasNext test rejects a longer second list: [a, b] against [a, b, c] passes the loop but leaves
   * c unread, giving false. Two empty lists are equivalent.
   */
  public static boolean areListsEquivalent(final @NotNull List<JSType> types1, final @NotNull List<JSType> types2,
                                           final @Nullable ProcessingContext processingContext,
                                           final boolean allowResolve) {
    final Iterator<JSType> iterator = types2.iterator();
    boolean result = true;
    for (final JSType type : types1) {
      if (!(iterator.hasNext() && type.isEquivalentTo(iterator.next(), processingContext, allowResolve))) {
        result = false;
        break;
      }
    }
    return result && !iterator.hasNext();
  }

  public static @NotNull NullableState getNullableState(@Nullable JSType type) {
    // Expands aliases and optimizes first, so a type that reduces to null, undefined or a union is
    // classified by its expanded form.
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);

    if (!(type instanceof JSCompositeTypeImpl)) {
      if (type instanceof JSNullType) return NullableState.HAS_NULL;
      if (type instanceof JSUndefinedType) return NullableState.HAS_UNDEFINED;

      return NullableState.NOT_NULLABLE;
    }

    boolean hasNull = false;
    boolean hasUndefined = false;

    for (final JSType part : ((JSCompositeTypeImpl)type).getTypes()) {
      if (part instanceof JSNullType) {
        hasNull = true;
        continue;
      }
      if (part instanceof JSUndefinedType) {
        hasUndefined = true;
        continue;
      }
      // This test sits after the continue statements, so it fires only on the next non-null,
      // non-undefined part once both flags are set. It only ends the scan early.
      if (hasNull && hasUndefined) break;
    }

    if (hasNull && hasUndefined) return NullableState.HAS_NULL_AND_UNDEFINED;
    if (hasNull) return NullableState.HAS_NULL;
    if (hasUndefined) return NullableState.HAS_UNDEFINED;

    return NullableState.NOT_NULLABLE;
  }

  /**
   * Nullability of a type as found by getNullableState; the combined constant answers true to both
   * queries.
   */
  public enum NullableState {
    HAS_NULL, HAS_UNDEFINED, HAS_NULL_AND_UNDEFINED, NOT_NULLABLE;

    public boolean hasNull() {
      return this == HAS_NULL || this == HAS_NULL_AND_UNDEFINED;
    }

    public boolean hasUndefined() {
      return this == HAS_UNDEFINED || this == HAS_NULL_AND_UNDEFINED;
    }
  }

  /**
   * Outcome of an assignability check. The strict flag marks a definite answer. NOT_SURE and
   * NO_CACHE carry the same flags and differ only by identity.
   */
  public enum AssignableResult {
    ASSIGNABLE(true, true),
    NOT_ASSIGNABLE(true, false),
    NOT_SURE(false, false),
    NO_CACHE(false, false);

    private final boolean myStrict;
    private final boolean myAssignable;

    AssignableResult(final boolean strict, final boolean assignable) {
      myStrict = strict;
      myAssignable = assignable;
    }

    public boolean isAssignable() {
      return myAssignable;
    }

    public boolean isStrict() {
      return myStrict;
    }

    @Override
    public String toString() {
      return "AssignableResult{" +
             "myStrict=" + myStrict +
             ", myAssignable=" + myAssignable +
             '}';
    }
  }

  public static @NotNull AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType thisOperand, @NotNull JSType rOperand, @NotNull ProcessingContext processingContext) {
    // Under strict null checks for a TypeScript operand, null is accepted only by null or any, and
    // undefined only by undefined, any or void. Either way the answer is definite.
    if (rOperand.isTypeScript() && strictNullChecks(processingContext)) {
      // strictNullChecks always fails optimistic scenario for null/undefined check
      if (rOperand instanceof JSNullType) return toStrictAssignable(thisOperand instanceof JSNullType || thisOperand instanceof JSAnyType);
      if (rOperand instanceof JSUndefinedType) return toStrictAssignable(thisOperand instanceof JSUndefinedType ||
                                                                         thisOperand instanceof JSAnyType ||
                                                                         thisOperand instanceof JSVoidType);
    }

    // Reached for undefined only when the operand is not TypeScript or strict null checks are off,
    // and then it is assignable to any target.
    if (rOperand instanceof JSUndefinedType) {
      // Only strictNullChecks not is working (fails optimistic scenario) here.
      return AssignableResult.ASSIGNABLE;
    }

    // A generic parameter is assignable if its constraint is, e.g. T extends string into a string
    // target. Otherwise the reverse check below is tried, and if both fail, control falls through
    // to the remaining rules.
    if (rOperand instanceof JSGenericParameterImpl) {
      JSType extendsType = ((JSGenericParameterImpl)rOperand).getConstraintType();
      if (extendsType != null && thisOperand.isDirectlyAssignableType(extendsType, processingContext)) {
        return toStrictAssignable(true);
      }

      if (rOperand.isDirectlyAssignableType(thisOperand, processingContext)) {
        // now assume that gotten type could be used instead generic parameter in any place and with any types
        // so if target type assignable to right type
        // then assume that target type is assignable to left
        // it not always true but can be used in case when rOperand is result of generic param for example
        return toStrictAssignable(true);
      }
    }

    // Only decorated types with at least one decoration are unwrapped and checked by their
    // underlying type.
    if (rOperand instanceof JSDecoratedTypeImpl && !((JSDecoratedTypeImpl)rOperand).getDecorations().isEmpty()) {
      return toStrictAssignable(thisOperand.isDirectlyAssignableType(((JSDecoratedTypeImpl)rOperand).getType(), processingContext));
    }

    if (rOperand instanceof JSUnionOrIntersectionType) {
      JSUnionOrIntersectionType compositeType = (JSUnionOrIntersectionType)rOperand;

      boolean isIntersection = compositeType instanceof JSIntersectionType;
      // Strict context means a TypeScript union from a strict source with no any member.
      boolean isStrictContext = isStrictTypeScriptUnionType(compositeType);

      // The last argument selects the all-members rule only for strict unions; intersections and
      // loose unions need one matching member. Example: target string, operand string|number gives
      // false when strict (number fails) and true when loose (string matches).
      boolean assignable = checkAssignableComposite(thisOperand, compositeType, processingContext, !isIntersection && isStrictContext);

      // A failed strict check is not final, so it falls through to the later rules; a success, or
      // any loose result, is returned as definite.
      if (assignable || !isStrictContext) return toStrictAssignable(assignable);
    }
    else if (rOperand instanceof JSTypeImpl) {
      JSTypeImpl jsType = (JSTypeImpl)rOperand;

      JSType typedefValue = jsType.getJSTypedef();
      if (typedefValue != null) {
        return toStrictAssignable(thisOperand.isDirectlyAssignableType(typedefValue, processingContext));
      }
    }
    else if (rOperand instanceof JSGenericTypeImpl) {
      // Substitution is tried only for generics over a typedef or a generic this type. The
      // identity check stops recursion when substitution returns the same object.
      JSType type = ((JSGenericTypeImpl)rOperand).getType();
      if ((type instanceof JSTypeImpl && ((JSTypeImpl)type).getJSTypedef() != null) ||
          type instanceof TypeScriptGenericThisTypeImpl) {
        JSType doGetGenericType = rOperand.substitute();
        if (doGetGenericType != rOperand) {
          return toStrictAssignable(thisOperand.isDirectlyAssignableType(doGetGenericType, processingContext));
        }
      }
    }

    // A rest type over a tuple is rejected outright as a definite answer.
    if (rOperand instanceof JSRestTypeImpl) {
      JSType restType = ((JSRestTypeImpl)rOperand).getIterableType();
      if (restType instanceof JSTupleType) return AssignableResult.NOT_ASSIGNABLE;
    }

    if (rOperand instanceof TypeScriptGenericThisTypeImpl ||
        rOperand instanceof TypeScriptTypePredicateTypeImpl ||
        rOperand instanceof JSEvaluableType ||
        rOperand instanceof JSWrapperType ||
        rOperand instanceof JSCompositeTypeBaseImpl ) {

      // If substitution yields a different object, the check recurses on it. Otherwise the
      // type-specific rules below still apply.
      JSType type = rOperand.substitute();
      if (type != rOperand) {
        return toStrictAssignable(thisOperand.isDirectlyAssignableType(type, processingContext));
      }

      // Mapped types whose parameter is keyof-like get their own direct assignability rule, which
      // may only confirm assignability here.
      if (rOperand instanceof TypeScriptMappedJSTypeImpl) {
        TypeScriptMappedJSTypeImpl mappedType = (TypeScriptMappedJSTypeImpl)rOperand;
        JSType paramType = mappedType.getParameterType();
        if (isTypeOperatorLikeType(paramType) &&
            TypeScriptMappedJSTypeImpl.isDirectAssignableForMappedTypeWithTypeOperator(thisOperand, mappedType, processingContext, true)) {
          return AssignableResult.ASSIGNABLE;
        }
      }

      if (rOperand instanceof JSEvaluableType) {
        // expected that it is assignable
        return AssignableResult.ASSIGNABLE;
      }
    }

    // Fallback for targets of an Ecma type: equivalence means assignable, otherwise NOT_SURE.
    // NOT_ASSIGNABLE is never produced on this path.
    return thisOperand.isEcma() && thisOperand.isEquivalentTo(rOperand, processingContext) ? AssignableResult.ASSIGNABLE : AssignableResult.NOT_SURE;
  }

  @Contract("null -> false")
  public static boolean isTypeOperatorLikeType(@Nullable JSType paramType) {
    // True for keyof T itself or for a generic parameter constrained by it, as in K extends keyof
    // T.
    return paramType instanceof JSKeyofType ||
           (paramType instanceof JSGenericParameterImpl &&
            ((JSGenericParameterImpl)paramType).getConstraintType() instanceof JSKeyofType);
  }


  public static boolean isAlwaysAssignableType(@NotNull JSType type, @Nullable PsiElement context) {
    // Takes the JavaScript flag from the type's source and passes no processing context, so strict
    // null checks are read from the config for the element.
    return isAlwaysAssignableType(type, type.getSource().isJavaScript(), null, context);
  }

  public static boolean isAlwaysAssignableType(@NotNull JSType rOperand,
                                               boolean isJavaScriptContext,
                                               @Nullable ProcessingContext processingContext,
                                               @Nullable PsiElement context) {
    // Because && binds tighter than ||, the JavaScript and strict-null conditions apply only to
    // the null/undefined case. Null or undefined is always assignable only in TypeScript with
    // strict null checks off.
    return rOperand instanceof JSAnyType
           || rOperand instanceof TypeScriptNeverJSTypeImpl
           || rOperand instanceof JSRequireCallExpressionType
           || rOperand instanceof JSUnionType && ((JSUnionType)rOperand).isAnyType()
           || (rOperand instanceof JSNullType || rOperand instanceof JSUndefinedType)
              && !isJavaScriptContext
              && (processingContext != null ? !strictNullChecks(processingContext) : !TypeScriptConfigUtil.strictNullChecks(context));
  }

  public static boolean isStrictTypeScriptUnionType(@NotNull JSUnionOrIntersectionType rOperand) {
    // The cast below relies on every union or intersection being a JSTypeBaseImpl.
    assert rOperand instanceof JSTypeBaseImpl;
    JSTypeBaseImpl rOperandBase = (JSTypeBaseImpl)rOperand;
    if (rOperandBase.isTypeScript() && rOperandBase.isSourceStrict()) {
      // -Target-type any always work like loose union
      for (final JSType item : rOperand.getTypes()) {
        if (item instanceof JSAnyType) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public static AssignableResult toStrictAssignable(boolean assignable) {
    return assignable ? AssignableResult.ASSIGNABLE : AssignableResult.NOT_ASSIGNABLE;
  }

  @Nullable
  public static JSRecordType buildWithAppliedGenericArguments(@NotNull final JSClass jsClass, @NotNull final JSGenericTypeImpl type, final boolean hasOuters) {
    // Applies only to classes that can own type parameters and that have a parameter list or outer
    // generics; otherwise returns null.
    if (jsClass instanceof TypeScriptTypeParameterListOwner && (((TypeScriptTypeParameterListOwner)jsClass).getTypeParameterList() != null || hasOuters)) {
      JSTypeSubstitutor genericMap = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)jsClass, type);
      JSType sourceType = type.getType();
      // A static named type yields the record of the class's static side, anything else the
      // instance side. The substitutor built from the generic's arguments is then applied to that
      // record.
      boolean isStatic = sourceType instanceof JSNamedType && ((JSNamedType)sourceType).isStaticOrInstance() == JSContext.STATIC;
      JSRecordType classTypeForResult = TypeScriptTypeParser.buildTypeFromClass(jsClass, isStatic);
      return (JSRecordType)JSTypeUtils.applyGenericArguments(classTypeForResult, genericMap);
    }

    return null;
  }

  public static boolean checkAssignableComposite(@NotNull JSType thisOperand, @NotNull JSUnionOrIntersectionType rOperand,
                                                 @NotNull ProcessingContext beforeContext, boolean unionOperandState) {
    // Runs inside executeJoinInferredGenerics so that generic inferences from each member check
    // are joined rather than overwriting each other.
    return executeJoinInferredGenerics(processingContext -> {
      StreamEx<JSType> collection = thisOperand instanceof JSUnionType ?
                                                StreamEx.of(((JSUnionType)thisOperand).getTypes()) :
                                                StreamEx.of(thisOperand);
      // Resolved ids of the target's members after literal regularization, used as a fast match
      // before the full assignability check.
      Set<JSResolvedTypeId> collect = collection.map(it -> TypeScriptTypeRelations.getRegularTypeOfLiteralType(it).getResolvedTypeId())
                                                .toSet();

      for (final JSType t : rOperand.getTypes()) {
        boolean assignable =
          collect.contains(TypeScriptTypeRelations.getRegularTypeOfLiteralType(t).getResolvedTypeId()) ||
          thisOperand.isDirectlyAssignableType(t, processingContext);
        if (unionOperandState) {
          if (!assignable) {
            return false;
          }
        }
        else {
          if (assignable) {
            return true;
          }
        }
      }

      // Reached when no member decided early: true if every member passed in all-members mode,
      // false if none matched in any-member mode. With no members it simply returns the mode flag.
      return unionOperandState;
    }, beforeContext, rOperand.getSource());
  }

  /**
   * Returns true when no excess property is found or checking does not apply. It does not apply to
   * an Object target or when the config suppresses excess-property checks. For a composite target
   * it is enough that one part accepts the literal, and an empty composite always passes. Example:
   * literal {a, b} against target {a} leaves b unmatched and returns false.
   */
  public static boolean compareByExcessProperties(@NotNull JSTypeBaseImpl ownType, @NotNull JSFreshObjectLiteralType otherType) {
    if (!(ownType instanceof JSObjectType) && !excessPropertyChecksDisabled(ownType)) {
      final Set<String> literalProperties = otherType.getPropertyNames();

      JSType rightTypeOptimized = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(ownType);
      if ((rightTypeOptimized instanceof JSCompositeTypeImpl)) {
        List<JSType> parts = ((JSCompositeTypeImpl)rightTypeOptimized).getTypes();
        if(parts.isEmpty()) return true;

        Collection<String> objectTypeProperties = getObjectTypeProperties(otherType);
        for (JSType type : parts) {
          if(checkExcessPropertiesForFinalType(type, objectTypeProperties, literalProperties)) return true;
        }

        return false;
      }

      return checkExcessPropertiesForFinalType(rightTypeOptimized, getObjectTypeProperties(otherType), literalProperties);
    }
    return true;
  }

  public static @NotNull Collection<String> getObjectTypeProperties(@NotNull JSFreshObjectLiteralType otherType) {
    // Builds the instance Object type in the literal's source context. Its property names, such as
    // those inherited by every object, are never treated as excess.
    JSType ecmaObjectType = JSNamedType.createType("Object", otherType.getSource(), JSContext.INSTANCE);
    JSRecordType recordOfObjectType = ecmaObjectType.asRecordType();
    return recordOfObjectType.getPropertyNames();
  }

  private static boolean checkExcessPropertiesForFinalType(@Nullable JSType finalType, @NotNull Collection<String> objectTypeProperties, @NotNull Collection<String> literalProperties) {
    // Null or Object targets accept any literal properties.
    if (finalType instanceof JSObjectType || finalType == null) return true;

    JSRecordType ownTypeAsRecord = finalType.asRecordType();
    if (!shouldCheckForExcessProperties(ownTypeAsRecord)) return true;

    // Copies the literal's names so the removals do not change the caller's set; any name left
    // over is an excess property.
    Set<String> otherProps = ContainerUtil.newHashSet(literalProperties);
    otherProps.removeAll(ownTypeAsRecord.getPropertyNames());
    otherProps.removeAll(objectTypeProperties);

    return otherProps.size() == 0;
  }

  private static boolean shouldCheckForExcessProperties(@NotNull final JSRecordType recordType) {
    // Records with indexers accept arbitrary keys, and records without properties impose no shape,
    // so both skip the check.
    return !recordType.hasIndexers() && recordType.hasProperties();
  }

  public static boolean strictNullChecks(@Nullable ProcessingContext context) {
    // False for a null context or when the NULL_CHECKS key is absent or not TRUE.
    return context != null && Boolean.TRUE.equals(context.get(JSTypeComparingContextService.NULL_CHECKS));
  }

  private static boolean excessPropertyChecksDisabled(@NotNull JSTypeBaseImpl type) {
    // Reads the TypeScript config of the type's source file. Without a valid file or config the
    // checks stay enabled.
    PsiFile scope = type.getSource().getScope();
    if (scope != null && scope.isValid()) {
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(scope);
      if (config != null) {
        return config.suppressExcessPropertyChecks();
      }
    }
    return false;
  }

  /**
   * Shared empty record with an empty source and no members.
   */
  public static final JSRecordType NO_RECORD_TYPE = new JSRecordTypeImpl(JSTypeSource.EMPTY, ContainerUtil.emptyList());

  public static boolean executeJoinInferredGenerics(@NotNull Processor<? super ProcessingContext> command,
                                                    @NotNull ProcessingContext processingContext,
                                                    @NotNull JSTypeSource source) {
    // Without a mapping in the context there is nothing to isolate, so the command runs directly.
    JSGenericMappings originalGenericArgumentsMapping = processingContext.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey);
    if (originalGenericArgumentsMapping == null) return command.process(processingContext);

    // A copy with an empty mapping collects only the inferences made by this command.
    JSGenericMappings newGenericArgumentsMap = originalGenericArgumentsMapping.copyWithMapping(MultiMap.createSmart());
    processingContext.put(JSGenericTypesEvaluator.ourGenericArgumentsMapKey, newGenericArgumentsMap);

    boolean result = command.process(processingContext);

    // Restores the caller's mapping before the merge, so the merged results go into the original
    // object.
    processingContext.put(JSGenericTypesEvaluator.ourGenericArgumentsMapKey, originalGenericArgumentsMapping);

    for (Map.Entry<JSTypeSubstitutor.JSTypeGenericId, Collection<JSType>> idAndTypeCollection : newGenericArgumentsMap.getMapping().entrySet()) {
      Collection<JSType> types = idAndTypeCollection.getValue();
      if (!types.isEmpty()) {
        // A single inferred type is stored as is. Several are joined into one optimized composite,
        // e.g. T inferred as string and number yields their union-like composite. Ids with no
        // inferences are skipped.
        JSType result2 = types.size() == 1 ? ContainerUtil.getFirstItem(types) : JSCompositeTypeImpl
          .optimizeTypeIfComposite(new JSCompositeTypeImpl(source, ContainerUtil.newArrayList(types)));

        originalGenericArgumentsMapping.getMapping().putValue(idAndTypeCollection.getKey(), result2);
      }
    }

    return result;
  }
}
