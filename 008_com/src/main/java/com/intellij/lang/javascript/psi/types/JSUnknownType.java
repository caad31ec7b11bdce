package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The unknown type: TypeScript's "unknown" (every value fits it, it fits only any and unknown) and JSDoc's "?".
 */
public final class JSUnknownType extends JSSimpleTypeBaseImpl {
  /**
   * There are only two instances, one per language. Every copy returns one of them, so an unknown
   * type keeps no source element.
   */
  public static final JSUnknownType TS_INSTANCE = new JSUnknownType(new JSTypeSource(null, null, JSTypeSource.SourceLanguage.TS, true));
  public static final JSUnknownType JS_INSTANCE = new JSUnknownType(new JSTypeSource(null, null, JSTypeSource.SourceLanguage.JS, true));

  private JSUnknownType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(isTypeScript() ? "unknown" : "?");
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Every type can be assigned to unknown.
    return true;
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Equivalence below ignores the language, so the hash must not depend on it either. Both
    // instances hash alike.
    return getClass().hashCode();
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    return true;
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return source.isTypeScript() ? TS_INSTANCE : JS_INSTANCE;
  }
}
