package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A type transformation done once per type instance: a type met again in the same hierarchy (a shared nested type) gets
 * the result already computed for it.
 */
public abstract class JSCacheableTypeTransformerBase implements Function<JSType, JSType>, JSRecursiveTypeTransformer {
  /**
   * An identity map: equal but distinct type objects are each transformed separately. Entries are
   * kept for the life of the transformer.
   */
  private final Map<JSType, JSType> myCache = new IdentityHashMap<>();

  @NotNull
  @Override
  public abstract JSType fun(@NotNull JSType type);

  @NotNull
  @Override
  public JSType transformRecursive(@NotNull JSType type, @NotNull java.util.function.Function<Function<JSType, JSType>, JSType> typeCopier) {
    JSType cached = myCache.get(type);
    if (cached != null) return cached;
    // The result is stored only after the copy returns, so a type reached again during its own
    // copy is not found in the cache.
    JSType result = typeCopier.apply(this);
    myCache.put(type, result);
    return result;
  }
}
