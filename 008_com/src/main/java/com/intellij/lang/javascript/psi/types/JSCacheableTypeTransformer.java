package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

/**
 * A plain type function applied over a type hierarchy, once per type instance.
 */
public final class JSCacheableTypeTransformer extends JSCacheableTypeTransformerBase {
  @NotNull private final Function<JSType, JSType> myFunction;

  public JSCacheableTypeTransformer(@NotNull Function<JSType, JSType> function) {
    myFunction = function;
  }

  @NotNull
  @Override
  public JSType fun(@NotNull JSType type) {
    // Applies the function to each type as given; caching per instance is done in the base class's
    // transformRecursive.
    return myFunction.fun(type);
  }
}
