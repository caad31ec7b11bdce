package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which kinds of objects a database model holds and where they stand in its tree.
 */
public interface MetaModel {
  @NotNull JBIterable<ObjectKind> getChildKinds(@NotNull ObjectKind kind);

  @NotNull JBIterable<ObjectKind> getParentKinds(@NotNull ObjectKind kind);

  @NotNull JBIterable<ObjectKind> getRootNamespaceKinds();

  @NotNull Set<ObjectKind> getNamespaces();

  /**
   * A kind may have several parent kinds, so it may have several paths to the root.
   */
  @NotNull JBIterable<List<ObjectKind>> getPathsToRoot(ObjectKind kind);

  /**
   * Accepts a null code; returns null when no kind matches.
   */
  @Nullable ObjectKind findKind(@Nullable String code);

  /**
   * May be null, so callers must check before iterating.
   */
  @Nullable Iterable<ObjectKind> getKinds();
}
