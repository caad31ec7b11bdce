/*
 * Models a TypeScript indexed access type written as Owner[Key] and resolves it to the type it
 * denotes. substitute() and substituteCompletely() go through a recursion guard keyed on the owner
 * and a local cache before reaching substituteInternal(). substitute() first checks a lazily
 * computed flag and returns the type unchanged while either part contains foreign generic
 * parameters. substituteInternal() turns the key into literal key strings with
 * getParameterStrings() and tries, in order, a tuple index, named properties, a computed-name
 * property, then a numeric or string index signature, falling back to any. Assignability tries the
 * substituted form first, then structural rules for generic owners and keys.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations.expandAndOptimizeTypeRecursive;
import static com.intellij.openapi.util.text.StringUtil.isDecimalDigit;
import static com.intellij.openapi.util.text.StringUtil.isEmpty;
import static com.intellij.util.containers.ContainerUtil.newArrayListWithCapacity;
import static com.intellij.util.containers.ContainerUtil.newLinkedHashSet;
import static com.intellij.util.containers.ContainerUtil.newSmartList;

public final class TypeScriptIndexedAccessJSTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure, JSEvaluableType,
                                                                                       JSTypeWithIncompleteSubstitution {
  @NotNull private final JSType myOwner;
  @NotNull private final JSType myParameterType;
  /**
   * Computed at most once, atomically; when true, substitute() returns this instance without
   * resolving anything.
   */
  private final AtomicNotNullLazyValue<Boolean> myHasForeignParameters = AtomicNotNullLazyValue.createValue(this::hasForeignGenericParameters);

  public TypeScriptIndexedAccessJSTypeImpl(@NotNull JSType owner, @NotNull JSType parameterType, @NotNull JSTypeSource source) {
    super(source);
    myOwner = owner;
    myParameterType = parameterType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull final TypeTextFormat format, @NotNull final JSTypeTextBuilder builder) {
    JSType type = getOwner();
    // When JSTypeUtils reports that the owner needs wrapping, the parentheses make the brackets
    // apply to the whole owner text.
    final boolean addParentheses = JSTypeUtils.isNeedWrapTypeForSerialization(type);
    if (addParentheses) builder.append("(");
    type.buildTypeText(format, builder);
    if (addParentheses) builder.append(")");
    builder.append("[");
    type = getParameterType();
    type.buildTypeText(format, builder);
    builder.append("]");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Hashes the class and the resolved hashes of both parts, matching
    // isEquivalentToWithSameClass, which compares the same two parts.
    return Objects.hash(getClass(), getOwner().resolvedHashCode(), getParameterType().resolvedHashCode());
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType owner = JSTypeUtils.transformTypeHierarchySafe(getOwner(), childTransform);
    JSType parameterType = JSTypeUtils.transformTypeHierarchySafe(getParameterType(), childTransform);
    // Returns the same instance when the transform left both children untouched, so callers that
    // compare by reference see no change.
    if (owner == getOwner() && parameterType == getParameterType()) {
      return this;
    }
    return new TypeScriptIndexedAccessJSTypeImpl(owner, parameterType, getSource());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // If substitution produced a different type, that type's assignability is tried first; a
    // failure there still falls through to the structural rules below.
    final JSType substitute = substitute();
    if (substitute != this && substitute.isDirectlyAssignableType(elementType, processingContext)) {
      return true;
    }

    JSType parameterType = getParameterType();

    // When both sides index with generic parameters, only the owners are compared and the two keys
    // are not checked against each other.
    if (elementType instanceof TypeScriptIndexedAccessJSTypeImpl &&
        parameterType instanceof JSGenericParameterImpl &&
        ((TypeScriptIndexedAccessJSTypeImpl)elementType).getParameterType() instanceof JSGenericParameterImpl) {

      JSType thisOwner = getOwner();
      JSType otherOwner = ((TypeScriptIndexedAccessJSTypeImpl)elementType).getOwner();

      return thisOwner.isDirectlyAssignableType(otherOwner, processingContext);
    }

    JSType owner = getOwner();
    // A generic owner with a constraint is retried as Constraint[Key]; for example, T extends Foo
    // turns T[K] into Foo[K].
    if (owner instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)owner).getConstraintType();
      if (constraintType != null && new TypeScriptIndexedAccessJSTypeImpl(constraintType, parameterType, getSource()).isDirectlyAssignableType(elementType, processingContext)) {
        return true;
      }
    }

    // A generic key whose expanded constraint is a union succeeds if any single member key does;
    // for example, K extends "a" | "b" tries Owner["a"] and then Owner["b"].
    if (parameterType instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)parameterType).getConstraintType();
      if (constraintType != null) {
        JSType subst = expandAndOptimizeTypeRecursive(constraintType);
        if (subst instanceof JSUnionType) {
          for (JSType type : ((JSUnionType)subst).getTypes()) {
            if (new TypeScriptIndexedAccessJSTypeImpl(owner, type, getSource())
              .isDirectlyAssignableType(elementType, processingContext)) {
              return true;
            }
          }
        }
      }
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptIndexedAccessJSTypeImpl(getOwner(), getParameterType(), source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // Two indexed access types are equivalent only when both their owners and their keys are
    // equivalent under the same context and resolve flag.
    TypeScriptIndexedAccessJSTypeImpl indexedAccessJSType = (TypeScriptIndexedAccessJSTypeImpl)type;
    return indexedAccessJSType.getOwner().isEquivalentTo(getOwner(), context, allowResolve) &&
           indexedAccessJSType.getParameterType().isEquivalentTo(getParameterType(), context, allowResolve);
  }

  @Override
  public @NotNull JSType substitute() {
    // Boolean.TRUE identity works here because autoboxing a true result yields the cached
    // Boolean.TRUE instance.
    if (myHasForeignParameters.getValue() == Boolean.TRUE) return this;
    return substituteWithPreventingRecursion();
  }

  private boolean hasForeignGenericParameters() {
    return JSTypeUtils.hasForeignGenericParameter(getOwner()) ||
           JSTypeUtils.hasForeignGenericParameter(getParameterType());
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    // Unlike substitute(), this skips the foreign-parameter check and always attempts resolution.
    return substituteWithPreventingRecursion();
  }

  public @NotNull JSType substituteWithPreventingRecursion() {
    // RecursionManager returns null when a computation with the same owner id is already on the
    // stack, for example a self-referencing owner; this instance is then returned unresolved.
    JSType type = RecursionManager.doPreventingRecursion(getOwner().getResolvedTypeId(), false, this::substituteImpl);
    return type == null ? this : type;
  }

  private JSType substituteImpl() {
    // The result is stored in this type's local cache, so repeated substitution reuses one
    // computation.
    return getLocalCachedType(this::substituteInternal, COMPLETENESS_TRUE);
  }

  public @NotNull JSType substituteInternal() {
    final JSType owner = getOwner();
    final JSType ownerType = expandAndOptimizeTypeRecursive(owner);
    final JSType parameterType = getParameterType();
    Collection<String> parameterStrings = getParameterStrings(parameterType);
    // A tuple owner with exactly one key whose text starts with a digit is indexed by position;
    // for example, [string, number]["1"] gives number.
    if (ownerType instanceof JSTupleType && parameterStrings.size() == 1) {
      String s = parameterStrings.iterator().next();
      if (!isEmpty(s) && isDecimalDigit(s.charAt(0))) {
        try {
          int i = Integer.parseInt(s);
          if (((JSTupleType)ownerType).hasTypeByIndex(i)) {
            JSType type = ((JSTupleType)ownerType).getTypeByIndex(i);
            if (type != null) {
              return type;
            }
          }
        }
        catch (NumberFormatException ignore) {
        }
      }
    }
    // Duplicates are dropped, so the order of types in a composite result follows the hash set's
    // iteration, not the key order.
    final Set<String> strings = new HashSet<>(parameterStrings);
    JSRecordType recordType = ownerType.asRecordType();
    List<JSType> result = newSmartList();
    if (!strings.isEmpty()) {
      for (final String name : strings) {
        final JSRecordType.PropertySignature propertySignature = recordType.findPropertySignature(name);
        // Keys that name no property, or whose property has no type, are skipped; if all are
        // skipped, the later strategies run.
        if (propertySignature == null) continue;
        final JSType type = propertySignature.getJSType();
        if (type == null) continue;

        boolean addedModifiedType = false;
        if (ownerType instanceof JSTypeImpl) {
          JSResolvedTypeInfo info = ((JSTypeImpl) ownerType).resolveType();

          // For an enum owner, a member key becomes a named type built from the property type's
          // text plus "." plus the key, with widening allowed.
          if (info.isEnum() && propertySignature instanceof TypeScriptEnumField) {
            JSType namedType = JSNamedTypeFactory.createType(type.getTypeText() + "." + name, type.getSource(), JSTypeContext.INSTANCE, false);
            result.add(((JSTypeImpl)namedType).copyWithAllowWidening(true));
            addedModifiedType = true;
          }
        }

        if (!addedModifiedType) {
          result.add(type);
        }
      }
      if (result.size() != 0) {
        // One match is returned as is; several matches, as for a union key, are combined into a
        // composite type.
        return result.size() == 1 ? result.get(0) : new JSCompositeTypeImpl(getSource(), result);
      }
    }

    // Reached when no key strings were found or none matched a property.
    JSType type = TypeScriptLiteralKeyUtil.getTypeFromComputedNameProperty(ownerType, parameterType);
    if (type != null) {
      return type;
    }
    ProcessingContext processingContext = JSTypeComparingContextService.getProcessingContextWithCache(getSourceElement());
    JSRecordType.IndexSignatureKind expectedIndexer = JSRecordType.IndexSignatureKind.UNKNOWN;
    // A key assignable to number, or a for-in string type, selects the numeric index signature.
    if (isAssignableToCommonType(parameterType, "number", processingContext) ||
        parameterType instanceof JSForInStringType) {
      expectedIndexer = JSRecordType.IndexSignatureKind.NUMERIC;
    }
    else if (isAssignableToCommonType(parameterType, "string", processingContext) ||
             parameterType instanceof JSCompositeTypeImpl &&
             ((JSCompositeTypeImpl)parameterType).getTypes().stream().allMatch(t -> {
               return isAssignableToCommonType(t, "string", processingContext) ||
                      isAssignableToCommonType(t, "number", processingContext);
             })) {
      expectedIndexer = JSRecordType.IndexSignatureKind.STRING;
    }

    if (expectedIndexer != JSRecordType.IndexSignatureKind.UNKNOWN) {
      final JSRecordType.IndexSignature indexer = recordType.findIndexer(expectedIndexer);
      // Without a matching index signature, the result is any.
      if (indexer != null) {
        return indexer.getMemberType();
      }
    }

    return JSAnyType.get(getSource());
  }

  private boolean isAssignableToCommonType(@NotNull JSType parameterType, @NotNull String typeName, @NotNull ProcessingContext context) {
    // Gives false when no special named type can be built for the given name.
    JSType commonType = JSSpecialNamedTypeImpl.getSpecialType(typeName, getSource(), JSTypeContext.INSTANCE, false);
    return commonType != null &&
           commonType.isDirectlyAssignableType(parameterType, context);
  }

  /**
   * A string constant is preferred; a numeric constant is rendered with getAsString(); a field
   * with neither yields null.
   */
  private static @Nullable String getEnumConstFieldValue(TypeScriptEnumField field) {
    EnumConstantValue value = field.getConstantValue();
    String stringValue = value.getStringValue();
    if (stringValue != null) return stringValue;
    Double numericValue = value.getNumericValue();
    if (numericValue != null) return value.getAsString();
    return null;
  }

  /**
   * Returns string representation of parameter type
   *
   * @param parameterType type of expression in [type]
   */
  public static Collection<String> getParameterStrings(@NotNull JSType parameterType) {
    return getParameterStrings(parameterType, true);
  }

  /**
   * Recursive calls for union and intersection members pass false, because the enclosing type was
   * already expanded.
   */
  public static @NotNull Collection<String> getParameterStrings(@NotNull JSType parameterType, boolean expandTypeDefs) {
    JSType resolvedType = expandTypeDefs ? expandAndOptimizeTypeRecursive(parameterType) : parameterType;
    if (resolvedType instanceof JSStringLiteralTypeImpl) {
      // The literal key text, in a list that is empty when the text is null.
      return ContainerUtil.createMaybeSingletonList(((JSStringLiteralTypeImpl)resolvedType).getLiteral());
    }
    else if (resolvedType instanceof JSNumberLiteralTypeImpl) {
      return ContainerUtil.createMaybeSingletonList(((JSNumberLiteralTypeImpl)resolvedType).getValueAsString());
    }
    else if (resolvedType instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)resolvedType).resolveType();

      if (info.isEnumLiteral()) {
        TypeScriptEnumField typeScriptEnumField = info.getDeclarationOfType(TypeScriptEnumField.class);
        if (typeScriptEnumField != null) {
          String s = getEnumConstFieldValue(typeScriptEnumField);
          if (s != null) {
            return ContainerUtil.createMaybeSingletonList(s);
          }
        }
      }

      // An enum whose members all have literal values yields every member's value; if one member
      // has no constant value, the result is an empty list, not a partial one.
      if (info.isEnumWithLiteralValues()) {
        TypeScriptEnum ts = info.getDeclarationOfType(TypeScriptEnum.class);
        if (ts != null) {
          JSField[] fields = ts.getFields();
          List<String> fieldValues = newArrayListWithCapacity(fields.length);
          for (JSField field : fields) {
            // Each field is cast to TypeScriptEnumField, so every field of this enum is expected
            // to be one.
            String s = getEnumConstFieldValue((TypeScriptEnumField)field);
            if (s != null) {
              fieldValues.add(s);
            }
            else {
              return Collections.emptyList();
            }
          }
          return fieldValues;
        }
      }

      // Other resolvable types, such as plain named types, contribute no key strings.
      return Collections.emptySet();
    }
    else if(resolvedType instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl) resolvedType).getConstraintType();
      if(constraintType != null) {
        // A generic key uses its constraint's keys; for example, K extends "x" gives ["x"], and an
        // unconstrained K gives none.
        return getParameterStrings(constraintType);
      }

      return Collections.emptySet();
    }
    else if (resolvedType instanceof JSUnionType) {
      // A union keeps each member's keys once, in first-seen order; for example, "a" | "b" | "a"
      // gives [a, b].
      final Set<String> result = newLinkedHashSet();
      for (final JSType t : ((JSUnionType)resolvedType).getTypes()) {
        result.addAll(getParameterStrings(t, false));
      }
      return result;
    }
    else if (resolvedType instanceof JSIntersectionType) {
      final Set<String> result = new HashSet<>();
      for (final JSType t : ((JSIntersectionType)resolvedType).getTypes()) {
        if (result.isEmpty()) {
          // An intersection starts from the first member's keys and then keeps only keys shared
          // with later members; for example, ("a" | "b") & ("b" | "c") gives {b}.
          result.addAll(getParameterStrings(t, false));
        }
        else {
          result.retainAll(getParameterStrings(t, false));
        }
      }
      return result;
    }
    else {
      // Types with incomplete substitution are substituted completely, and the original parameter
      // type is tried again only if substitution changed it.
      JSType substitutedType = parameterType instanceof JSTypeWithIncompleteSubstitution ? JSTypeWithIncompleteSubstitution.substituteCompletely(parameterType) : parameterType;
      if (substitutedType != parameterType) {
        return getParameterStrings(substitutedType);
      }
    }

    return Collections.emptyList();
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // The owner is visited before the key type, matching the order in which the type text prints
    // them.
    getOwner().accept(visitor);
    getParameterType().accept(visitor);
  }

  public @NotNull JSType getOwner() {
    return myOwner;
  }

  public @NotNull JSType getParameterType() {
    return myParameterType;
  }
}
