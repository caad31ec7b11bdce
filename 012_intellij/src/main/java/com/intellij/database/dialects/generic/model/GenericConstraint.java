package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.properties.CascadeRule;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Constraint kinds share.
 */
public interface GenericConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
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

  default boolean isPrimary() {
    return false;
  }

  default @NotNull CascadeRule getOnDelete() {
    return CascadeRule.no_action;
  }

  default @NotNull CascadeRule getOnUpdate() {
    return CascadeRule.no_action;
  }

  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getRefKeyName() {
    return null;
  }

  default @Nullable String getRefSchemaName() {
    return null;
  }

  default @Nullable String getRefTableName() {
    return null;
  }

  default @Nullable String getPredicate() {
    return null;
  }
}
