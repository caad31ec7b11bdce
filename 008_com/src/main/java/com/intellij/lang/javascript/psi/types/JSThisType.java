package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JSDoc's "this" type: the type of the receiver where the type is used; the evaluator replaces it with the qualifier's type.
 */
public final class JSThisType extends JSSimpleTypeBaseImpl {
  public JSThisType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("this");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Every this type hashes alike, matching isEquivalentToWithSameClass, which holds for any two
    // of them.
    return getClass().hashCode();
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    // No state to compare: any two this types are equivalent, whatever their sources.
    return true;
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSThisType(source);
  }
}
