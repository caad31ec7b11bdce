package com.intellij.database.model.basic;

import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

/**
 * A model that can be changed.
 */
public interface BasicModModel extends BasicModel {
  /**
   * Runs the modifier on the root, which must be of the given class.
   */
  <R extends BasicModRoot> void modify(@NotNull Class<R> rootClass, @NotNull ModelModifier<? super R> modifier);

  /**
   * Runs the modifier on one element of this model, which must be of the given class.
   */
  default <E> void modify(@NotNull BasicElement element, @NotNull Class<E> elementClass, @NotNull ModelModifier<? super E> modifier) {
    // Runs inside a modification of the root. The cast throws ClassCastException when the element
    // is not of elementClass.
    modify(BasicModRoot.class, root -> modifier.perform(elementClass.cast(element)));
  }

  /**
   * Runs the runnable as one session of writing source texts.
   */
  void writeSources(@NotNull Runnable runnable);

  /**
   * Drops every element below the root.
   */
  default void clearModel() {
    modify(BasicModRoot.class, root -> {
      for (com.intellij.database.model.families.Family<?> family : root.getFamilies()) {
        // Only changeable families are cleared; any other family under the root is left as it is.
        if (family instanceof com.intellij.database.model.families.ModFamily) ((com.intellij.database.model.families.ModFamily<?>)family).clear();
      }
    });
  }

  /**
   * The listener is told of every change of this model.
   */
  void addListener(@NotNull BasicModelListener listener);

  void removeListener(@NotNull BasicModelListener listener);
}
