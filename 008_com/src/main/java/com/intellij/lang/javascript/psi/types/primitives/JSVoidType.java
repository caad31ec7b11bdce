/*
 * Models the void type, which prints as "void". All instances are interchangeable: equivalence
 * between two instances of this class is always true, and the hash depends only on the class, so
 * the source affects neither.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSSimpleTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Void type.
 *
 */
public final class JSVoidType extends JSSimpleTypeBaseImpl {
  public JSVoidType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("void");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The hash comes from the class alone, matching an equivalence check that ignores all state.
    return getClass().hashCode();
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean box) {
    return true;
  }

  @Override
  @NotNull
  protected JSVoidType copyWithNewSource(@NotNull JSTypeSource source) {
    // There is no other state, so the copy only wraps the new source.
    return new JSVoidType(source);
  }
}
