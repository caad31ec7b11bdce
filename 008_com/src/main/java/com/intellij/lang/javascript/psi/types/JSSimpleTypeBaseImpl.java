package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the types that hold no nested types: a copy of the hierarchy is the type itself.
 */
public abstract class JSSimpleTypeBaseImpl extends JSTypeBaseImpl {
  protected JSSimpleTypeBaseImpl(@NotNull JSTypeSource source) {
    super(source);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> funRecursive) {
    // No nested types to transform, so the function is never applied and the instance itself is
    // the copy.
    return this;
  }
}
