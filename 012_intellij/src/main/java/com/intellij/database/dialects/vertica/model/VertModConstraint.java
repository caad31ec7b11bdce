/*
 * Adds to the constraint model the setters for comment and column names, with a varargs form that
 * passes its arguments to the list setter.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicModConstraint;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModConstraint extends VertConstraint, BasicModConstraint, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String @NotNull ... colNames) {
    // The array is wrapped as a fixed-size list, so an empty call sets an empty column list.
    setColNames(Arrays.asList(colNames));
  }
}
