package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Constraint kinds share.
 */
public interface OraConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  /**
   * Both deferral flags default to false, so a constraint is not deferrable unless an
   * implementation says so.
   */
  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks an unknown object id, so 0 remains a usable value.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }
}
