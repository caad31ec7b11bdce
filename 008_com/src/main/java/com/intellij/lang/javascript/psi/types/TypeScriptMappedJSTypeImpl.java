/*
 * Models a TypeScript mapped type such as {readonly [K in P]?: R} and expands it into concrete
 * types. substitute() and substituteCompletely() run substituteInternal under a recursion guard
 * and getLocalCachedType. substituteInternal first tries distributeType, which rewrites a keyof
 * operand that is a union, array or tuple. Otherwise it collects the literal key strings of the
 * parameter type and builds a record with one property per key. Each property's type comes either
 * from the owner of an indexed access on the parameter or from the result type with the parameter
 * replaced. Its optionality and member source merge the modifiers, the original keyed type and
 * literal elements found in aliases, enums and key types.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptLiteralBasedPropertyElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedJSTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure,
                                                                                JSTypeWithIncompleteSubstitution,
                                                                                JSDistributedType,
                                                                                JSEvaluableType,
                                                                                JSTypeWithGenericParameters {
  /** @noinspection unchecked*/
  private static final Key<Map<JSResolvedTypeId, Set<JSResolvedTypeId>>> CONVERT_TO_INDEX_ACCESS_KEY = Key.create("convert.as.index.key");

  /**
   * Readonly modifier pair; when both flags are set, buildTypeTextImpl prints only "-readonly".
   */
  private final boolean myReadonly;
  private final boolean myMinusReadonly;
  /**
   * Optional modifier pair; unlike readonly, when both flags are set the text shows "?" and
   * calcOptionality treats the property as optional.
   */
  private final boolean myOptional;
  private final boolean myMinusOptional;
  @NotNull
  private final JSTypeSubstitutor.JSTypeGenericId myParameterId;
  @NotNull
  private final JSType myParameterType;
  @NotNull
  private final JSType myResultType;
  /**
   * Computed once, on first use. True when the parameter type refers to a generic parameter other
   * than this type's own id. In that case substitute() returns this unexpanded, while
   * substituteCompletely() still expands.
   */
  private final AtomicNotNullLazyValue<Boolean> myHasForeignParameters = AtomicNotNullLazyValue.createValue(() -> {
    return JSTypeUtils.hasForeignGenericParameter(getParameterType(), ContainerUtil.newHashSet(getParameterId()));
  });

  /**
   * Argument order is readonly, optional, minus-readonly, minus-optional, which differs from the
   * field order; every copy in this class passes them in this order.
   */
  public TypeScriptMappedJSTypeImpl(@NotNull JSTypeSource source,
                                    boolean isReadonly,
                                    boolean isOptional,
                                    boolean isMinusReadonly,
                                    boolean isMinusOptional,
                                    @NotNull JSTypeSubstitutor.JSTypeGenericId parameterId,
                                    @NotNull JSType parameterType,
                                    @NotNull JSType resultType) {
    super(source);
    myReadonly = isReadonly;
    myMinusReadonly = isMinusReadonly;
    myOptional = isOptional;
    myMinusOptional = isMinusOptional;
    myParameterId = parameterId;
    myParameterType = parameterType;
    myResultType = resultType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Example: readonly and optional set, parameter K over keyof T and result T[K] gives
    // "{readonly [K in keyof T]?" followed by the type separator and "T[K]}".
    builder.append("{");
    boolean readonly = isReadonly();
    boolean minusReadonly = isMinusReadonly();
    if (readonly || minusReadonly) {
      builder.append(minusReadonly ? "-readonly " : "readonly ");
    }
    builder.append("[");
    String name = getParameterName();
    builder.append(name);
    builder.append(" in ");
    getParameterType().buildTypeText(format, builder);
    builder.append("]");
    boolean optional = isOptional();
    boolean minusOptional = isMinusOptional();
    if (optional || minusOptional) {
      builder.append(optional ? "?" : "-?");
    }
    builder.append(getTypeSeparator());
    getResultType().buildTypeText(format, builder);
    builder.append("}");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Only the class, parameter type and result type are hashed, so types that differ only in
    // modifiers share a hash; isEquivalentToWithSameClass compares the modifiers.
    return Objects.hash(getClass(), getParameterType().resolvedHashCode(), getResultType().resolvedHashCode());
  }

  @Override
  @NotNull
  protected TypeScriptMappedJSTypeImpl copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    // If the transform returns identical children, this same instance is returned. Modifiers and
    // the parameter id are always kept.
    JSType newParameterType = JSTypeUtils.transformTypeHierarchySafe(getParameterType(), childTransform);
    JSType newResultType = JSTypeUtils.transformTypeHierarchySafe(getResultType(), childTransform);
    if (newParameterType != getParameterType() ||
        newResultType != getResultType()) {
      return new TypeScriptMappedJSTypeImpl(getSource(), isReadonly(), isOptional(), isMinusReadonly(),
                                            isMinusOptional(), myParameterId, newParameterType, newResultType);
    }
    return this;
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptMappedJSTypeImpl(source, myReadonly, myOptional, myMinusReadonly, myMinusOptional, myParameterId,
                                          myParameterType, myResultType);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                 @NotNull ProcessingContext processingContext) {
    // A mapped type that expands to another type is judged by that expansion. Only an unexpandable
    // one with a type-operator-like parameter, such as keyof, tries the indexed-access check
    // before the base implementation.
    JSType substitute = substitute();
    if (substitute != this) {
      return substitute.isDirectlyAssignableType(elementType, processingContext);
    }
    JSType paramType = getParameterType();
    if (JSTypeCastUtil.isTypeOperatorLikeType(paramType)) {
      if (isDirectAssignableForMappedTypeWithTypeOperator(elementType, this, processingContext, false)) {
        return true;
      }
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public Set<JSTypeSubstitutor.JSTypeGenericId> getGenericIds() {
    // Exactly one id, the mapped parameter; the parameter type and result type are not scanned.
    return Collections.singleton(myParameterId);
  }

  public static boolean isDirectAssignableForMappedTypeWithTypeOperator(@NotNull JSType operand,
                                                                        @NotNull TypeScriptMappedJSTypeImpl mappedType,
                                                                        @NotNull ProcessingContext processingContext,
                                                                        boolean isDirectComparing) {
    // The parameter name becomes a named type, which serves as the index for building operand[K].
    // Its resolved id, paired with the operand's base id, forms the recursion key.
    String parameterName = mappedType.getParameterName();
    JSType paramType = mappedType.getParameterType();
    JSType nameAsType = JSNamedTypeFactory.createType(parameterName, mappedType.getSource(), JSTypeContext.INSTANCE);
    // Nested indexed accesses are reduced to their base owner, so A[B][C] and A[B] use the same id
    // A.
    JSType typeForGuard = getSubstitutionTypeInIndexAccess(operand);
    return JSRecursiveTypeUtil.computeWithRecursiveTypes(typeForGuard.getResolvedTypeId(), nameAsType.getResolvedTypeId(),
                                                         CONVERT_TO_INDEX_ACCESS_KEY, nameAsType,
                                                         processingContext, (type, ctx) -> {
      // Checks operand[K] against the result type. The direction is chosen by isDirectComparing.
      TypeScriptIndexedAccessJSTypeImpl indexedType = new TypeScriptIndexedAccessJSTypeImpl(operand, type, mappedType.getSource());
      JSType result = mappedType.getResultType();
      if (!isAssignableDirectOrInverseType(indexedType, result, ctx, isDirectComparing)) {
        return false;
      }
      // While generic inference is running and the parameter is a plain generic parameter, keyof
      // operand is also related to the parameter type; that call's boolean is not used, and only
      // the first check decides the answer.
      if (JSGenericTypesEvaluator.isGenericProcessingInProgress(ctx) && paramType instanceof JSGenericParameterImpl) {
         TypeScriptTypeOperatorJSTypeImpl typeOperator = new TypeScriptTypeOperatorJSTypeImpl(operand, operand.getSource());
         isAssignableDirectOrInverseType(typeOperator, paramType, ctx, isDirectComparing);
      }
      return true;
    });
  }

  /** if direct true then 'thisType is directly assignable to rType', otherwise equivalent to 'rType is inverse type of thisType' **/
  private static boolean isAssignableDirectOrInverseType(@NotNull JSType thisType, @NotNull JSType rType,
                                                         @NotNull ProcessingContext context, boolean direct) {
    // With direct false the receiver is swapped, so rType.isDirectlyAssignableType(thisType) is
    // asked instead.
    return direct ? thisType.isDirectlyAssignableType(rType, context) : rType.isDirectlyAssignableType(thisType, context);
  }

  @NotNull
  public static JSType getSubstitutionTypeInIndexAccess(@NotNull JSType elementType) {
    // Walks owners until a non-indexed-access type appears; for A[B][C] the steps are A[B][C],
    // A[B], A.
    for (JSType type = elementType;;) {
      if (type instanceof TypeScriptIndexedAccessJSTypeImpl) {
        type = ((TypeScriptIndexedAccessJSTypeImpl)type).getOwner();
      }
      else {
        return type;
      }
    }
  }

  @Override
  @NotNull
  public JSType substitute() {
    // Foreign generic parameters cannot be resolved yet, so expansion is postponed and the
    // unexpanded type is returned.
    if (myHasForeignParameters.getValue() == Boolean.TRUE) {
      return this;
    }
    return substituteWithPreventingRecursion();
  }

  @Override
  @NotNull
  public JSType substituteCompletely() {
    // Skips the foreign-parameter check in substitute() and always attempts expansion.
    return substituteWithPreventingRecursion();
  }

  @NotNull
  public JSType substituteWithPreventingRecursion() {
    // This mapped type's resolved id is the recursion guard key. A mapped type whose result refers back to
    // itself hits the guard, the call returns null, and the unexpanded mapped type is returned
    // instead of overflowing the stack.
    JSType type = RecursionManager.doPreventingRecursion(getResolvedTypeId(), false, () -> {
      return substituteImpl();
    });
    return type == null ? this : type;
  }

  public boolean hasForeignGenericParameters() {
    return myHasForeignParameters.getValue() == Boolean.TRUE;
  }

  /**
   * Wraps substituteInternal in getLocalCachedType with COMPLETENESS_TRUE.
   */
  private JSType substituteImpl() {
    /** @noinspection Convert2MethodRef*/
    return getLocalCachedType(() -> substituteInternal(), COMPLETENESS_TRUE);
  }

  @NotNull
  private JSType substituteInternal() {
    // Distribution over a keyof of a union, array or tuple has priority over building a record.
    JSType distributeType = distributeType();
    if (distributeType != this) {
      return distributeType;
    }
    JSType parameterType = getParameterType();
    JSType originalResultType = getResultType();
    JSType type = JSTypeUtils.getValuableType(parameterType);
    // No literal keys: a string or number key yields a single index signature, so {[K in string]:
    // R} becomes {[key: string]: R}; any other key type yields any in this source's language and
    // strictness.
    Collection<String> strings = TypeScriptIndexedAccessJSTypeImpl.getParameterStrings(type);
    if (strings.isEmpty()) {
      if (!(type instanceof JSStringType) && !(type instanceof JSNumberType)) {
        return JSAnyType.getWithLanguage(getSource().getLanguage(), getSource().isStrict());
      }
      return new JSRecordTypeImpl(getSource(), ContainerUtil.list(
        new JSRecordTypeImpl.IndexSignatureImpl(type, originalResultType, getSourceElement(), false)));
    }
    JSType resultType = JSTypeUtils.getValuableType(originalResultType);
    boolean hasOptionalKeyword = isOptional();
    boolean hasMinusOptionalKeyword = isMinusOptional();
    List<JSRecordType.TypeMember> result = ContainerUtil.newSmartList();
    // Referenced type of a keyof, or of each keyof in a union or alias; its property signatures
    // give optionality and member sources.
    JSRecordType originalType = getOriginalType(parameterType);
    // Literal keys mapped to the PSI elements that declare them, such as enum fields and string
    // literal types.
    MultiMap<String, PsiElement> sources = buildLiteralSourceElementsMap(parameterType);
    // Result of the form X[K] with K being this parameter, as in {[K in keyof T]: T[K]}: each
    // property keeps the member type found in X rather than substituting R.
    if (resultType instanceof TypeScriptIndexedAccessJSTypeImpl &&
        isParameter(myParameterId, ((TypeScriptIndexedAccessJSTypeImpl)resultType).getParameterType())) {
      // indexed access
      TypeScriptIndexedAccessJSTypeImpl accessJSType = (TypeScriptIndexedAccessJSTypeImpl)resultType;
      JSType owner = accessJSType.getOwner();
      // For an any owner every key gets plain any. Optionality then comes only from the ?
      // modifier, and -? is not applied.
      if (JSTypeUtils.isAnyType(owner)) {
        JSAnyType pureAny = JSAnyType.get(owner.getSource());
        for (String string : strings) {
          result.add(new JSRecordTypeImpl.PropertySignatureImpl(string, pureAny, hasOptionalKeyword, type.getSourceElement()));
        }
      }
      else {
        JSRecordType ownerRecordType = owner.asRecordType();
        // Owner members whose names are not keys are skipped, and keys missing from the owner
        // produce no property. For example, T = {a: number, b?: string} gives {a: number, b?:
        // string}.
        Set<String> propertyNames = new HashSet<>(strings);
        for (JSRecordType.TypeMember member : ownerRecordType.getTypeMembers()) {
          if (member instanceof JSRecordType.PropertySignature) {
            JSRecordType.PropertySignature propertySignature = (JSRecordType.PropertySignature)member;
            String memberName = propertySignature.getMemberName();
            if (propertyNames.contains(memberName)) {
              // The original keyed type is preferred for optionality. When it lacks the name, a
              // single merged source element that is itself a type member is used.
              JSRecordType.TypeMember originalSignature = originalType != null ? originalType.findPropertySignature(memberName) : null;
              JSRecordType.MemberSource source = computeCommonMemberSource(sources, originalType, propertySignature, memberName);
              if (originalSignature == null) {
                PsiElement element = source.getSingleElement();
                originalSignature = element instanceof JSRecordType.TypeMember ? (JSRecordType.TypeMember)element : null;
              }
              boolean propIsOptional = calcOptionality(originalSignature, hasOptionalKeyword, hasMinusOptionalKeyword);
              result.add(new JSRecordTypeImpl.PropertySignatureImpl(memberName, propertySignature.getJSType(), propIsOptional, source));
            }
          }
        }
      }
    }
    else {
      //mapped type
      JSRecordType keyBase = parameterType instanceof JSKeyofType ? ((JSKeyofType)parameterType).getReferencedType().asRecordType() : null;
      for (String string : strings) {
        // Example: {[K in 'a' | 'b']: Box<K>} yields a: Box<'a'> and b: Box<'b'>.
        JSType toReplace =
          keyBase != null ? new JSTypeKeyTypeImpl(string, keyBase, originalResultType.getSource()) :
          new JSStringLiteralTypeImpl(string, false, originalResultType.getSource());

        JSType propertyType = originalResultType.transformTypeHierarchy(new JSCacheableTypeTransformerResolvedIdBase() {
          @Override
          @NotNull
          public JSType fun(JSType el) {
            // Only parameters carrying this mapped type's id are replaced, so a nested mapped
            // type's own parameter stays intact.
            return isParameter(myParameterId, el) ? toReplace : el;
          }
        });
        JSRecordType.MemberSource source = computeCommonMemberSource(sources, originalType, null, string);
        PsiElement sourceSingleElement = source.getSingleElement();
        JSRecordType.TypeMember originalSourceProperty = sourceSingleElement instanceof JSRecordType.TypeMember ? (JSRecordType.TypeMember) sourceSingleElement : null;
        boolean propIsOptional = calcOptionality(originalSourceProperty, hasOptionalKeyword, hasMinusOptionalKeyword);
        result.add(new JSRecordTypeImpl.PropertySignatureImpl(string, propertyType, propIsOptional, source));
      }
    }
    // The record takes the original keyed type's source when there is one, and otherwise this
    // type's source.
    return new JSRecordTypeImpl(originalType != null ? originalType.getSource() : getSource(), result);
  }

  /**
   * Result is ? OR (NOT -? AND candidate optional). With ? it is always true. With -? alone it is
   * false. With neither, it follows the candidate, which only counts when it is a property
   * signature.
   */
  private static boolean calcOptionality(@Nullable JSRecordType.TypeMember candidate, boolean hasOptionalKeyword, boolean hasMinusOptionalKeyword) {
    boolean propIsOptional = hasOptionalKeyword;
    if (candidate instanceof JSRecordType.PropertySignature) {
      propIsOptional |= !hasMinusOptionalKeyword && ((JSRecordType.PropertySignature)candidate).isOptional();
    }
    return propIsOptional;
  }

  /**
   * keyof T gives [T], and a union or intersection gives the concatenated results of its parts. A
   * resolvable alias is followed only at the top level (expandTypeof true). For example, keyof A |
   * keyof B gives [A, B].
   */
  @NotNull
  private static List<JSType> collectReferencedTypes(@Nullable JSType type, boolean expandTypeof) {
    if (type instanceof JSKeyofType) {
      return ContainerUtil.createMaybeSingletonList(((JSKeyofType)type).getReferencedType());
    }
    else if (type instanceof JSUnionOrIntersectionType) {
      List<JSType> types = ContainerUtil.newArrayList();
      for (JSType part : ((JSUnionOrIntersectionType)type).getTypes()) {
        types.addAll(collectReferencedTypes(part, false));
      }
      return types;
    }
    else if (expandTypeof && type instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      JSType alias = info.getAliasedType();
      if (alias != null) {
        return collectReferencedTypes(alias, false);
      }
    }
    return ContainerUtil.emptyList();
  }

  @Nullable
  private static JSRecordType getOriginalType(@Nullable JSType type) {
    // No referenced type gives null, and one gives its record. Several are combined into one
    // composite record, and type cannot be null there because the list is non-empty.
    List<JSType> types = collectReferencedTypes(type, true);
    if (types.size() == 0) {
      return null;
    }
    else if (types.size() == 1) {
      return types.get(0).asRecordType();
    }
    else {
      assert type != null;
      return new JSCompositeTypeImpl(type.getSource(), types).asRecordType();
    }
  }

  /**
   * Merges three sources under the mapped member kind: the owner property's source, the original
   * type's property source and the extra literal elements. The HashSet removes duplicates and does
   * not keep their order.
   */
  @NotNull
  private JSRecordType.MemberSource computeCommonMemberSource(@NotNull MultiMap<String, PsiElement> extraSourceElements,
                                                              @Nullable JSRecordType originalType,
                                                              @Nullable JSRecordType.PropertySignature propertySignature,
                                                              @NotNull String memberName) {
    JSRecordType.MemberSource source = propertySignature == null
                                       ? JSRecordMemberSourceFactory.createEmptySource()
                                       : propertySignature.getMemberSource().copyWithKind(getMemberSourceKind());
    if (originalType != null) {
      JSRecordType.PropertySignature originalSignature = originalType.findPropertySignature(memberName);
      if (originalSignature != null) {
        JSRecordType.MemberSource originalSignatureSource = originalSignature.getMemberSource();
        if (!originalSignatureSource.isEmpty()) {
          if (source.isEmpty()) {
            source = originalSignatureSource.copyWithKind(getMemberSourceKind());
          }
          else {
            source = JSRecordMemberSourceFactory.createSource(ContainerUtil.concat(source.getAllSourceElements(),
                                                                                   originalSignatureSource.getAllSourceElements()),
                                                              getMemberSourceKind());
          }
        }
      }
    }
    Set<PsiElement> sourceElements = ContainerUtil.newHashSet();
    if (!source.isEmpty()) {
      sourceElements.addAll(source.getAllSourceElements());
    }
    sourceElements.addAll(extraSourceElements.get(memberName));
    return JSRecordMemberSourceFactory.createSource(ContainerUtil.newArrayList(sourceElements), getMemberSourceKind());
  }

  @NotNull
  private JSRecordType.MemberSourceKind getMemberSourceKind() {
    // Derived from all four modifier flags, so every merged source records how this mapped type
    // altered the member.
    return JSRecordType.MemberSourceKind.getMappedKind(isOptional(), isMinusOptional(), isReadonly(), isMinusReadonly());
  }

  @NotNull
  private static MultiMap<String, PsiElement> buildLiteralSourceElementsMap(@Nullable JSType type) {
    // The map holds several elements per key string; MultiMap.createSet stores each element at
    // most once per key.
    if (type == null) {
      return MultiMap.empty();
    }
    MultiMap<String, PsiElement> set = MultiMap.createSet();
    fillExtraLiteralSourceElements(type, set, 0);
    return set;
  }

  /**
   * Bounds recursion through nested union parts; depths 0 through 10 are processed and deeper
   * calls return at once.
   */
  private static final int MAX_SOURCE_DEPTH = 10;

  private static void fillExtraLiteralSourceElements(@Nullable JSType type, @NotNull MultiMap<String, PsiElement> sourceElements, int depth) {
    if (depth > MAX_SOURCE_DEPTH) return;
    // A type alias contributes only its aliased type's literals and stops there. An enum with
    // literal values adds each field with a string initializer, and a single enum literal adds its
    // own field.
    if (type instanceof JSTypeImpl) {
      JSResolvedTypeInfo typeInfo = ((JSTypeImpl)type).resolveType();
      if (typeInfo.getDeclarationOfType(TypeScriptTypeAlias.class) != null) {
        addSourceElementsFromAliasedType(sourceElements, typeInfo.getAliasedType());
        return;
      }
      if (typeInfo.isEnumWithLiteralValues()) {
        TypeScriptEnum element = typeInfo.getDeclarationOfType(TypeScriptEnum.class);
        if (element != null) {
          for (JSField field : element.getFields()) {
            putIfStringLiteral(sourceElements, field);
          }
        }
      }
      else if (typeInfo.isEnumLiteral()) {
        TypeScriptEnumField field = typeInfo.getDeclarationOfType(TypeScriptEnumField.class);
        if (field != null) {
          putIfStringLiteral(sourceElements, field);
        }
      }
    }
    // After expansion, union or intersection parts are flattened and visited one level deeper. Key
    // types add their own key elements, and tagged literal keys add an element only when they come
    // from a string literal type.
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type instanceof JSUnionOrIntersectionType) {
      for (JSType part : JSCompositeTypeBaseImpl.flattenTypes(((JSUnionOrIntersectionType)type).getTypes().stream(), ((JSUnionOrIntersectionType)type).getClass())) {
        fillExtraLiteralSourceElements(part, sourceElements, depth + 1);
      }
    }
    if (type instanceof JSTypeKeyTypeImpl) {
      String literal = ((JSTypeKeyTypeImpl)type).getLiteral();
      sourceElements.putValues(literal, ((JSTypeKeyTypeImpl)type).getKeySourceElements());
    }
    if (type instanceof JSTaggedLiteralKeyTypeImpl) {
      PsiElement owner = type.getSource().getSourceElement();
      if (owner instanceof TypeScriptStringLiteralType) {
        String literal = ((JSTaggedLiteralKeyTypeImpl)type).getLiteral();
        sourceElements.putValue(literal, new TypeScriptLiteralBasedPropertyElementImpl(literal, owner));
      }
    }
  }

  /**
   * Null, empty and non-literal initializers are skipped, so only fields with a non-empty string
   * value become property elements.
   */
  private static void putIfStringLiteral(@NotNull MultiMap<String, PsiElement> sourceElements, @NotNull JSField field) {
    JSExpression initializer = field.getInitializerOrStub();
    if (initializer instanceof JSLiteralExpression) {
      String value = ((JSLiteralExpression)initializer).getStringValue();
      if (!StringUtil.isEmpty(value)) {
        sourceElements.putValue(value, new TypeScriptLiteralBasedPropertyElementImpl(value, field));
      }
    }
  }

  /**
   * The callback always returns true, so every expanded part is visited. A literal from a literal
   * type is wrapped as a property element, and a field or property owner is stored as is only for
   * key types.
   */
  private static void addSourceElementsFromAliasedType(MultiMap<String, PsiElement> sourceElements, JSType typedef) {
    JSTypeUtils.processExpandedType((t) -> {
      if (t instanceof JSStringLiteralTypeImpl) {
        PsiElement owner = t.getSource().getSourceElement();
        String literal = ((JSStringLiteralTypeImpl)t).getLiteral();
        if (owner instanceof TypeScriptLiteralType) {
          sourceElements.putValue(literal, new TypeScriptLiteralBasedPropertyElementImpl(literal, owner));
        }
        else if ((owner instanceof JSField || owner instanceof JSProperty) && t instanceof JSTypeKeyTypeImpl) {
          sourceElements.putValue(literal, owner);
        }
      }
      return true;
    }, typedef, false, true, true);
  }

  /**
   * Matches only a mapped-type generic parameter with the same generic id; other generic
   * parameters never match.
   */
  private static boolean isParameter(@NotNull final JSTypeSubstitutor.JSTypeGenericId id, @NotNull final JSType el) {
    return (el instanceof TypeScriptMappedTypeGenericParameterImpl) &&
           (id.equals(((TypeScriptMappedTypeGenericParameterImpl)el).getGenericId()));
  }

  public boolean isReadonly() {
    return myReadonly;
  }

  public boolean isMinusReadonly() {
    return myMinusReadonly;
  }

  public boolean isMinusOptional() {
    return myMinusOptional;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    TypeScriptMappedJSTypeImpl mappedType = (TypeScriptMappedJSTypeImpl)type;
    // All four modifiers and both child types must match. The parameter id is not compared
    // directly, only through the child types.
    return isReadonly() == mappedType.isReadonly() &&
           isMinusReadonly() == mappedType.isMinusReadonly() &&
           isOptional() == mappedType.isOptional() &&
           isMinusOptional() == mappedType.isMinusOptional() &&
           getParameterType().isEquivalentTo(mappedType.getParameterType(), context, allowResolve) &&
           getResultType().isEquivalentTo(mappedType.getResultType(), context, allowResolve);
  }

  @NotNull
  public JSType getParameterType() {
    return myParameterType;
  }

  @NotNull
  public JSType getResultType() {
    return myResultType;
  }

  public boolean isOptional() {
    return myOptional;
  }

  @NotNull
  public String getParameterName() {
    return myParameterId.getName();
  }

  @NotNull
  public JSTypeSubstitutor.JSTypeGenericId getParameterId() {
    return myParameterId;
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // Visits the result type before the parameter type.
    myResultType.accept(visitor);
    myParameterType.accept(visitor);
  }

  @Override
  @NotNull
  public JSType distributeType() {
    JSType parameterType = getParameterType();
    // Only a keyof parameter can distribute; every other parameter leaves the type unchanged, and
    // substituteInternal then builds a record.
    if (parameterType instanceof JSKeyofType) {
      return distributeByKey(((JSKeyofType)parameterType).getReferencedType());
    }
    return this;
  }

  @NotNull
  private JSType distributeByKey(JSType keyType) {
    // keyof of a non-literal primitive returns that primitive unchanged.
    if (keyType instanceof JSPrimitiveType && !(keyType instanceof JSPrimitiveLiteralType)) {
      return keyType;
    }
    if (keyType instanceof JSUnionType) {
      // one mapped type per member of the union referenced by 'keyof'
      List<JSType> types = ((JSUnionType)keyType).getTypes();
      List<JSType> newTypes = ContainerUtil.newArrayListWithCapacity(types.size());
      JSType resultType = getResultType();
      for (JSType type : types) {
        newTypes.add(new TypeScriptMappedJSTypeImpl(getSource(), isReadonly(), isOptional(), isMinusReadonly(), isMinusOptional(),
                                                    myParameterId, new TypeScriptTypeOperatorJSTypeImpl(type, getSource()),
                                                    transformForIndexer(keyType, myParameterId, type, resultType, true)));
      }
      return new JSCompositeTypeImpl(getSource(), newTypes);
    }
    // For an array key, occurrences of keyType[K] in the result become the element type. readonly
    // turns Array into ReadonlyArray, and -readonly turns ReadonlyArray into the primitive array
    // type. For example, readonly over number[] with result number[][K] gives
    // ReadonlyArray<number>.
    JSGenericTypeImpl genericArrayType = getGenericArrayType(keyType);
    if (genericArrayType != null) {
      JSType arrayBase = genericArrayType.getType();
      JSType argumentType = genericArrayType.getArguments().get(0);
      JSType resultType = getResultType();
      if (isReadonly() && isArrayKind(arrayBase, "Array")) {
        arrayBase = JSNamedTypeFactory.createType("ReadonlyArray", arrayBase.getSource(), ((JSNamedType)arrayBase).getTypeContext());
      }
      else if (isMinusReadonly() && isArrayKind(arrayBase, "ReadonlyArray")) {
        arrayBase = new JSPrimitiveArrayType(arrayBase.getSource(), ((JSNamedType)arrayBase).getTypeContext());
      }
      return new JSGenericTypeImpl(getSource(), arrayBase, transformForIndexer(keyType, myParameterId, argumentType, resultType, false));
    }
    // Each tuple element replaces keyType[K] in the result separately. The optional start is
    // copied. The tuple is readonly unless -readonly is set and either this type or the source
    // tuple is readonly.
    if (keyType instanceof JSTupleType) {
      List<JSType> types = ((JSTupleType)keyType).getTypes();
      List<JSType> newTypes = ContainerUtil.newArrayListWithCapacity(types.size());
      JSType resultType = getResultType();
      for (JSType type : types) {
        newTypes.add(transformForIndexer(keyType, myParameterId, type, resultType, false));
      }
      return new JSTupleTypeImpl(getSource(), newTypes, keyType.isSourceStrict(), ((JSTupleType)keyType).getOptionalStart(),
                                 !isMinusReadonly() && (isReadonly() || ((JSTupleType)keyType).isReadonly()));
    }
    // Any other key type, including a single object type, is not distributed; substituteInternal
    // then builds a record from its literal keys.
    return this;
  }

  private static boolean isArrayKind(JSType type, String arrayClass) {
    // Compares the full qualified name, so only a named type whose name equals arrayClass matches.
    return type instanceof JSNamedType && arrayClass.equals(((JSNamedType)type).getQualifiedName().getQualifiedName());
  }

  private static JSType transformForIndexer(JSType keyType,
                                            JSTypeSubstitutor.JSTypeGenericId parameterId,
                                            JSType type,
                                            JSType resultType,
                                            boolean preserveIndexer) {
    // Rewrites only indexed accesses whose owner is equivalent to keyType, with resolution
    // allowed, and whose index is this parameter. preserveIndexer keeps a substituted type[K] for
    // union members, while arrays and tuples get the element type itself.
    return resultType.transformTypeHierarchy((Function<JSType, JSType>)t -> {
      if (t instanceof TypeScriptIndexedAccessJSTypeImpl) {
        JSType owner = ((TypeScriptIndexedAccessJSTypeImpl)t).getOwner();
        JSType parameterType = ((TypeScriptIndexedAccessJSTypeImpl)t).getParameterType();
        if (owner.isEquivalentTo(keyType, null, true) && isParameter(parameterId, parameterType)) {
          return preserveIndexer
                 ? new TypeScriptIndexedAccessJSTypeImpl(type, parameterType, t.getSource()).substitute()
                 : type;
        }
      }
      return t;
    });
  }

  @Nullable
  private static JSGenericTypeImpl getGenericArrayType(@Nullable JSType keyType) {
    // An array type is converted to its generic form. A generic type qualifies only when its base
    // prints as Array or ReadonlyArray in SIMPLE format, and every other type yields null.
    JSGenericTypeImpl genericArrayType = null;
    if (keyType instanceof JSArrayType) {
      genericArrayType = ((JSArrayType)keyType).asGenericType();
    }
    else if (keyType instanceof JSGenericTypeImpl) {
      JSType type = ((JSGenericTypeImpl)keyType).getType();
      if (type instanceof JSNamedType) {
        String typeText = type.getTypeText(TypeTextFormat.SIMPLE);
        if ("Array".equals(typeText) || "ReadonlyArray".equals(typeText)) {
          genericArrayType = (JSGenericTypeImpl)keyType;
        }
      }
    }
    return genericArrayType;
  }
}
