/*
 * Static helpers that decide how TypeScript types relate (subtype, assignable, comparable,
 * derived) and that rewrite types: reducing unions, expanding type aliases, filtering union
 * members, turning literal enums into unions of their members, and picking the better of two
 * candidate types. Every relation check ends in isTypeRelatedTo, which normalises both sides with
 * getRegularTypeOfLiteralType and then asks the target's isDirectlyAssignableType using the
 * caller's ProcessingContext. Subtype checks expect that context to already hold the
 * SUBTYPING_CONTEXT entry. Alias expansion recurses through decorated, generic, resolvable and
 * union or intersection types, with one RecursionCounter (or copies of it) bounding the walk.
 * Expanded results are cached on the type under a local key and marked with a resolved flag.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSRecursionGuard;
import com.intellij.lang.javascript.psi.types.JSAliasTypeImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSContextualUnionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDecoratedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSExoticStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSKeyofType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeComparingCache;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptMappedJSTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.resolve.TypeScriptTypeHelper;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeRelations {

  /**
   * Nominal derivation check. A union on the left needs every member to derive, and a union on the
   * right needs any one member to match. The left union is split first, so (A | B) against (C | D)
   * tests A and B each against C or D. A primitive on the left is treated as a named type and goes
   * through class assignability in hasBaseType. Everything else falls back to the structural
   * subtype check.
   */
  public static boolean isTypeDerivedFrom(@Nullable JSType type1, @Nullable JSType type2, @NotNull ProcessingContext subtypingContext) {
    if (type1 instanceof JSUnionType) {
      return StreamEx.of(((JSUnionType)type1).getTypes()).allMatch(el -> isTypeDerivedFrom(el, type2, subtypingContext));
    }
    if (type2 instanceof JSUnionType) {
      return StreamEx.of(((JSUnionType)type2).getTypes()).anyMatch(el -> isTypeDerivedFrom(type1, el, subtypingContext));
    }
    if (type1 instanceof JSPrimitiveType) {
      return hasBaseType((JSNamedType)type1, type2);
    }
    return isTypeSubtypeOf(type1, type2, subtypingContext);
  }

  /**
   * Drops every union member that is a subtype of another member still kept, and returns the
   * original instance when nothing was dropped. Non-unions, and unions made only of literals from
   * one enum, come back unchanged. When both members are non-interface classes, a structural match
   * is not enough and nominal derivation is also required.
   */
  @Contract("!null, _ -> !null")
  public static JSType subtypeReduction(@Nullable JSType type, @NotNull PsiElement context) {
    if (!(type instanceof JSUnionType)) return type;
    List<JSType> types = ((JSUnionType)type).getTypes();
    if (isSubsetOfOneEnumLiteral(types)) return type;
    // isTypeSubtypeOf asserts that SUBTYPING_CONTEXT is present, so the context must come from
    // this service rather than being created here.
    ProcessingContext subtypingProcessingContext = JSTypeComparingContextService.getSubtypingProcessingContext(context);

    List<JSType> result = ContainerUtil.newArrayList(types);
    int count = 0;
    HashSet<JSType> removed = ContainerUtil.newHashSet();
    // Walking from the last index down means result.remove(i) only shifts entries that have
    // already been visited. The indices still to come stay the same in result and in types.
    for (int i = types.size() - 1; i >= 0; i--) {
      final JSType t1 = types.get(i);
      for (JSType t2 : types) {
        // A member that has already been removed cannot cause another member to be removed. For
        // two equivalent members [A, A'], A' is dropped at i = 1 because it is a subtype of A. At
        // i = 0, the only other member is A', which is in removed, so A is kept.
        if (t1 != t2 && !removed.contains(t2)) {
          // This guard fires only for unions of more than a million members. After 100,000
          // comparisons it returns whatever has been reduced so far.
          if (count++ == 100_000 && types.size() > 1_000_000) {
            return getUnionType(result, type.getSource());
          }
          if (TypeScriptTypeRelations.isTypeSubtypeOf(t1, t2, subtypingProcessingContext)
              && (!isClassType(t1) || !isClassType(t2) || isTypeDerivedFrom(t1, t2, subtypingProcessingContext))) {
            result.remove(i);
            removed.add(t1);
            break;
          }
        }
      }
    }
    return result.size() == types.size() ? type : getUnionType(result, type.getSource());
  }

  /**
   * True when the type resolves to at least one declaration that is a class and not an interface.
   * Non-resolvable types are never class types.
   */
  private static boolean isClassType(@NotNull JSType type) {
    if (!(type instanceof JSResolvableType)) return false;
    JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
    Collection<JSClass> classes = info.getDeclarationsOfType(JSClass.class);
    return !classes.isEmpty() && classes.stream().anyMatch(el -> !el.isInterface());
  }

  /**
   * True when the first member is an enum literal and every other member is also an enum literal
   * whose base enum type is equivalent to the first one's. For example, [E.A, E.B] gives true,
   * while [E.A, F.X] or [E.A, string] gives false. A single enum literal gives true. The list must
   * not be empty because element 0 is read unconditionally.
   */
  private static boolean isSubsetOfOneEnumLiteral(@NotNull List<JSType> types) {
    JSType first = types.get(0);
    if (first instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)first).resolveType();
      if (info.isEnumLiteral()) {
        JSType type = TypeScriptUtil.getBaseTypeOfEnumLiteralType((JSResolvableType)first);
        for (int i = 1; i < types.size(); i++) {
          JSType next = types.get(i);
          if (!(next instanceof JSResolvableType)) return false;
          JSResolvedTypeInfo resolved = ((JSResolvableType)next).resolveType();
          if (!resolved.isEnumLiteral()) return false;
          JSType nextEnum = TypeScriptUtil.getBaseTypeOfEnumLiteralType((JSResolvableType)next);
          if (!type.isEquivalentTo(nextEnum, null, true)) return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * A named target is checked through class assignability against base. For an intersection,
   * matching any one part is enough. Any other shape, including unions and null, gives false.
   */
  public static boolean hasBaseType(@NotNull JSNamedType base, @Nullable JSType toCheck) {
    if (toCheck instanceof JSNamedType) {
      return TypeScriptTypeHelper.areNamedTypesClassAssignable(base, (JSNamedType)toCheck).isAssignable();
    }
    if (toCheck instanceof JSIntersectionTypeImpl) {
      return StreamEx.of(((JSIntersectionTypeImpl)toCheck).getTypes()).anyMatch(el -> hasBaseType(base, el));
    }
    return false;
  }

  public static boolean isTypeSubtypeOf(@Nullable JSType type1,
                                        @Nullable JSType type2,
                                        @NotNull ProcessingContext processingContext) {
    // A null on either side means "not a subtype" rather than an error. The assertion enforces
    // that callers pass a subtyping-mode context.
    if (type1 == null || type2 == null) return false;
    assert processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT) != null;
    return isTypeRelatedTo(type1, type2, processingContext);
  }

  public static boolean areTypesComparable(@Nullable JSType type1, @Nullable JSType type2, @Nullable ProcessingContext context) {
    // Comparability holds if the relation holds in either direction. For example, a literal 1 and
    // number are comparable because 1 relates to number, even though number does not relate to 1.
    return isTypeComparableTo(type1, type2, context) || isTypeComparableTo(type2, type1, context);
  }

  public static boolean isTypeComparableTo(@Nullable JSType type1, @Nullable JSType type2, @Nullable ProcessingContext context) {
    // A source union succeeds as soon as any member is comparable. A target union succeeds as soon
    // as the source relates to any member. The source union is checked first; its members are
    // re-entered recursively, so a union on both sides is still split on each side. If no member
    // matches, the whole types are compared as a last try.
    if (type1 instanceof JSUnionType) {
      for (JSType sourceSubType : ((JSUnionType)type1).getTypes()) {
        if (isTypeComparableTo(sourceSubType, type2, context)) return true;
      }
    }
    else if (type2 instanceof JSUnionType) {
      for (JSType targetSubType : ((JSUnionType)type2).getTypes()) {
        if (isTypeRelatedTo(type1, targetSubType, context)) return true;
      }
    }

    return isTypeRelatedTo(type1, type2, context);
  }

  @NotNull
  public static JSType mapType(@NotNull JSType type, Function<? super JSType, ? extends JSType> function) {
    // never is returned untouched, so a mapping function cannot turn an empty type into something
    // else. Unions are mapped member by member through transformTypes, and every other type is
    // passed to the function as a whole.
    if (type instanceof TypeScriptNeverJSTypeImpl) return type;
    if (type instanceof JSUnionType) {
      return ((JSUnionType)type).transformTypes(function::fun);
    }
    return function.fun(type);
  }

  /**
   * This is the same relation as isTypeRelatedTo. Whether it behaves as assignability or as
   * subtyping depends only on the flags already present in the context passed in.
   */
  public static boolean isTypeAssignableTo(@Nullable JSType type1, @Nullable JSType type2, @Nullable ProcessingContext processingContext) {
    return isTypeRelatedTo(type1, type2, processingContext);
  }

  /**
   * Strips one level of decoration and then replaces an exotic string literal by its simple
   * literal form, so that equivalent types compare alike.
   */
  public static JSType getCanonicalType(@Nullable final JSType original) {
    JSType type = original;
    if (type instanceof JSDecoratedType) type = ((JSDecoratedType)type).getOriginalType();
    return getCanonicalTypeForExoticLiterals(type);
  }

  @Contract("!null->!null")
  public static JSType getCanonicalTypeForExoticLiterals(@Nullable JSType type) {
    if (type instanceof JSExoticStringLiteralType) {
      return ((JSExoticStringLiteralType)type).asSimpleLiteralType();
    }

    return type;
  }

  /**
   * A null target never relates. A null source is passed through normalisation unchanged. Literals
   * that allow widening are compared in their non-widening form on both sides, so the target's
   * isDirectlyAssignableType decides on normalised types.
   */
  public static boolean isTypeRelatedTo(@Nullable final JSType type1,
                                        @Nullable final JSType type2,
                                        @Nullable final ProcessingContext processingContext) {
    if (type2 == null) return false;
    return getRegularTypeOfLiteralType(type2).isDirectlyAssignableType(getRegularTypeOfLiteralType(type1), processingContext);
  }


  public static boolean typeMaybeAssignableTo(@Nullable final JSType type1,
                                              @Nullable final JSType type2,
                                              @Nullable final ProcessingContext processingContext) {
    // A source union may be assignable if any single member is. For example, string | number may
    // be assignable to number. Nested unions are split recursively.
    if (type1 instanceof JSUnionType) {
      return ((JSUnionType)type1).getTypes().stream().anyMatch(el -> typeMaybeAssignableTo(el, type2, processingContext));
    }
    return isTypeAssignableTo(type1, type2, processingContext);
  }

  /**
   * Upper bound on how many steps one RecursionCounter chain may record before expansion gives up
   * and logs an error. A copied counter inherits the number of steps already taken.
   */
  private static final int MAX_SUBSTITUTION_LIMIT = 50;
  /**
   * Per resolved id that is entered with generic arguments, incrementAndGet() < 5 lets four
   * entries through and rejects the fifth.
   */
  private static final int MAX_GENERIC_TYPES_LIMIT = 5;

  /**
   * Local cache key under which expandAndOptimizeTypeRecursive stores its result on the input
   * type.
   */
  private static final JSType.LocalTypeKey EXPAND_TYPE_KEY = JSType.createLocalTypeKey("expand.type.recursive");
  /**
   * Local cache key for the union of members built by getAsUnionTypeIfEnumWithLiterals.
   */
  private static final JSType.LocalTypeKey ENUM_VALUES_UNION_TYPE_KEY = JSType.createLocalTypeKey("enum.values.union.type");

  /**
   * Flag placed on an expansion result, so that passing the result back in returns it immediately
   * instead of expanding it again.
   */
  private static final Key<Boolean> IS_EXPANDED = Key.create("type.is.expanded");
  private static final Logger LOG = Logger.getInstance(TypeScriptTypeRelations.class);

  /**
   * Util types and results that are already flagged are returned as they are, and a previously
   * cached expansion is reused. Otherwise aliases are expanded and composite results are
   * optimised. A result that contains a typeof type anywhere in its unions, intersections or
   * wrappers is returned without being cached or flagged. Any other result is stored under
   * EXPAND_TYPE_KEY and flagged unless it is a util type.
   */
  @Contract("!null->!null;null->null")
  public static JSType expandAndOptimizeTypeRecursive(@Nullable JSType type) {
    if (type == null) return null;
    if (type instanceof JSUtilType || type.getResolvedFlag(IS_EXPANDED) == Boolean.TRUE) return type;
    JSType expandedType = type.getResolvedFlag(EXPAND_TYPE_KEY);
    if (expandedType != null) return expandedType;
    JSType after = JSCompositeTypeImpl.optimizeTypeIfComposite(expandAliasesRecursive(type));
    if (isInstanceOfOrUnionTypePart(after, JSTypeofTypeImpl.class)) return after;
    JSType result = type.getLocalCachedType(() -> after, EXPAND_TYPE_KEY);
    if (result instanceof JSUtilType) return result;
    result.setResolvedFlag(IS_EXPANDED, Boolean.TRUE);
    return result;
  }

  /**
   * Searches through union and intersection members and into the original type of wrappers. An
   * empty union or intersection never matches.
   */
  private static boolean isInstanceOfOrUnionTypePart(@NotNull JSType result, @NotNull Class<? extends JSType> typeClass) {
    if (typeClass.isInstance(result)) return true;
    if (result instanceof JSUnionOrIntersectionType) {
      List<JSType> types = ((JSUnionOrIntersectionType)result).getTypes();
      return types.size() > 0 && types.stream().anyMatch(el -> isInstanceOfOrUnionTypePart(el, typeClass));
    }
    if (result instanceof JSWrapperType) {
      return isInstanceOfOrUnionTypePart(((JSWrapperType)result).getOriginalType(), typeClass);
    }
    return false;
  }

  @Deprecated
  @Contract("!null->!null")
  public static JSType expandAliasesRecursive(@Nullable JSType originalType) {
    if (originalType == null) return null;
    JSType type = expandAliasesRecursive(originalType, Collections.emptyList(), new RecursionCounter());
    return type == null ? JSAnyType.get(originalType.getSource()) : type;
  }

  public static boolean isInstantiable(@NotNull JSType type) {
    // True only for keyof, mapped, generic-parameter and conditional types, the four kinds listed
    // here.
    return type instanceof JSKeyofType || type instanceof TypeScriptMappedJSTypeImpl ||
           type instanceof JSGenericParameterImpl || type instanceof TypeScriptConditionalTypeJSTypeImpl;
  }

  @Nullable
  private static JSType expandAliasesRecursive(@NotNull JSType originalType,
                                               @NotNull List<JSType> genericArguments,
                                               @NotNull RecursionCounter counter) {
    // Lets a cancelled progress indicator stop deep expansions.
    ProgressManager.checkCanceled();
    // A null return tells every caller up the chain that this branch was cut off, either by the
    // step limit or by revisiting an id.
    if (!counter.add(originalType, genericArguments)) return null;
    // Evaluable types are substituted first. Only when substitution produces a different instance
    // is the new type expanded in its place; otherwise the type goes on to the shape checks below.
    if (originalType instanceof JSEvaluableType && !(originalType instanceof JSEvaluableOnlyType)) {
      JSType substitute = originalType.substitute();
      if (substitute != originalType) return expandAliasesRecursive(substitute, genericArguments, counter);
    }

    // Expands the inner type and keeps the decorations. The original instance is kept when the
    // inner type is unchanged, and a cut-off inner type cuts off the whole decorated type.
    if (originalType instanceof JSDecoratedTypeImpl) {
      JSDecoratedTypeImpl decoratedType = (JSDecoratedTypeImpl)originalType;
      JSType nestedType = decoratedType.getType();
      JSType expandedNested = expandAliasesRecursive(nestedType, genericArguments, counter);
      if (expandedNested == null) return null;
      if (expandedNested == nestedType) return originalType;
      return new JSDecoratedTypeImpl(originalType.getSource(), expandedNested, decoratedType.getDecorations());
    }
    // Generic types whose source element is a JSDoc comment skip this branch and are handled as
    // resolvable types below.
    if (originalType instanceof JSGenericTypeImpl) {
      PsiElement sourceElement = originalType.getSource().getSourceElement();
      if (!(sourceElement instanceof JSDocComment)) return expandForGenericType((JSGenericTypeImpl)originalType, counter);
    }
    if (originalType instanceof JSResolvableType) {
      return expandForSingleType((JSResolvableType)originalType, genericArguments, counter);
    }
    // Each member gets its own copy of the counter, so visits made inside one member do not block
    // its siblings or update the parent. Cut-off members are dropped. If none remain the result is
    // null, and if one remains it is returned alone. Otherwise the type is rebuilt and made
    // non-strict. For example, in A | B | C where B cycles, the result is A' | C', non-strict.
    // When no member changed identity, the original instance is returned.
    if (originalType instanceof JSUnionOrIntersectionType) {
      List<JSType> types = ((JSUnionOrIntersectionType)originalType).getTypes();
      List<JSType> expandedTypes = types.stream()
        .map(el -> expandAliasesRecursive(el, genericArguments, new RecursionCounter(counter))).filter(el -> el != null)
        .collect(Collectors.toList());
      int expandedSize = expandedTypes.size();
      if ((types.size() != expandedSize)) {
        if (expandedSize == 0) return null;
        if (expandedSize == 1) return expandedTypes.get(0);
        JSType result = createTypeBy(originalType, expandedTypes);
        return result.copyWithStrict(false);
      }
      if (ContainerUtil.equalsIdentity(types, expandedTypes)) return originalType;
      return createTypeBy(originalType, expandedTypes);
    }
    return originalType;
  }

  @NotNull
  public static JSType getKeyOfConstraintType(@Nullable PsiElement context) {
    // With a null context the source is the empty TypeScript source and no config is looked up.
    // When the config enables keyofStringsOnly the constraint is just string; otherwise it is the
    // composite of the KEYOF_TYPES names.
    JSTypeSource source = context == null ? JSTypeSource.EMPTY_TS : JSTypeSourceFactory.createTypeSource(context, true);
    TypeScriptConfig config = context == null ? null : TypeScriptConfigUtil.getConfigForPsiFile(context.getContainingFile());
    if (config != null && config.keyofStringsOnly()) return JSNamedTypeFactory.createType("string", source, JSContext.INSTANCE);
    List<JSType> types = ContainerUtil.map(JSCommonTypeNames.KEYOF_TYPES, (typeName) -> JSNamedTypeFactory.createType(typeName, source, JSContext.INSTANCE));
    return new JSCompositeTypeImpl(source, types);
  }

  /**
   * Each argument is expanded with its own copy of the counter, and an argument that is cut off
   * becomes any. The generic body is then expanded with those arguments using the shared counter.
   * If the body comes back as the identical instance, the original generic is returned and the
   * expanded arguments are discarded.
   */
  @Nullable
  private static JSType expandForGenericType(@NotNull JSGenericTypeImpl originalType, @NotNull RecursionCounter counter) {
    JSType nestedType = originalType.getType();
    List<JSType> arguments = ContainerUtil.map(originalType.getArguments(), (el) -> {
      JSType result = expandAliasesRecursive(el, Collections.emptyList(), new RecursionCounter(counter));
      return result == null ? JSAnyType.get(el.getSource()) : result;
    });
    JSType expanded = expandAliasesRecursive(nestedType, arguments, counter);
    return expanded == nestedType ? originalType : expanded;
  }

  @NotNull
  private static JSType createTypeBy(@NotNull JSType originalType, @NotNull List<JSType> expandedTypes) {
    if (originalType instanceof JSContextualUnionTypeImpl) {
      return new JSContextualUnionTypeImpl(originalType.getSource(), expandedTypes);
    }
    if (originalType instanceof JSCompositeTypeImpl) {
      return new JSCompositeTypeImpl(originalType.getSource(), expandedTypes);
    }
    if (originalType instanceof JSIntersectionTypeImpl) {
      return new JSIntersectionTypeImpl(originalType.getSource(), expandedTypes);
    }
    return originalType;
  }

  /**
   * expands only alias to type, and doesn't expand generic arguments
   */
  @Nullable
  private static JSType expandForSingleType(@NotNull JSResolvableType toApply,
                                            @NotNull List<JSType> genericArguments,
                                            @NotNull RecursionCounter expanded) {
    // When no alias is declared, a strict JS-sourced type with a JSDoc typedef is expanded through
    // that typedef; other types only get their default generics filled in. When an alias is
    // declared, the aliased body has the generic arguments substituted in and is then expanded
    // with the same counter, so recursive aliases stop.
    JSResolvedTypeInfo info = toApply.resolveType();

    Collection<? extends PsiElement> declarations = info.getDeclarations();
    TypeScriptTypeAlias alias = ContainerUtil.findInstance(declarations, TypeScriptTypeAlias.class);

    if (alias == null) {
      if (toApply instanceof JSTypeImpl) {
        JSTypeSource source = toApply.getSource();
        if (source.isStrict() && source.getLanguage() == JSTypeSource.SourceLanguage.JS) {
          JSType typedefValue = ((JSTypeImpl)toApply).getJSTypedef();
          if (typedefValue != null) {
            return expandAliasesRecursive(typedefValue, genericArguments, expanded);
          }
        }
      }
      return expandDefaultGenericsForSingleType(toApply, genericArguments, declarations);
    }
    // If the declarations mix the alias with other kinds, or with aliases of a different name, the
    // type is left as written.
    if (!validateAliases(info, alias)) return toApply;
    JSType declaration = info.getAliasedType();
    if (declaration == null) return toApply;
    if (!genericArguments.isEmpty()) {
      // if we have our generics, we can apply them swiftly
      JSTypeSubstitutor generics = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(alias, genericArguments);
      // Once the arguments are substituted into the body, the expansion that follows passes an
      // empty argument list, so the arguments are not applied twice.
      declaration = JSTypeUtils.applyGenericArguments(declaration, generics, false, null, false);
    }

    JSType afterProcessing = expandAliasesRecursive(declaration, Collections.emptyList(), expanded);
    if (!(afterProcessing instanceof JSRecordType) && !(afterProcessing instanceof TypeScriptMappedJSTypeImpl)) {
      return afterProcessing;
    }

    // record/mapped types have to be additionally wrapped, so we would not loose call site
    JSType aliasType = toApply;
    if (!genericArguments.isEmpty()) {
      aliasType = new JSGenericTypeImpl(toApply.getSource(), aliasType, genericArguments);
    }

    // The wrapper keeps the alias reference, with its arguments when there are any, next to the
    // expanded body.
    return new JSAliasTypeImpl(aliasType, afterProcessing, afterProcessing.getSource());
  }

  /**
   * initialise default parameters for type if they weren't initialized yet
   * e.g. path = Path<T = Root> with declarations [path = Path], will be expanded to path = Path<T = Root>,
   * with default root parameter.
   */
  @NotNull
  private static JSType expandDefaultGenericsForSingleType(@NotNull JSResolvableType toApply,
                                                           @NotNull List<JSType> genericArguments,
                                                           @NotNull Collection<? extends PsiElement> declarations) {
    // Nothing is filled in when arguments are already supplied, when there are no declarations,
    // when the type fails the isInstanceJSTypeImpl check, or when it is not TypeScript. Among the
    // declarations that have type parameters, the first one that yields a non-empty argument list
    // wins.
    if (!genericArguments.isEmpty() || declarations.isEmpty() || !TypeScriptGenericTypesEvaluator.isInstanceJSTypeImpl(toApply) || !toApply.isTypeScript()) {
      return toApply;
    }
    for (PsiElement declaration : declarations) {
      TypeScriptTypeParameter[] parameters = TypeScriptPsiUtil.getTypeParametersForOwner(declaration);
      if (parameters.length == 0) continue;
      List<JSType> types = TypeScriptGenericTypesEvaluator.getArgumentsListForTypeWithOwner(toApply, declaration);
      if (!types.isEmpty()) {
        return new JSGenericTypeImpl(toApply.getSource(), toApply, types);
      }
    }
    return toApply;
  }

  /**
   * True only when the alias has a name and every declaration is a type alias with that same name.
   * For example, declarations [alias Foo, alias Foo] give true, but [alias Foo, interface Foo]
   * give false.
   */
  private static boolean validateAliases(@NotNull JSResolvedTypeInfo info, @NotNull TypeScriptTypeAlias alias) {
    Collection<? extends PsiElement> declarations = info.getDeclarations();
    String name = alias.getName();
    if (name != null &&
        !declarations.stream().anyMatch(e -> !(e instanceof TypeScriptTypeAlias) || !name.equals(((TypeScriptTypeAlias)e).getName()))) {
      return true;
    }
    return false;
  }

  /**
   * Tracks one expansion walk: the total number of steps, raw ids that may be entered only once,
   * and how many times each id has been entered with generic arguments.
   */
  private static final class RecursionCounter {

    private int myCounter = 0;

    @NotNull
    private final Set<JSResolvedTypeId> myRawVisited = ContainerUtil.newHashSet();

    @NotNull
    private final Map<JSResolvedTypeId, AtomicInteger> myGenericVisited = ContainerUtil.newHashMap();

    private RecursionCounter() {
    }

    /**
     * Copies take fresh AtomicInteger instances, so counts made in a branch never leak back into
     * the counter it was copied from.
     */
    private RecursionCounter(@NotNull RecursionCounter old) {
      myCounter = old.myCounter;
      myRawVisited.addAll(old.myRawVisited);
      for (Map.Entry<JSResolvedTypeId, AtomicInteger> entry : old.myGenericVisited.entrySet()) {
        myGenericVisited.put(entry.getKey(), new AtomicInteger(entry.getValue().get()));
      }
    }

    /**
     * The limit is checked before the step is recorded. Because myCounter < 50 is tested first,
     * fifty steps succeed and the fifty-first fails. Reaching the limit always logs an error,
     * while a revisit logs only when JSRecursionGuard asserts on prevention.
     */
    private boolean add(@NotNull JSType originalType, @NotNull List<JSType> genericArguments) {
      if (!checkLimit()) {
        LOG.error("Possibly infinite type substitution " + originalType.getTypeText());
        return false;
      }
      if (!addInternal(originalType, genericArguments)) {
        if (JSRecursionGuard.isAssertOnPrevention()) {
          LOG.error("Infinite type substitution " + originalType.getTypeText());
        }
        return false;
      }
      return true;
    }

    private boolean addInternal(@NotNull JSType originalType, @NotNull List<JSType> genericArguments) {
      // The step is counted even when the visit is rejected below.
      myCounter++;
      JSResolvedTypeId id = originalType.getResolvedTypeId();
      if (genericArguments.isEmpty()) {
        // Without generic arguments, a second visit to the same id is rejected.
        return myRawVisited.add(id);
      }
      else {
        AtomicInteger genericsCounter = myGenericVisited.get(id);
        if (genericsCounter == null) {
          genericsCounter = new AtomicInteger();
          myGenericVisited.put(id, genericsCounter);
        }
        return genericsCounter.incrementAndGet() < MAX_GENERIC_TYPES_LIMIT;
      }
    }

    private boolean checkLimit() {
      return myCounter < MAX_SUBSTITUTION_LIMIT;
    }
  }

  @NotNull
  public static JSType filterType(@Nullable final JSType type, @NotNull Predicate<? super JSType> filter, @NotNull PsiElement context) {
    if (type == null) return new TypeScriptNeverJSTypeImpl(JSTypeSourceFactory.createTypeSource(context, true));
    if (type instanceof JSDecoratedType) {
      final JSDecoratedType decorated = (JSDecoratedType)type;
      final JSType original = decorated.getOriginalType();
      final JSType filtered = filterType(original, filter, context);
      if (filtered instanceof TypeScriptNeverJSTypeImpl) return filtered;
      if (filtered == original) return type;
      return new JSDecoratedTypeImpl(type.getSource(), filtered, decorated.getDecorations());
    }
    if (type instanceof JSUnionType) {
      List<JSType> types = ((JSUnionType)type).getTypes();
      List<JSType> resultTypes = ContainerUtil.filter(types, el -> filter.apply(el));
      if (types.size() == resultTypes.size()) return type;
      return getUnionType(resultTypes, type.getSource());
    }

    return filter.apply(type) ? type : new TypeScriptNeverJSTypeImpl(type.getSource());
  }

  @Contract("!null -> !null")
  public static JSType getAsUnionTypeIfEnumWithLiterals(@Nullable JSType type) {
    // Only TypeScript resolvable types that resolve to an enum with literal values are converted.
    // The result is cached under ENUM_VALUES_UNION_TYPE_KEY, and the type itself is cached when
    // the enum yields no members.
    if (type instanceof JSResolvableType && type.isTypeScript()) {
      JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      if (info.isEnumWithLiteralValues()) {
        return type.getLocalCachedType(() -> {
          JSType result = createEnumValuesUnionType(type, info);
          return result == null ? type : result;
        }, ENUM_VALUES_UNION_TYPE_KEY);
      }
    }
    return type;
  }

  @NotNull
  public static JSType getUnionType(@NotNull Collection<? extends JSType> resultTypes, @NotNull JSTypeSource source) {
    // Builds the union through getCommonType with the final flag set to true.
    return JSCompositeTypeImpl.getCommonType(resultTypes, source, true);
  }

  @Contract("!null -> !null")
  public static JSType getRegularTypeOfLiteralType(@Nullable JSType valueType) {
    // Unwraps only one wrapper level before canonicalising exotic literals. A literal that allows
    // widening is replaced by a copy that does not, so the widening and non-widening forms of the
    // same literal compare alike. Null returns null.
    if (valueType instanceof JSWrapperType) valueType = ((JSWrapperType)valueType).getOriginalType();

    valueType = getCanonicalTypeForExoticLiterals(valueType);

    if (valueType instanceof JSLiteralType && ((JSLiteralType)valueType).allowWidening()) {
      return ((JSLiteralType)valueType).copyWithAllowWidening(false);
    }
    else {
      return valueType;
    }
  }

  @Nullable
  public static JSType createEnumValuesUnionType(@NotNull JSType elementType, @NotNull JSResolvedTypeInfo resolvedType) {
    Collection<TypeScriptEnum> enums = resolvedType.getDeclarationsOfType(TypeScriptEnum.class);
    if (enums.isEmpty()) return null;
    List<JSType> combinedTypeMembers = ContainerUtil.newSmartList();
    for (TypeScriptEnum enumDeclaration : enums) {
      JSField[] members = enumDeclaration.getFields();
      for (JSElement member : members) {
        combinedTypeMembers.add(
          JSNamedTypeFactory.createType(elementType.getTypeText() + "." + member.getName(),
                                        JSTypeSourceFactory.createTypeSource(member, true),
                                        JSTypeContext.INSTANCE,
                                        false));
      }
    }
    return combinedTypeMembers.isEmpty()
           ? null
           : new JSCompositeTypeImpl(JSTypeSourceFactory.createTypeSource(elementType.getSourceElement(), true), combinedTypeMembers);
  }

  @Nullable
  public static JSType getBestChoiceType(@Nullable JSType lType, @Nullable JSType rType, @NotNull PsiElement context) {
    // A null on one side yields the other side. any has the lowest priority, so the other side is
    // returned after being made non-strict.
    if (lType == null) return rType;
    if (rType == null) return lType;

    // this has the lowest priority
    if (lType instanceof JSAnyType) return replaceTypeSourceByNotStrict(rType);
    if (rType instanceof JSAnyType) return replaceTypeSourceByNotStrict(lType);

    // Outside TypeScript the two types are simply merged into a common type for the element's
    // dialect.
    if (!DialectDetector.isTypeScript(context)) return JSTypeUtils.getCommonType(lType, rType, DialectDetector.dialectOfElement(context), true);

    ProcessingContext processingContext = JSTypeComparingContextService.getProcessingContextWithCache(context);
    boolean firstAssignableToSecond = TypeScriptTypeRelations.isTypeAssignableTo(lType, rType, processingContext);
    boolean secondAssignableToFirst = TypeScriptTypeRelations.isTypeAssignableTo(rType, lType, processingContext);

    // When assignability holds in one direction only, the wider side wins. For example, with l =
    // number and r = the literal 1, r is assignable to l but not the reverse, so number is
    // returned.
    if (secondAssignableToFirst && !firstAssignableToSecond) return lType;
    if (firstAssignableToSecond && !secondAssignableToFirst) return rType;

    // The flag is put into the context obtained above, so both following checks run in subtyping
    // mode.
    processingContext.put(JSTypeComparingCache.SUBTYPING_CONTEXT, true);
    if (lType.isDirectlyAssignableType(rType, processingContext)) return lType;
    if (rType.isDirectlyAssignableType(lType, processingContext)) return rType;
    return JSTypeUtils.getCommonType(lType, rType, DialectDetector.dialectOfElement(context), true);
  }

  @NotNull
  private static JSType replaceTypeSourceByNotStrict(JSType partType) {
    return JSTypeUtils.copyWithStrictRecursive(partType, false);
  }

  /**
   * True when the expanded type of the enum's constant value, evaluated with a null argument, is
   * an instance of the given class.
   */
  public static boolean checkEnumTypeForPrimitive(@NotNull JSResolvedTypeInfo resolvedType, @NotNull Class<?> primitiveClass) {
    return primitiveClass.isInstance(
      resolvedType.getEnumConstValue().getExpandedJSType(null)
    );
  }
}
