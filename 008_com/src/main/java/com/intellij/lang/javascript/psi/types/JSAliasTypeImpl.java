/*
 * Wraps two types so that getOriginalType keeps the real type while the type's text is produced
 * from the alias. Both fields are set once in the constructor. Hierarchy transforms and source
 * changes build a new wrapper rather than changing this one.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper type that keeps the original type but is rendered as its alias.
 */
public final class JSAliasTypeImpl extends JSWrapperTypeBase implements JSWrapperType {
  @NotNull
  private final JSType myAlias;
  @NotNull
  private final JSType myOriginal;

  public JSAliasTypeImpl(@NotNull JSType alias, @NotNull JSType original, @NotNull JSTypeSource source) {
    super(source);
    myAlias = alias;
    myOriginal = original;
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<JSType,JSType> childTransform) {
    // The transform runs on alias and original separately, so a transform that changes only one of
    // them still yields a new wrapper that holds the other unchanged.
    final JSType newAlias = JSTypeUtils.transformTypeHierarchySafe(myAlias, childTransform);
    final JSType newOriginal = JSTypeUtils.transformTypeHierarchySafe(myOriginal, childTransform);
    // When both the alias and the original map to the same instances, this wrapper is returned as is.
    if (newAlias == myAlias && newOriginal == myOriginal) return this;
    return new JSAliasTypeImpl(newAlias, newOriginal, getSource());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSAliasTypeImpl(myAlias, myOriginal, source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Only the alias produces text, so the original type never appears in the rendered form.
    myAlias.buildTypeText(format, builder);
  }

  @NotNull
  @Override
  public JSType getOriginalType() {
    return myOriginal;
  }

  @NotNull
  public JSType getAlias() {
    return myAlias;
  }
}
