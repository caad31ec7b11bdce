/*
 * Caches, per resolved type id, record types built from a type's resolved declarations and
 * arbitrary values stored under Keys. Both maps have weak keys and soft values, so entries can
 * disappear and must be rebuildable at any time. Concurrent callers race through putIfAbsent, and
 * whatever value was stored first is returned to all of them. Record types are built under
 * RecursionManager, so a type whose record depends on itself yields null there, and the caller
 * gets a fallback that is not cached.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSResolvedTypeIdCache {

  @NotNull private final ConcurrentMap<JSResolvedTypeId, JSRecordType> myCachedRecordTypes = ContainerUtil.createConcurrentWeakKeySoftValueMap();
  @NotNull private final ConcurrentMap<JSResolvedTypeId, Map<Key<?>, Object>> myCachedValues = ContainerUtil.createConcurrentWeakKeySoftValueMap();

  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T getLocalCachedValue(@NotNull final JSResolvedTypeId id, @NotNull final Key<T> key, @NotNull final Supplier<? extends T> supplier) {
    // The per-id map is created lazily; if another thread stored one first, that map is used so
    // values are not split across two maps.
    Map<Key<?>, T> map = (Map<Key<?>, T>)myCachedValues.get(id);
    if (map == null) {
      map = ContainerUtil.createConcurrentWeakKeySoftValueMap();
      final Map<Key<?>,Object> oldMap = myCachedValues.putIfAbsent(id, (Map)map);
      if (oldMap != null) map = (Map<Key<?>, T>)oldMap;
    }
    T el = map.get(key);
    JSType owner = id.getOwnerType();
    if (el != null) {
      // A value identical to the owner type is stored as the shared no-transformation marker and
      // turned back into the owner here, so the inner map never holds the owner itself.
      return el == JSTypeBaseImpl.getSelfNoTransformationType() ? (T)owner : el;
    } else {
      el = supplier.get();
      // A null from the supplier is not cached, so the next call runs the supplier again.
      if (el == null) {return null;}
      final T oldEl = map.putIfAbsent(key, el == owner ? (T)JSTypeBaseImpl.getSelfNoTransformationType() : el);
      // If another thread stored a value first, its value wins, with the marker mapped back to the
      // owner as on the read path.
      if (oldEl == JSTypeBaseImpl.getSelfNoTransformationType()) return (T)owner;
      return oldEl == null ? el : oldEl;
    }
  }

  @NotNull
  public JSRecordType buildRecordType(@NotNull final JSType type, @NotNull final PsiElement sourceElement) {
    final JSResolvedTypeId id = type.getResolvedTypeId();
    final JSRecordType recordType = myCachedRecordTypes.get(id);

    if (recordType != null) {
      // Types with the same id can differ in strictness, so a cached record is adjusted to the
      // requesting type's source strictness.
      return copyWithStrict(type, recordType);
    }

    final JSRecordType candidate = buildRecordTypeNoCache(type, sourceElement);
    if (candidate == null) {
      // Null means the build hit recursion; JavaScript types get the shared no-record marker and
      // others an empty record, and neither is cached.
      return type.isJavaScript() ? JSTypeCastUtil.NO_RECORD_TYPE : new JSRecordTypeImpl(type.getSource(), ContainerUtil.emptyList());
    }

    final JSRecordType oldResult = myCachedRecordTypes.putIfAbsent(id, candidate);
    // The freshly built candidate is returned unchanged; only a record cached first by another
    // caller goes through the strictness adjustment.
    return oldResult == null ? candidate : copyWithStrict(type, oldResult);
  }

  @NotNull
  private static JSRecordType copyWithStrict(@NotNull JSType original, @NotNull JSRecordType recordType) {
    // The shared no-record marker is returned unchanged.
    if (recordType == JSTypeCastUtil.NO_RECORD_TYPE) return recordType;
    return (JSRecordType)recordType.copyWithStrict(original.isSourceStrict());
  }

  @Nullable
  private static JSRecordType buildRecordTypeNoCache(@NotNull final JSType type, @NotNull final PsiElement element) {
    Object id = getIdForPreventingRecursion(type);

    return RecursionManager.doPreventingRecursion(id, false, () -> {
      JSType substituted = JSTypeWithIncompleteSubstitution.substituteCompletely(type);
      ProgressManager.checkCanceled();
      // If complete substitution changed the type, the record comes from the substituted type
      // instead of resolving this one.
      if (substituted != type) return substituted.asRecordType(); // Substituted is fully substituted type. So calculate record from it
      Collection<? extends PsiElement> elements = resolveElementsForRecordType(type, element);

      // JavaScript types get no record if they are object types, resolve to nothing, or are
      // JSTypeImpl types whose elements are all functions, variables, definition expressions or
      // implicit elements.
      if (type.isJavaScript() &&
          (type instanceof JSObjectType ||
           elements.isEmpty() ||
           type instanceof JSTypeImpl && elements.stream().allMatch(el -> el instanceof JSFunction ||
                                                                          el instanceof JSVariable ||
                                                                          el instanceof JSDefinitionExpression ||
                                                                          el instanceof JSImplicitElement))) {
        return JSTypeCastUtil.NO_RECORD_TYPE;
      }

      return TypeScriptTypeParser.buildResolvedType(elements, type);
    });
  }

  @NotNull
  private static Object getIdForPreventingRecursion(@NotNull JSType type) {
    // For generic types the guard key pairs the wrapped type's id with the generic type's class,
    // so it differs from the key used for the wrapped type itself.
    if (type instanceof JSGenericTypeImpl) {
      JSType wrapped = ((JSGenericTypeImpl)type).getType();
      return Pair.create(wrapped.getResolvedTypeId(), type.getClass());
    }
    return type.getResolvedTypeId();
  }

  @NotNull
  private static Collection<? extends PsiElement> resolveElementsForRecordType(@NotNull JSType type, @NotNull PsiElement sourceElement) {
    return JSImportHandlingUtil.resolveElementsByType(type, sourceElement);
  }
}
