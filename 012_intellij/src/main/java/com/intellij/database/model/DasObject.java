package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database object, wherever it comes from (a model, a parsed script): its kind, name, comment, parent and children.
 */
public interface DasObject {
  @NotNull ObjectKind getKind();

  @NotNull String getName();

  @Nullable String getComment();

  @Nullable DasObject getDasParent();

  /**
   * The children of the kind (all for null); none by default.
   */
  default @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    // Objects that hold no children keep this default, so any kind then gives nothing.
    return JBIterable.empty();
  }
}
