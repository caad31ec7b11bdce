package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSSimpleTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TypeScript's never: the type with no values (an empty union, the result of a function that never returns).
 */
public final class TypeScriptNeverJSTypeImpl extends JSSimpleTypeBaseImpl {
  public TypeScriptNeverJSTypeImpl(@NotNull JSTypeSource source) {
    super(source);
  }

  /**
   * The never type with a strict source at the element.
   */
  public TypeScriptNeverJSTypeImpl(@NotNull PsiElement element) {
    // The true argument asks for the strict source named in the doc comment.
    this(JSTypeSourceFactory.createTypeSource(element, true));
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("never");
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Every never type hashes alike, matching the equivalence below, which ignores the source.
    return getClass().hashCode();
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Any other never type counts as the same, whatever its source or element.
    return true;
  }

  @Override
  @NotNull
  protected TypeScriptNeverJSTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy keeps nothing but the new source, since the type carries no other state.
    return new TypeScriptNeverJSTypeImpl(source);
  }
}
