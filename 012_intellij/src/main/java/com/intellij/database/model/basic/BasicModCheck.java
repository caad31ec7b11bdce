package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * A changeable check; setPredicate ignores its value unless an implementation overrides it.
 */
public interface BasicModCheck extends BasicCheck, BasicModConstraint {
  default void setPredicate(@Nullable String predicate) {}
}
