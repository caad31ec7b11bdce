package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * An operation whose results are remembered in the contexts: operations are shared between the branches of the flow
 * graph, so each is applied to a given type, and asked for its decorators, once.
 */
public abstract class JSCacheableTypeOperation implements JSTypeOperation {
  @NotNull
  @Override
  public final JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // The cache key is this operation together with the input type, so different types never share
    // a result.
    JSType cached = context.getCachedResult(this, type);
    // Null means "not computed yet"; results are never null.
    if (cached != null) return cached;
    JSType result = applyWithoutCache(context, type);
    // Stored before returning, so the other branches that share this operation reuse it.
    context.putCacheResult(this, type, result);
    return result;
  }

  @NotNull
  @Override
  public final Set<TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context) {
    // Decorators do not depend on the type, so the operation alone is the key.
    Set<TypeDecoration> cached = context.getCachedValue(this);
    if (cached != null) return cached;
    Set<TypeDecoration> result = inferTypeDecoratorsImpl(context);
    context.putCachedValue(this, result);
    return result;
  }

  @NotNull
  protected abstract JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type);

  @NotNull
  protected abstract Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context);
}
