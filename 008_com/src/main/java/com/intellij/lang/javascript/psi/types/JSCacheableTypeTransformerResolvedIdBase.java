package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A type transformation done once per resolved type: equivalent types share one result. A type met again while it is
 * itself being transformed (a recursive type) gives itself back when returnOriginalOnRecursion, else the any type.
 */
public abstract class JSCacheableTypeTransformerResolvedIdBase implements Function<JSType, JSType>, JSRecursiveTypeTransformer {
  private final Map<JSResolvedTypeId, JSType> myCache = new HashMap<>();
  /**
   * Ids currently being transformed. They are removed in finally, so an exception leaves no id
   * marked.
   */
  private final Set<JSResolvedTypeId> myInProgress = new HashSet<>();
  private final boolean myReturnOriginalOnRecursion;

  protected JSCacheableTypeTransformerResolvedIdBase() {
    // By default, a recursive type gives itself back.
    this(true);
  }

  protected JSCacheableTypeTransformerResolvedIdBase(boolean returnOriginalOnRecursion) {
    myReturnOriginalOnRecursion = returnOriginalOnRecursion;
  }

  @NotNull
  @Override
  public abstract JSType fun(@NotNull JSType type);

  @NotNull
  @Override
  public JSType transformRecursive(@NotNull JSType type, @NotNull java.util.function.Function<Function<JSType, JSType>, JSType> typeCopier) {
    JSResolvedTypeId id = type.getResolvedTypeId();
    JSType cached = myCache.get(id);
    if (cached != null) return cached;
    // The add fails only when the id is already being transformed, which means the type refers to
    // itself.
    if (!myInProgress.add(id)) {
      return myReturnOriginalOnRecursion ? type : JSAnyType.get(type.getSource());
    }
    try {
      // A recursive id has nothing cached until its outermost transformation ends; inner hits get
      // the original type or the any type.
      JSType result = typeCopier.apply(this);
      myCache.put(id, result);
      return result;
    }
    finally {
      myInProgress.remove(id);
    }
  }
}
