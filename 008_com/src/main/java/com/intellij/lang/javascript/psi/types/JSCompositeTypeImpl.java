/*
 * Models a union type and holds the shared routines that simplify union and intersection types.
 * Simplification distributes a distributed type, flattens nested members of the same kind and
 * drops empty members. Depending on the OptimizedKind it may also drop null/undefined or falsy
 * members, then deduplicates. The result collapses to a single member, to any or never when
 * nothing is left, or to a rebuilt composite. The kinds already applied are cached in a resolved
 * flag on the type. Substitution turns the union into one record type that keeps only properties
 * and call/new signatures shared by every member.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TObjectIntHashMap;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCompositeTypeImpl extends JSCompositeTypeBaseImpl implements JSUnionType {
  public static final int TYPES_NUMBER_LIMIT = 5;
  /**
   * Set once in every constructor: true when some direct member is JSAnyType. isAnyType returns
   * it, and isDirectlyAssignableTypeImpl then accepts every type.
   */
  private final boolean myAnyType;

  /**
   * A null argument is neither distributed nor a union or intersection, so it comes back as null.
   * Any non-null type comes back non-null, per the contract.
   */
  @Contract("!null -> !null")
  public static JSType optimizeTypeIfComposite(@Nullable JSType currentType) {
    return optimizeTypeIfComposite(currentType, OptimizedKind.OPTIMIZED_SIMPLE);
  }

  /**
   * Null and undefined members are dropped only when a context is given and strictNullChecks is
   * off for it. For example, string|null becomes string in a project without strict null checks.
   * With a null context or strict checks, only the simple flattening and deduplication is applied.
   */
  public static @NotNull JSType optimizeTypeForSubstitute(@NotNull JSType currentType, @Nullable PsiElement context) {
    return optimizeTypeIfComposite(currentType, context != null && !TypeScriptConfigUtil.strictNullChecks(context) ?
                                                OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED :
                                                OptimizedKind.OPTIMIZED_SIMPLE);
  }

  @Contract("!null,_->!null")
  public static JSType optimizeTypeIfComposite(@Nullable JSType currentType, @NotNull OptimizedKind targetKind) {
    // Distributing needs resolution, so with OPTIMIZED_NO_RESOLVE a distributed type goes on
    // unchanged and is returned as is unless it is itself a union or intersection.
    if (currentType instanceof JSDistributedType && targetKind != OptimizedKind.OPTIMIZED_NO_RESOLVE) {
      currentType = ((JSDistributedType)currentType).distributeType();
    }

    if (!(currentType instanceof JSUnionOrIntersectionType compositeElementType)) {
      return currentType;
    }

    return optimizeTypeIfUnionOrIntersection(compositeElementType, targetKind);
  }

  @Contract("!null,_ -> !null")
  private static JSType optimizeTypeIfUnionOrIntersection(@NotNull JSUnionOrIntersectionType currentType,
                                                          @NotNull OptimizedKind targetKind) {
    boolean allowResolve = targetKind != OptimizedKind.OPTIMIZED_NO_RESOLVE;
    // Without resolve the cached kinds are ignored and the members are always flattened again,
    // because flattenAndDeduplicate only flattens when this set is empty.
    Set<OptimizedKind> currentOptimized =
      allowResolve ? currentType.getResolvedOptimized() : Collections.emptySet();
    // Exact-kind cache hit: the very same instance is returned, so repeated optimization of an
    // already optimized type allocates nothing.
    if (isResolvedOptimizedAcceptable(currentOptimized, targetKind)) return currentType;

    boolean isUnion = currentType.isUnionType();
    // Weak means a non-strict source or a non-TypeScript one. It decides below whether an emptied
    // type becomes any or never.
    boolean isWeakType = !currentType.getSource().isStrict() || !currentType.isTypeScript();
    List<JSType> originalTypes = currentType.getTypes();
    List<JSType> results = flattenAndDeduplicate(originalTypes, currentOptimized, targetKind, isUnion);
    if (results.size() == 1) {
      return results.get(0);
    }
    JSTypeSource source = currentType.getSource();
    // Everything was filtered out, for example null|undefined with
    // OPTIMIZED_REMOVED_NULL_UNDEFINED. In plain JavaScript or a non-strict source that gives any;
    // in strict TypeScript it gives never.
    if (results.isEmpty()) {
      return isWeakType ? JSAnyType.get(currentType.getSourceElement(), false)
                        : new TypeScriptNeverJSTypeImpl(source);
    }

    if (isUnion) {
      // Reusing the original when the member list is identical element by element keeps identity.
      // The cache flag is then stored on the instance callers already hold, so the next call hits
      // the check above.
      JSUnionOrIntersectionType result = ContainerUtil.equalsIdentity(results, originalTypes) ? currentType : new JSCompositeTypeImpl(
        source, results);
      if (allowResolve) saveResolveOptimized(result, targetKind);
      return result;
    }
    else {
      return normalizeAndOptimizeIntersection(currentType, results, targetKind, source);
    }
  }

  /**
   * Aliases are expanded recursively before normalization only when resolving is allowed. The last
   * argument is false for contextual unions, which are routed through here as intersection-like
   * types. If normalization yields a type, that type is optimized again with the same kind;
   * otherwise the member list is kept as an intersection.
   */
  private static @NotNull JSType normalizeAndOptimizeIntersection(@NotNull JSUnionOrIntersectionType currentType,
                                                                  @NotNull List<JSType> results,
                                                                  @NotNull OptimizedKind targetKind,
                                                                  @NotNull JSTypeSource source) {
    boolean allowResolve = targetKind != OptimizedKind.OPTIMIZED_NO_RESOLVE;
    boolean isContextual = currentType instanceof JSContextualUnionTypeImpl;
    JSType normalized =
      JSIntersectionTypeImpl.normalizeIfPossible(allowResolve ? StreamEx.of(results).map(TypeScriptTypeRelations::expandAliasesRecursive).toList() : results, source, allowResolve, !isContextual);
    return normalized != null
           ? optimizeTypeIfComposite(normalized, targetKind)
           : setTargetAndReturnIntersection(currentType, results, targetKind, source, isContextual);
  }

  private static @NotNull JSType setTargetAndReturnIntersection(@NotNull JSUnionOrIntersectionType currentType,
                                                                @NotNull List<JSType> results,
                                                                @NotNull OptimizedKind targetKind,
                                                                @NotNull JSTypeSource source,
                                                                boolean isContextual) {
    // Same identity reuse as for unions, so the cached kind lands on the instance passed in
    // whenever the members did not change.
    JSUnionOrIntersectionType result = ContainerUtil.equalsIdentity(results, currentType.getTypes())
                                      ? currentType
                                      : createIntersectionLikeType(results, source, isContextual);
    if (targetKind != OptimizedKind.OPTIMIZED_NO_RESOLVE) {
      saveResolveOptimized(result, targetKind);
    }
    return result;
  }

  @NotNull
  private static JSUnionOrIntersectionType createIntersectionLikeType(@NotNull List<JSType> results, @NotNull JSTypeSource source, boolean isContextual) {
    return isContextual ? new JSContextualUnionTypeImpl(source, results) : new JSIntersectionTypeImpl(source, results);
  }

  /**
   * Shared by union optimization, intersection optimization and getCommonType. The returned list
   * may be the input list itself, so callers must not change it.
   */
  @NotNull
  static List<JSType> flattenAndDeduplicate(@NotNull Collection<? extends JSType> originalNestedTypes,
                                            @NotNull Set<OptimizedKind> currentOptimized,
                                            @NotNull OptimizedKind targetKind,
                                            boolean isUnion) {
    boolean allowResolve = targetKind != OptimizedKind.OPTIMIZED_NO_RESOLVE;
    // A non-empty cache set means the members were already flattened by an earlier pass, so they
    // are reused as they are. Otherwise each member is mapped through getTypeOfType and nested
    // composites of the same kind are inlined. Unions then drop empty members, while intersections
    // only drop nulls.
    List<JSType> types = !currentOptimized.isEmpty() ?
                         (originalNestedTypes instanceof List ? (List<JSType>)originalNestedTypes :
                          ContainerUtil.newArrayList(originalNestedTypes))
                         : flattenTypesStream(StreamEx.of(originalNestedTypes).map(el -> getTypeOfType(el, allowResolve)),
                                              isUnion ? JSUnionType.class : JSIntersectionType.class)
                           .filter(el -> isUnion ? !isEmptyType(el) : el != null)
                           .toList();

    // Runs after flattening so that null/undefined or falsy members nested inside inner unions are
    // also removed.
    if ((targetKind == OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED || targetKind == OptimizedKind.OPTIMIZED_REMOVED_FALSY)
        && !types.isEmpty()) {
      types = StreamEx.of(types).filter(el -> {
        return targetKind == OptimizedKind.OPTIMIZED_REMOVED_FALSY ? !JSTypeCastUtil.isFalsy(el) :
               !isNullOrUndefinedType(el);
      }).toList();
    }

    // Zero or one member cannot contain duplicates.
    if (types.size() <= 1) {
      return types;
    }

    return allowResolve ? deduplicate(types, isUnion) : deduplicateNoResolve(types, isUnion);
  }

  /**
   * Deduplicates by resolved type id, keeping each type at the position of its first occurrence.
   * An unknown member makes a whole union unknown. In an intersection an unknown is dropped and
   * only comes back when nothing else is left. A never member makes a whole intersection never.
   * Example: [A, B, A'] where A' has A's id becomes [getReplacementType(A, A'), B].
   */
  private static @NotNull List<JSType> deduplicate(@NotNull List<JSType> types, boolean isUnion) {
    List<JSType> result = ContainerUtil.newArrayListWithCapacity(types.size());
    TObjectIntHashMap<JSResolvedTypeId> indexes = new TObjectIntHashMap<>();
    JSUnknownType hasUnknown = null;
    for (JSType newType : types) {
      if (newType instanceof JSUnknownType) {
        if (isUnion) return Collections.singletonList(newType);
        hasUnknown = (JSUnknownType)newType;
        continue;
      }
      if (newType instanceof TypeScriptNeverJSTypeImpl && !isUnion) {
        return Collections.singletonList(newType);
      }

      // Decorations are stripped before taking the id, so a decorated and a plain form of the same
      // type land in the same slot and are merged by getReplacementType.
      JSType forChecking = toTypeForCheckingDuplication(newType);
      JSResolvedTypeId id = forChecking.getResolvedTypeId();
      if (!indexes.containsKey(id)) {
        indexes.put(id, result.size());
        result.add(newType);
        continue;
      }

      int oldIndex = indexes.get(id);
      JSType oldType = result.get(oldIndex);
      JSType replacement = getReplacementType(oldType, newType);
      if (replacement != oldType) {
        result.set(oldIndex, replacement);
      }
    }

    return result.isEmpty() && hasUnknown != null ? Collections.singletonList(hasUnknown) : result;
  }

  /**
   * Merges two types that share an id. A plain old type wins outright, and a plain new type
   * replaces a decorated old one. Two decorated types keep only the decorations they share.
   * Example: old {d1, d2} and new {d2} give the original type decorated with {d2}; with no shared
   * decoration the bare original type is used.
   */
  private static @NotNull JSType getReplacementType(@NotNull JSType oldType, @NotNull JSType newType) {
    if (!(oldType instanceof JSDecoratedTypeImpl)) return oldType;
    if (!(newType instanceof JSDecoratedTypeImpl)) return newType;
    // Here both types are decorated. An equal full id means the decorations match, so the old one
    // is kept.
    if (newType.getResolvedTypeId().equals(oldType.getResolvedTypeId())) return oldType;

    JSDecoratedTypeImpl oldDecorated = (JSDecoratedTypeImpl)oldType;
    JSDecoratedTypeImpl newDecorated = (JSDecoratedTypeImpl)newType;
    Collection<JSDecoratedType.TypeDecoration> resultDecorators =
      ContainerUtil.intersection(oldDecorated.getDecorations(), newDecorated.getDecorations());
    if (resultDecorators.isEmpty()) {
      return oldDecorated.getOriginalType();
    }
    return new JSDecoratedTypeImpl(oldDecorated.getSource(), oldDecorated.getOriginalType(), EnumSet.copyOf(resultDecorators));
  }

  private static JSType toTypeForCheckingDuplication(@NotNull JSType type) {
    if (type instanceof JSDecoratedTypeImpl) {
      return ((JSDecoratedTypeImpl)type).getOriginalType();
    }
    return type;
  }

  /**
   * Without resolve there are no ids, so each member is compared with every kept member through
   * isEquivalentTo. One ProcessingContext is shared by all comparisons, and the first of each
   * equivalent group is kept. Unknown members are handled as in deduplicate, but never gets no
   * special treatment here.
   */
  private static @NotNull List<JSType> deduplicateNoResolve(@NotNull List<JSType> types, boolean isUnion) {
    ProcessingContext context = new ProcessingContext();
    List<JSType> result = ContainerUtil.newArrayListWithCapacity(types.size());
    JSUnknownType hasUnknown = null;
    type_loop:
    for (JSType newType : types) {
      if (newType instanceof JSUnknownType) {
        if (isUnion) return Collections.singletonList(newType);
        hasUnknown = (JSUnknownType)newType;
        continue;
      }
      for (JSType resultedType : result) {
        if (newType.isEquivalentTo(resultedType, context, false)) {
          continue type_loop;
        }
      }
      result.add(newType);
    }

    return result.isEmpty() && hasUnknown != null ? Collections.singletonList(hasUnknown) : result;
  }

  private static boolean isResolvedOptimizedAcceptable(@NotNull Set<OptimizedKind> currentOptimized,
                                                       @NotNull OptimizedKind targetKind) {
    // Only an exact match counts: a type cached as OPTIMIZED_SIMPLE is processed again when
    // OPTIMIZED_REMOVED_NULL_UNDEFINED is requested.
    return currentOptimized.contains(targetKind);
  }

  @Deprecated
  public static @NotNull JSType getCommonType(@NotNull JSType type1,
                                              @NotNull JSType type2,
                                              @Nullable JSTypeSource source,
                                              boolean allowResolve) {
    // The shortcuts are checked in order. Identity comes first, then any on either side wins. An
    // empty or null/undefined side yields the other side, so null combined with string gives
    // string.
    if (type1 == type2) return type1;
    if (type1 instanceof JSAnyType) return type1;
    if (type2 instanceof JSAnyType) return type2;
    if (isEmptyType(type1) || isNullOrUndefinedType(type1)) return type2;
    if (isEmptyType(type2) || isNullOrUndefinedType(type2)) return type1;

    // Without resolve, named types with the same text are treated as the same type.
    if (!allowResolve && type1 instanceof JSNamedType && type2 instanceof JSNamedType && type1.getTypeText().equals(type2.getTypeText()))
      return type1;
    // Only members of this union class are inlined; intersections stay as single members.
    List<JSType> allCommonTypes = flattenTypes(Stream.of(type1, type2), JSCompositeTypeImpl.class);

    if (source == null) {
      // When no source is given, type1's source is used, except when only type2 is a union; then
      // type2's source is used.
      source = type1 instanceof JSCompositeTypeImpl || !(type2 instanceof JSCompositeTypeImpl) ? type1.getSource() : type2.getSource();
    }
    return getCommonType(allCommonTypes, source, allowResolve);
  }

  public static @NotNull JSType getCommonType(@NotNull Collection<? extends JSType> allCommonTypes,
                                              @NotNull JSTypeSource source,
                                              boolean allowResolve) {
    // Outside TypeScript null and undefined are dropped from the common type, so null combined
    // with string gives string. TypeScript keeps them, and no resolve uses the no-resolve path.
    OptimizedKind target = !allowResolve ? OptimizedKind.OPTIMIZED_NO_RESOLVE :
                           source.isTypeScript() ? OptimizedKind.OPTIMIZED_SIMPLE :
                           OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED;
    // An empty cache set is passed, so the inputs are always flattened. The resulting union is not
    // marked as optimized.
    List<JSType> types = flattenAndDeduplicate(allCommonTypes, Collections.emptySet(), target, true);

    // No member left gives never, whatever the language.
    if (types.size() == 0) {
      return new TypeScriptNeverJSTypeImpl(source);
    }
    else if (types.size() == 1) {
      return types.get(0);
    }
    return new JSCompositeTypeImpl(source, types);
  }

  /**
   * Kinds accumulate: the existing EnumSet is changed in place, so a type can be marked for
   * several kinds over time.
   */
  private static void saveResolveOptimized(@NotNull JSUnionOrIntersectionType type, @NotNull OptimizedKind kind) {
    EnumSet<OptimizedKind> flag = type.getResolvedFlag(KEY_RESOLVE_OPTIMIZED);
    if (flag == null) {
      flag = EnumSet.of(kind);
      type.setResolvedFlag(KEY_RESOLVE_OPTIMIZED, flag);
    }
    else {
      flag.add(kind);
    }
  }

  /**
   * Each constructor computes myAnyType only from the direct members after the base constructor
   * has stored them.
   */
  public JSCompositeTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSType> _types) {
    super(source, _types);
    myAnyType = getTypes().stream().anyMatch(el -> el instanceof JSAnyType);
  }

  public JSCompositeTypeImpl(@NotNull JSTypeSource source, JSType ...types) {
    super(source, types);
    myAnyType = getTypes().stream().anyMatch(el -> el instanceof JSAnyType);
  }

  JSCompositeTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myAnyType = getTypes().stream().anyMatch(el -> el instanceof JSAnyType);
  }

  @Override
  protected @NotNull String getTypeSeparator() {
    return "|";
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // The steps run in order. A union containing any accepts everything. The element is then
    // turned into a union if it is an enum with literals. Next comes a direct equivalence check,
    // then the union or member rules below.
    if (isAnyType()) return true;
    elementType = TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(elementType);
    if (anyNestedTypeEqualsTo(elementType, processingContext)) {
      return true;
    }

    boolean processingInProgress = JSGenericTypesEvaluator.isGenericProcessingInProgress(processingContext);
    if (elementType instanceof JSUnionType) {
      // Every member of a source union must be assignable when both sides are strict TypeScript,
      // or while generics are being inferred. In other cases the check is left to
      // checkAssignableComposite with a looser mode.
      boolean checkAll = isTypeScript() && isSourceStrict() && elementType.isSourceStrict() || processingInProgress;
      return JSTypeCastUtil.checkAssignableComposite(this, (JSUnionType)elementType, processingContext, checkAll);
    }
    else {
      return anyNestedTypeIsAssignableTo(elementType, processingContext);
    }
  }

  /**
   * Empty, null and undefined members are skipped, so they never make a type assignable. The first
   * assignable ordinary member returns true at once. A generic parameter that matches during
   * generic processing only sets the flag, and the loop goes on. After a match, only generic
   * parameters are still checked.
   */
  private boolean anyNestedTypeIsAssignableTo(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    boolean hasAssignable = false;

    boolean isProcessingGenerics = JSGenericTypesEvaluator.isGenericProcessingInProgress(processingContext);
    for (JSType t : getTypes()) {
      if (isEmptyType(t) || isNullOrUndefinedType(t)) continue;
      if (hasAssignable && !(t instanceof JSGenericParameterType)) continue;

      if (t.isDirectlyAssignableType(elementType, processingContext)) {
        hasAssignable = true;

        //infer all parts of union type. true could be derived from later checks
        if (t instanceof JSGenericParameterType && isProcessingGenerics) {
          continue;
        }
        return true;
      }
    }
    return hasAssignable;
  }

  /**
   * Both sides pass through getRegularTypeOfLiteralType before the equivalence check, and null
   * members are ignored.
   */
  private boolean anyNestedTypeEqualsTo(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    JSType regularLiteralType = TypeScriptTypeRelations.getRegularTypeOfLiteralType(elementType);
    return getTypes().stream()
      .anyMatch(type -> type != null && TypeScriptTypeRelations.getRegularTypeOfLiteralType(type).isEquivalentTo(regularLiteralType, processingContext));
  }

  /**
   * Rebuilds a union from members transformed by the base class, always as a new instance of this
   * class, never optimized here.
   */
  @Override
  protected @NotNull JSType createType(@NotNull List<JSType> transformedTypes,
                                       @NotNull JSTypeSource newSource,
                                       boolean sourceOnly) {
    if (sourceOnly) {
      return new JSCompositeTypeImpl(newSource, transformedTypes);
    }
    else {
      // flatten union|intersection of union|intersection
      return new JSCompositeTypeImpl(newSource, flattenTypes(StreamEx.of(transformedTypes), this.getClass()));
    }
  }

  @Override
  protected @NotNull JSType substituteCompositeImpl() {
    // A result from the base class's simple path takes precedence over building a record.
    JSType result = getSimpleCompositeTypeResult();
    if (null != result) {
      return result;
    }
    JSType rawTypeToProcess = optimizeTypeForSubstitute(this, getSourceElement());
    // Optimization may have collapsed the union to a single type or to any/never; that type is
    // then the substitution result.
    if (!(rawTypeToProcess instanceof JSCompositeTypeImpl)) return rawTypeToProcess;

    JSCompositeTypeImpl typeToProcess = (JSCompositeTypeImpl)rawTypeToProcess;

    Collection<JSRecordType> resolvedTypes =
      typeToProcess.getNestedTypesAsRecordType();

    // No member could be seen as a record, so the union substitutes to any, with the strictness of
    // this type's source.
    if (resolvedTypes.isEmpty()) {
      return JSAnyType.get(getSource().getSourceElement(), getSource().isStrict());
    }

    JSRecordType item = ContainerUtil.getFirstItem(resolvedTypes);
    // The first record is the template, and removing it stops it from being merged with itself.
    // This needs the returned collection to be mutable.
    resolvedTypes.remove(item);
    assert item != null;

    List<JSRecordType.TypeMember> resultMembers = ContainerUtil.newArrayList();

    // Only properties of the template can appear in the result, so a property missing from the
    // first record is never included.
    for (JSRecordType.TypeMember member : item.getTypeMembers()) {
      if (member instanceof JSRecordType.PropertySignature) {
        addCommonPropertyMember(resolvedTypes, resultMembers, (JSRecordType.PropertySignature)member);
      }
    }

    addCommonCallSignatureMembers(resolvedTypes, resultMembers, item.getCallSignatures());

    // todo add index signatures
    return new JSRecordTypeImpl(getSource(), resultMembers);
  }

  /**
   * Call and construct signatures are merged separately, each through a table. Row 0 holds the
   * template's signatures of that kind, and each further record adds one row. When some record has
   * no signature of a kind, that kind's flag turns false, rows stop being added and that kind is
   * dropped. Nothing is merged without a valid source element, since it supplies the dialect.
   */
  private void addCommonCallSignatureMembers(@NotNull Collection<JSRecordType> typesToMerge,
                                             @NotNull List<JSRecordType.TypeMember> resultMembers,
                                             @NotNull List<JSRecordType.CallSignature> callSignatures) {
    if (callSignatures.isEmpty()) return;

    PsiElement element = getSource().getSourceElement();
    if (element == null || !element.isValid()) return;

    ProgressManager.checkCanceled();
    List<JSRecordType.CallSignature> toProcessNewSignatures = ContainerUtil.newSmartList();
    List<JSRecordType.CallSignature> toProcessCallSignatures = ContainerUtil.newSmartList();
    for (JSRecordType.CallSignature signature : callSignatures) {
      (signature.hasNew() ? toProcessNewSignatures : toProcessCallSignatures).add(signature);
    }
    boolean collectNew = !toProcessNewSignatures.isEmpty();
    boolean collectCall = !toProcessCallSignatures.isEmpty();

    List<List<JSRecordType.CallSignature>> newTable =
      collectNew ? createTable(toProcessNewSignatures) : ContainerUtil.emptyList();
    List<List<JSRecordType.CallSignature>> callTable =
      collectCall ? createTable(toProcessCallSignatures) : ContainerUtil.emptyList();

    for (JSRecordType type : typesToMerge) {
      List<JSRecordType.CallSignature> signatures = type.getCallSignatures();
      if (collectCall) {
        collectCall = addToTable(callTable, signatures, false);
      }
      if (collectNew) {
        collectNew = addToTable(newTable, signatures, true);
      }
    }

    int before = resultMembers.size();
    if (collectCall) {
      resultMembers.addAll(getUnionSignatures(callTable, element));
    }

    if (collectNew) {
      resultMembers.addAll(getUnionSignatures(newTable, element));
    }

    // Signatures of a kind were present in every record but none survived merging. The members of
    // the plain function type for the source element are added instead, so the result stays
    // callable.
    if ((collectCall || collectNew) && before == resultMembers.size()) {
      resultMembers.addAll(TypeScriptUtil.getFunctionTypeMembers(getSource().getSourceElement()).getTypeMembers());
    }
  }

  /**
   * Appends the row even when it is empty. The return value tells the caller whether to keep
   * collecting this kind.
   */
  private static boolean addToTable(@NotNull List<List<JSRecordType.CallSignature>> table,
                                    @NotNull List<JSRecordType.CallSignature> signatures,
                                    boolean hasNew) {
    List<JSRecordType.CallSignature> collected = getSignaturesWithKind(signatures, hasNew);
    table.add(collected);
    return !collected.isEmpty();
  }

  private static @NotNull List<JSRecordType.CallSignature> getSignaturesWithKind(@NotNull List<JSRecordType.CallSignature> signatures,
                                                                                 boolean hasNew) {
    return ContainerUtil.filter(signatures, signature -> signature.hasNew() == hasNew);
  }

  /**
   * Returns a mutable list so addToTable can append one row per further record.
   */
  private static List<List<JSRecordType.CallSignature>> createTable(@NotNull List<JSRecordType.CallSignature> value) {
    List<List<JSRecordType.CallSignature>> result = ContainerUtil.newArrayList();
    result.add(value);
    return result;
  }

  /**
   * Rows are scanned in order. A signature already matched by a result is skipped. Otherwise the
   * signatures matching it from row i on are gathered and their function types are folded pairwise
   * through getCommonFunctionType. A generic candidate stops the fold, and those signatures are
   * held back. Postponed generic signatures are appended after all others, so merged non-generic
   * signatures come first. With no dialect for the context the list is empty.
   */
  public static @NotNull List<JSRecordType.CallSignature> getUnionSignatures(@NotNull List<? extends List<JSRecordType.CallSignature>> signatureTable,
                                                                             @NotNull PsiElement context) {
    DialectOptionHolder holder = DialectDetector.dialectOfElement(context);
    if (holder == null) return ContainerUtil.emptyList();

    List<JSRecordType.CallSignature> result = ContainerUtil.newArrayList();
    List<JSRecordType.CallSignature> postponed = ContainerUtil.newArrayList();

    for (int i = 0; i < signatureTable.size(); i++) {
      List<JSRecordType.CallSignature> signatures = signatureTable.get(i);

      for (JSRecordType.CallSignature signature : signatures) {

        if (!result.isEmpty() && TypeScriptSignatureChooser.findMatchedSignature(result, signature, false, true) != null) {
          continue;
        }

        List<JSRecordType.CallSignature> matchingSignatures = TypeScriptSignatureChooser.findMatchingSignatures(signatureTable, signature, i);
        if (matchingSignatures.size() > 1) {
          // The first match is this signature's own, so type == candidate on the first pass and
          // the fold starts from it. The merged signature keeps its new/call kind.
          JSRecordType.CallSignature callSignature = matchingSignatures.get(0);
          JSFunctionType type = callSignature.getFunctionType();

          boolean postponedAdd = false;

          for (JSRecordType.CallSignature matchingSignature : matchingSignatures) {
            JSFunctionType candidate = matchingSignature.getFunctionType();
            if (type != candidate) {
              JSFunctionType commonFunctionType = getCommonFunctionType(type, candidate, holder);
              if (commonFunctionType != null) {
                type = commonFunctionType;
              }
              else if (candidate.hasGenericArguments()) {
                postponedAdd = true;
                break;
              }
            }
            // A generic candidate is postponed as a signature of its own and ends the fold. The
            // partly merged type is then dropped.
            if (candidate.hasGenericArguments()) {
              postponed.add(matchingSignature);
              postponedAdd = true;
              break;
            }
          }

          if (!postponedAdd) {
            result.add(new JSRecordTypeImpl.CallSignatureImpl(callSignature.hasNew(), type));
          }
        }
        else if (matchingSignatures.size() == 1) {
          JSRecordType.CallSignature callSignature = matchingSignatures.get(0);
          JSFunctionType type = callSignature.getFunctionType();
          if (type.hasGenericArguments()) {
            postponed.add(callSignature);
          }
          else {
            result.add(callSignature);
          }
        }
      }
    }

    result.addAll(postponed);
    return result;
  }

  private static @Nullable JSFunctionType getCommonFunctionType(@NotNull JSFunctionType lType,
                                                                @NotNull JSFunctionType rType,
                                                                @NotNull DialectOptionHolder holder) {
    // Equivalent functions merge to the left one unchanged.
    if (rType.isEquivalentTo(lType, null)) {
      return lType;
    }

    // Minus one means the arity ranges do not overlap, so the two signatures cannot be merged.
    int count = getIntersectionParameters(lType, rType);
    if (count == -1) return null;

    List<JSParameterTypeDecorator> lParameters = lType.getParameters();
    List<JSParameterTypeDecorator> rParameters = rType.getParameters();
    List<JSParameterTypeDecorator> resultParameters = ContainerUtil.newArrayList();

    int lLength = lParameters.size();
    int rLength = rParameters.size();
    for (int i = 0; i < count; i++) {
      JSParameterTypeDecorator lDecorator = lLength > i ? lParameters.get(i) : null;
      JSParameterTypeDecorator rDecorator = rLength > i ? rParameters.get(i) : null;
      // T  => T, T[] => T[],   ...T[] => T[]
      JSType lParameterType = lDecorator != null && (!lDecorator.isRest() || rDecorator == null || rDecorator.isRest()) ? lDecorator
        .getSimpleType() : getRestComponentType(lParameters);
      JSType rParameterType= rDecorator != null && (!rDecorator.isRest() || lDecorator == null || lDecorator.isRest()) ? rDecorator
        .getSimpleType() : getRestComponentType(rParameters);
      // A side past its own list borrows the other side's flags. Both being null means count
      // exceeded both lists; this is logged as an error and merging gives up.
      if (lDecorator == null) lDecorator= rDecorator;
      if (rDecorator == null) rDecorator= lDecorator;
      if (rDecorator == null) {
        Logger.getInstance(JSCompositeTypeImpl.class)
          .error("Incorrect state in signature merging \nltype: " + lType.getTypeText() + "\nrtype: " + rType.getTypeText());
        return null;
      }
      JSType parameterType = getCommonTypeWithDialect(holder, lParameterType, rParameterType);
      // Optional, rest and explicitly declared each hold only when both sides have them, so the
      // merged parameter is never looser than either side.
      boolean isOptional = lDecorator.isOptional() && rDecorator.isOptional();
      boolean explicit = rDecorator.isExplicitlyDeclared() && lDecorator.isExplicitlyDeclared();
      boolean isRest = lDecorator.isRest() && rDecorator.isRest();
      resultParameters.add(new JSParameterTypeDecoratorImpl(parameterType, isOptional, isRest, explicit));
    }

    JSType lReturnType = lType.getReturnType();
    JSType rReturnType = rType.getReturnType();
    JSType resultReturn = getCommonTypeWithDialect(holder, lReturnType, rReturnType);

    // The merged function takes its source from the left type.
    return new JSFunctionTypeImpl(lType.getSource(), resultParameters, resultReturn);
  }

  /**
   * Returns how many parameter positions to merge, or -1 when the arity ranges do not overlap.
   * Example: max counts 3 and 5 with min counts 1 and 2 give common max 3 and common min 2, so 3.
   * If both maxima are Integer.MAX_VALUE (unbounded), the shorter declared list length is used.
   * Equal bounds return that bound directly.
   */
  private static int getIntersectionParameters(JSFunctionType commonCurrent, JSFunctionType type) {
    List<JSParameterTypeDecorator> commonCurrentParameters = commonCurrent.getParameters();
    List<JSParameterTypeDecorator> typeParameters = type.getParameters();

    int max1 = TypeScriptSignatureChooser.getMaxArgumentCount(commonCurrentParameters);
    int max2 = TypeScriptSignatureChooser.getMaxArgumentCount(typeParameters);

    int commonMaxLength = Math.min(max1, max2);
    int min1 = TypeScriptSignatureChooser.getMinArgumentCount(commonCurrentParameters);
    int min2 = TypeScriptSignatureChooser.getMinArgumentCount(typeParameters);
    int commonMinLength = Math.max(min1, min2);

    if (commonMinLength > commonMaxLength) {
      return -1;
    }
    if (commonMaxLength == commonMinLength) {
      return commonMaxLength;
    }
    return commonMaxLength == Integer.MAX_VALUE ? Math.min(commonCurrentParameters.size(), typeParameters.size()) : commonMaxLength;
  }

  /**
   * The element type of a trailing rest parameter, found through getIndexableComponentType. Null
   * when the list is empty, the last parameter is not rest, or its type is unknown.
   */
  private static @Nullable JSType getRestComponentType(@NotNull List<JSParameterTypeDecorator> parameters) {
    int size = parameters.size();
    if (size == 0) return null;
    JSParameterTypeDecorator last = parameters.get(size - 1);
    return last.isRest() && last.getSimpleType() != null ? JSTypeUtils.getIndexableComponentType(last.getSimpleType()) : null;
  }

  private static @Nullable JSType getCommonTypeWithDialect(@Nullable DialectOptionHolder holder,
                                                           @Nullable JSType lType,
                                                           @Nullable JSType rType) {
    JSType parameterType = null;
    if (lType != null && rType != null) parameterType = JSTypeUtils.getCommonType(lType, rType, holder, true);
    // When the common type cannot be computed or one side is missing, the non-null side is used,
    // preferring the left. Both null gives null.
    return parameterType != null ? parameterType : lType == null ? rType : lType;
  }

  /**
   * Adds the template property only if every other record has it, or has a string indexer to stand
   * in for it. A record with neither makes the method return without adding anything, so the
   * property is dropped. Source elements of all matched properties are gathered into a Union
   * member source. The optional flag comes only from the template property.
   */
  private void addCommonPropertyMember(@NotNull Collection<JSRecordType> typesToMerge,
                                       @NotNull List<JSRecordType.TypeMember> resultMembers,
                                       @NotNull JSRecordType.PropertySignature currentProperty) {
    ProgressManager.checkCanceled();

    JSType commonType = null;
    String memberName = currentProperty.getMemberName();
    JSRecordType.MemberSource source = currentProperty.getMemberSource();
    List<PsiElement> allProps = ContainerUtil.newArrayList(source.getAllSourceElements());

    for (JSRecordType resolvedType : typesToMerge) {
      JSRecordType.PropertySignature signature = resolvedType.findPropertySignature(memberName);
      if (signature == null) {
        // A string indexer covers any property name, so its value type takes part in the merge
        // instead of a property type.
        JSRecordType.IndexSignature indexer = resolvedType.findIndexer(JSRecordType.IndexSignatureKind.STRING);
        if (indexer != null) {
          PsiElement element = indexer.getMemberSource().getSingleElement();
          DialectOptionHolder holder = element == null ? null : DialectDetector.dialectOfElement(element);
          commonType = getCommonTypeWithDialect(holder, commonType, indexer.getMemberType());
          continue;
        } else {
          return;
        }
      }

      // The running type starts as null and is built up one record at a time, so the result
      // reflects every record seen so far.
      commonType = getCommonPropertyType(signature, currentProperty, commonType);

      allProps.addAll(signature.getMemberSource().getAllSourceElements());
    }

    String name = currentProperty.getMemberName();
    boolean optional = currentProperty.isOptional();
    resultMembers.add(
      new JSRecordTypeImpl.PropertySignatureImpl(
                        name,
                        commonType,
                        optional,
                        JSRecordMemberSourceFactory.createSource(allProps, JSRecordType.MemberSourceKind.Union)));
  }

  /**
   * An equivalent property keeps the running type, or starts it with the template's type when
   * there is none yet. Otherwise, for the same name, the running type (or the template's type) is
   * merged with the other property's type, using the dialect of this union's source element. A
   * different name leaves the running type unchanged.
   */
  private @Nullable JSType getCommonPropertyType(@NotNull JSRecordType.PropertySignature typeMember,
                                                 @NotNull JSRecordType.PropertySignature currentProperty,
                                                 @Nullable JSType commonType) {
    if (currentProperty.isEquivalentTo(typeMember, true)) {
      return commonType == null ?
             currentProperty.getJSType() :
             commonType;
    }

    PsiElement sourceElement = getSource().getSourceElement();
    if (StringUtil.equals(currentProperty.getMemberName(), typeMember.getMemberName())) {
      JSType type1 = currentProperty.getJSType();
      JSType type2 = typeMember.getJSType();
      DialectOptionHolder holder = sourceElement == null ? null : DialectDetector.dialectOfElement(sourceElement);
      JSType typeToUse = ObjectUtils.coalesce(commonType, type1);
      commonType = getCommonTypeWithDialect(holder, typeToUse, type2);
    }

    return commonType;
  }

  @Override
  public final boolean isAnyType() {
    return myAnyType;
  }
}
