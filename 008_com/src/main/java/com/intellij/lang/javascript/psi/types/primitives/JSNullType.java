package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSSimpleTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of the null value.
 */
public final class JSNullType extends JSSimpleTypeBaseImpl {
  public JSNullType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("null");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Every null type hashes alike, matching the equivalence below, which ignores the source.
    return getClass().hashCode();
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Any other null type counts as the same; nothing but the class sets them apart.
    return true;
  }

  @Override
  @NotNull
  protected JSNullType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNullType(source);
  }
}
