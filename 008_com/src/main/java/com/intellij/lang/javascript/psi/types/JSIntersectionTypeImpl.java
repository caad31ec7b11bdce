/*
 * Builds and models intersection types. The static factories flatten and deduplicate the members,
 * then return a lone survivor as is. If any member is the any type, the result is any; if a member
 * is a union, the intersection is distributed over it; otherwise the members are wrapped in a new
 * intersection. Instance methods check assignability member by member. They can also substitute
 * the intersection with one record type whose same-named property signatures are merged into
 * intersected property types.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.LinkedMultiMap;
import com.intellij.util.containers.MultiMap;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIntersectionTypeImpl extends JSCompositeTypeBaseImpl implements JSIntersectionType {
  public static final String SEPARATOR = "&";

  @NotNull
  public static JSType getIntersectionType(@NotNull Collection<? extends JSType> types, @NotNull final JSTypeSource source) {
    return getIntersectionType(types, source, false);
  }

  @NotNull
  public static JSType getIntersectionType(@NotNull Collection<? extends JSType> types, @NotNull final JSTypeSource source,
                                           boolean allowResolve) {
    List<JSType> resultTypes = optimizeIntersectionTypes(types, source, allowResolve, true);
    // A single optimized type is returned unwrapped, so an intersection of one member never
    // appears as a composite.
    return resultTypes.size() == 1 ? resultTypes.get(0) : new JSIntersectionTypeImpl(source, resultTypes);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Every member is tested, not just until the first failure, because the set of failing members
    // decides which fallback applies below.
    boolean allAssignable = true;
    final List<JSType> types = getTypes();
    final Set<JSType> nonAssignable = ContainerUtil.newHashSet();
    for (JSType type : types) {
      if (!type.isDirectlyAssignableType(elementType, processingContext)) {
        allAssignable = false;
        nonAssignable.add(type);
      }
    }
    if (allAssignable) {
      return true;
    }
    // Weak or property-less record members impose no real constraint, so failing them alone should
    // not fail the whole intersection. The type is then checked against the merged record type,
    // whether or not some other member accepted it.
    if (nonAssignable.stream().allMatch(JSIntersectionTypeImpl::isWeakOrWithoutProperties)) {
      return substitute().isDirectlyAssignableType(elementType, processingContext);
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  private static boolean isWeakOrWithoutProperties(@Nullable JSType t) {
    // Null and primitive types, and types that do not expand to a record, all yield false, so they
    // keep the intersection on the base-class path.
    t = t == null ? null : TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(t);
    if (t instanceof JSPrimitiveType) {
      t = null;
    }
    if (t != null) t = t.asRecordType();
    return t != null && (((JSRecordType)t).isWeak() || !((JSRecordType)t).hasProperties());
  }

  @Override
  @NotNull
  protected String getTypeSeparator() {
    return SEPARATOR;
  }

  @NotNull
  @Override
  protected JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean sourceOnly) {
    // When only the source changes, the transformed members are kept exactly as given; otherwise
    // they go through the full optimization again.
    if (sourceOnly) {
      return new JSIntersectionTypeImpl(newSource, transformedTypes);
    }
    return getIntersectionType(transformedTypes, newSource);
  }

  @NotNull
  @Override
  protected JSType substituteCompositeImpl() {
    // A non-null shortcut from the base class ends substitution before any record merging.
    final JSType result = getSimpleCompositeTypeResult();
    if (result != null) return result;

    final Collection<JSRecordType> resolvedTypes = getNestedTypesAsRecordType();
    // With no nested record types there is nothing to merge, so the result degrades to any, with
    // the source's strictness.
    if (resolvedTypes.isEmpty()) {
      return JSAnyType.get(getSource().getSourceElement(), getSource().isStrict());
    }

    List<JSRecordType.TypeMember> resultMembers = ContainerUtil.newArrayList();

    // The linked multimap keeps names in first-seen order, so merged properties appear in the
    // order of the members that declared them.
    MultiMap<String, JSRecordType.PropertySignature> map = new LinkedMultiMap<String, JSRecordType.PropertySignature>();

    for (JSRecordType resolvedType : resolvedTypes) {
      for (JSRecordType.TypeMember member : resolvedType.getTypeMembers()) {
        // Cancellation is checked per member because large intersections can make this merge slow.
        ProgressManager.checkCanceled();
        if (member instanceof JSRecordType.PropertySignature) {
          JSRecordType.PropertySignature propertySignature = (JSRecordType.PropertySignature)member;
          String name = propertySignature.getMemberName();
          if (map.containsKey(name)) {
            Collection<JSRecordType.PropertySignature> signatures = map.get(name);
            // A repeated signature is dropped only when it is equivalent and comes from the same
            // single source element; otherwise both are kept and intersected below.
            if (signatures.stream().anyMatch(s -> signaturesAreSkippablyEquivalent(propertySignature, s))) continue;
          }
          map.putValue(name, propertySignature);
        }
        else {
          // Members that are not property signatures are added as they come, without merging or
          // deduplication.
          resultMembers.add(member);
        }
      }
    }
    if (map.size() > 0) {
      for (Map.Entry<String, Collection<JSRecordType.PropertySignature>> entry : map.entrySet()) {
        ProgressManager.checkCanceled();

        final Collection<JSRecordType.PropertySignature> value = entry.getValue();
        // The merged property is optional only if every contributing signature is optional: for
        // {a?: X} & {a: Y}, the merged a is required.
        boolean isOptional = true;
        List<JSType> types = ContainerUtil.newArrayList();
        List<PsiElement> propertySources = ContainerUtil.newArrayListWithCapacity(value.size());
        for (JSRecordType.PropertySignature signature : value) {
          if (!signature.isOptional()) {
            isOptional = false;
          }
          // Signatures without a type add their sources but no type to the intersection.
          if (signature.getJSType() != null) {
            types.add(signature.getJSType());
          }

          final JSRecordType.MemberSource source = signature.getMemberSource();
          propertySources.addAll(source.getAllSourceElements());
        }
        // Types collected for one name are intersected again, so {a: X} & {a: Y} yields a: X & Y,
        // or just X if both are the same type after deduplication.
        JSType resultType = getSubIntersectionType(types);
        resultMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(entry.getKey(), resultType, isOptional,
          JSRecordMemberSourceFactory.createSource(propertySources, JSRecordType.MemberSourceKind.Intersection)));
      }
    }
    return (new JSRecordTypeImpl(getSource(), resultMembers));
  }

  @NotNull
  protected JSType getSubIntersectionType(@NotNull final Collection<JSType> types) {
    return getIntersectionType(types, getSource());
  }

  private static boolean signaturesAreSkippablyEquivalent(JSRecordType.PropertySignature propertySignature, JSRecordType.PropertySignature s) {
    if (!s.isEquivalentTo(propertySignature, true)) return false;
    final JSRecordType.MemberSource memberSource = s.getMemberSource();
    final JSRecordType.MemberSource otherSource = propertySignature.getMemberSource();
    // Both sources must be identity sources naming the same single element; any other kind of
    // source never counts as a skippable duplicate.
    if (memberSource.isIdentity() && otherSource.isIdentity())
      return memberSource.getSingleElement() == otherSource.getSingleElement();
    return false;
  }

  public JSIntersectionTypeImpl(@NotNull JSTypeSource source,
                                @NotNull Collection<? extends JSType> _types) {
    super(source, _types);
  }

  protected JSIntersectionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @NotNull
  public static List<JSType> optimizeIntersectionTypes(@NotNull Collection<? extends JSType> types,
                                                       @NotNull JSTypeSource source,
                                                       boolean allowResolve,
                                                       boolean asIntersection) {
    // allowResolve selects whether flattening may resolve types; the last flag tells flattening
    // whether it is building a union rather than an intersection.
    final List<JSType> plainTypes = JSCompositeTypeImpl.flattenAndDeduplicate(types, Collections.emptySet(), allowResolve ? JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SIMPLE : JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_NO_RESOLVE, !asIntersection);

    // Empty and single-member lists need no further optimization and are returned as they are.
    if (plainTypes.size() == 0) {
      return plainTypes;
    }

    if (plainTypes.size() == 1) {
      return plainTypes;
    }
    // Any absorbs the intersection, but only when building an intersection; the callers used for
    // unions skip this rule.
    if (asIntersection && hasAnyType(plainTypes)) {
      final JSType item = ContainerUtil.getFirstItem(plainTypes);
      assert item != null;
      return Collections.singletonList(JSAnyType.get(source));
    }
    final JSType simplifiedType = normalizeIfPossible(plainTypes, source, allowResolve, asIntersection);
    if (simplifiedType != null) {
      return Collections.singletonList(simplifiedType);
    }
    return plainTypes;
  }

  // Distributes the intersection over the first union member: (A | B) & C -> (A & C) | (B & C)
  @Nullable
  protected static JSType normalizeIfPossible(@NotNull Collection<? extends JSType> plainTypes, JSTypeSource source, boolean allowResolve, boolean intersection) {
    ProgressManager.checkCanceled();
    // Distribution applies only to intersections, never to unions.
    if (!intersection) return null;
    int i = -1;
    for (JSType type : plainTypes) {
      i++;
      // Only the first union found is expanded here. Other unions are handled by the recursive
      // getIntersectionType calls: (A|B) & C & (D|E) first becomes (A & C & (D|E)) | (B & C &
      // (D|E)), and each part is then distributed again.
      if (!(type instanceof JSUnionType)) continue;
      final List<JSType> parts = ((JSUnionType)type).getTypes();
      List<JSType> newParts = ContainerUtil.newArrayListWithCapacity(parts.size());
      List<JSType> typesCopy = ContainerUtil.newArrayList(plainTypes);
      for (JSType part : parts) {
        ProgressManager.checkCanceled();
        // The same copy is reused for each part, with only position i overwritten, so the other
        // members stay in their original order.
        typesCopy.set(i, part);
        newParts.add(getIntersectionType(typesCopy, source, allowResolve));
      }
      // The distributed parts are wrapped in a composite type built from the same source.
      return new JSCompositeTypeImpl(source, newParts);
    }
    return null;
  }

  public static boolean hasAnyType(@NotNull Collection<? extends JSType> types) {
    // Only top-level members are checked; an any nested inside a union member is not detected
    // here.
    for (JSType type : types) {
      if (type instanceof JSAnyType) return true;
    }
    return false;
  }
}
