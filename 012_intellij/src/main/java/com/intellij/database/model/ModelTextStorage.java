package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.script.CompositeText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a model keeps the source texts of its elements (they are not held by the elements themselves),
 * with a version per element.
 */
public interface ModelTextStorage {
  /**
   * The text may be null.
   */
  void save(@NotNull BasicSourceAware element, @Nullable CompositeText text);

  void queueDelete(@NotNull BasicElement element);

  void processDeleteQueue();

  /**
   * Null when no text is stored for the element.
   */
  @Nullable CompositeText load(@NotNull BasicSourceAware element);

  /**
   * Takes any element, not only a source-aware one.
   */
  boolean hasExistingSources(@NotNull BasicElement element);

  /**
   * Runs the writes of the runnable as one session.
   */
  void writeSession(@NotNull Runnable runnable);

  /**
   * Null when the element has no version.
   */
  @Nullable Long getVersion(@NotNull BasicElement element);

  /**
   * A null version may be passed.
   */
  void setVersion(@NotNull BasicElement element, @Nullable Long version);
}
