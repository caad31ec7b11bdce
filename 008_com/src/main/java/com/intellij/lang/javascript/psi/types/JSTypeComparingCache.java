package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the results of assignability checks between resolved types for one comparing session. A check made while
 * generic arguments are being inferred is not remembered: it also records inferred arguments.
 */
public final class JSTypeComparingCache {
  /**
   * Set in a processing context when types are compared as subtypes (narrowing) rather than for assignment.
   */
  public static final Key<Boolean> SUBTYPING_CONTEXT = Key.create("js.type.subtyping.context");

  /**
   * Keyed by the two resolved type ids and the three context flags that change the outcome;
   * concurrent, so several threads may read and store.
   */
  private final Map<List<Object>, JSTypeCastUtil.AssignableResult> myResults = new ConcurrentHashMap<>();

  @NotNull
  public JSTypeCastUtil.AssignableResult areAssignableTypes(@NotNull JSType lType, @NotNull JSType rType, @NotNull ProcessingContext context) {
    // NO_CACHE while generic arguments are being inferred; NOT_SURE when no result is remembered
    // yet.
    if (!isCacheable(context)) return JSTypeCastUtil.AssignableResult.NO_CACHE;
    JSTypeCastUtil.AssignableResult result = myResults.get(key(lType, rType, context));
    return result != null ? result : JSTypeCastUtil.AssignableResult.NOT_SURE;
  }

  public void putAssignableTypes(@NotNull JSType lType, @NotNull JSType rType, @NotNull ProcessingContext context,
                                 @NotNull JSTypeCastUtil.AssignableResult result) {
    // Only results whose isStrict() holds are remembered.
    if (!isCacheable(context) || !result.isStrict()) return;
    myResults.put(key(lType, rType, context), result);
  }

  private static boolean isCacheable(@NotNull ProcessingContext context) {
    return context.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey) == null;
  }

  @NotNull
  private static List<Object> key(@NotNull JSType lType, @NotNull JSType rType, @NotNull ProcessingContext context) {
    // The pair is ordered, so (l, r) and (r, l) are separate keys. The flags keep the same pair
    // apart when it is checked in a call, as subtypes, or with strict null checks.
    JSResolvedTypeId lId = lType.getResolvedTypeId();
    JSResolvedTypeId rId = rType.getResolvedTypeId();
    return List.of(lId, rId,
                   Boolean.TRUE.equals(context.get(JSTypeBaseImpl.CALL_ENV_KEY)),
                   context.get(SUBTYPING_CONTEXT) != null,
                   Boolean.TRUE.equals(context.get(JSTypeComparingContextService.NULL_CHECKS)));
  }
}
