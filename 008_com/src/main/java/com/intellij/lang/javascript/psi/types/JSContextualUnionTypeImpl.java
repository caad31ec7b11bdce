/*
 * Contextual union type that reuses the intersection type's member optimization and
 * sub-combination logic but prints its members joined with "|".
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSContextualUnionTypeImpl extends JSIntersectionTypeImpl {
  public static final String SEPARATOR = "|";

  public JSContextualUnionTypeImpl(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> _types) {
    super(source, _types);
  }

  @NotNull
  public static JSType getContextualUnionType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source) {
    // A single remaining type is returned bare instead of being wrapped.
    List<JSType> results = optimizeIntersectionTypes(types, source, true, false);

    return results.size() == 1 ? results.get(0) : new JSContextualUnionTypeImpl(source, results);
  }

  @NotNull
  @Override
  protected JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean sourceOnly) {
    return new JSContextualUnionTypeImpl(newSource, transformedTypes);
  }

  @NotNull
  @Override
  protected JSType getSubIntersectionType(@NotNull Collection<JSType> types) {
    // Sub-combinations made by the inherited intersection logic stay contextual unions with this
    // type's source.
    return getContextualUnionType(types, getSource());
  }

  @NotNull
  @Override
  protected String getTypeSeparator() {
    return SEPARATOR;
  }
}
