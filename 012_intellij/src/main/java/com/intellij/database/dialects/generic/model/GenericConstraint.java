package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Constraint kinds share.
 */
public interface GenericConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
  /**
   * Defaults shared by every constraint kind: no columns, no comment, and neither deferrable nor
   * initially deferred. GenericCheck restates the same defaults.
   */
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }
}
