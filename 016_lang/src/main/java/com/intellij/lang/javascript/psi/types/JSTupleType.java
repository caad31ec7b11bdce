/*
 * Tuple type contract that gives element types by position, index queries, a start index for
 * optional elements, a maximum length, conversion to an array type and a readonly flag.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSTupleType  extends JSNamespace {
  @NotNull JSType toArrayType(boolean strict);

  @Nullable JSType getTypeByIndex(int index);

  boolean hasTypeByIndex(int index);

  /**
   * The result is nullable, so callers must handle a missing remainder.
   */
  @Nullable
  JSType excludePrefix(int indexInclusive);

  int getOptionalStart();

  int getMaxLength();

  @NotNull
  List<JSType> getTypes();

  boolean isReadonly();
}
