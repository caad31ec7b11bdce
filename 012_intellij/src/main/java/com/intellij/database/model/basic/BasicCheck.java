package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

public interface BasicCheck extends BasicConstraint {
  default @Nullable String getPredicate() {
    // Null when no predicate is known.
    return null;
  }
}
