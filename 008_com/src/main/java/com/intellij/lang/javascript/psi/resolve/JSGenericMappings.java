package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

/**
 * What inference of generic arguments collected: for each generic parameter, the types matched against it; and the
 * types carried over to other parameters through parameters matched against parameters (deep mapping).
 */
public final class JSGenericMappings {
  /**
   * A parameter may collect the same type several times; intersectGenerics drops the repeats when
   * combining.
   */
  @NotNull private final MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> myMapping;
  @NotNull private final MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> myDeepMapping;

  public JSGenericMappings() {
    this(MultiMap.createSmart(), MultiMap.createSmart());
  }

  private JSGenericMappings(@NotNull MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> mapping,
                            @NotNull MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> deepMapping) {
    myMapping = mapping;
    myDeepMapping = deepMapping;
  }

  @NotNull
  public MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> getMapping() {
    return myMapping;
  }

  @NotNull
  public MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> getDeepMapping() {
    return myDeepMapping;
  }

  /**
   * Writes to the direct mapping only; nothing here adds to the deep mapping.
   */
  public void put(@NotNull JSTypeSubstitutor.JSTypeGenericId id, @NotNull JSType type) {
    myMapping.putValue(id, type);
  }

  /**
   * The same collection with another mapping and this one's deep mapping.
   */
  @NotNull
  public JSGenericMappings copyWithMapping(@NotNull MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> mapping) {
    // The deep mapping object is shared, not copied, so later additions to it show in both
    // collections.
    return new JSGenericMappings(mapping, myDeepMapping);
  }

  @Override
  public String toString() {
    return myMapping + (myDeepMapping.isEmpty() ? "" : " deep " + myDeepMapping);
  }
}
