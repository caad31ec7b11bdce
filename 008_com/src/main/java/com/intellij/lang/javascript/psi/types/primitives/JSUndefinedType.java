package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSSimpleTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of the undefined value.
 */
public final class JSUndefinedType extends JSSimpleTypeBaseImpl {
  public JSUndefinedType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("undefined");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Every undefined type hashes alike, matching the equivalence below, which ignores the source.
    return getClass().hashCode();
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Any other undefined type counts as the same; nothing but the class sets them apart.
    return true;
  }

  @Override
  @NotNull
  protected JSUndefinedType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSUndefinedType(source);
  }
}
