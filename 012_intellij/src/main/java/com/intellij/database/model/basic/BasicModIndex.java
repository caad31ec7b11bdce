package com.intellij.database.model.basic;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A changeable index; both setters drop their value unless an implementation overrides them.
 */
public interface BasicModIndex extends BasicIndex, BasicModColumniation {
  default void setUnique(boolean unique) {}

  default void setReverseColNames(@NotNull Set<String> reverseColNames) {}
}
