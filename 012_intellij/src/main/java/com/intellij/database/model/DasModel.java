package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A model of a database as a tree of objects, with the namespace the connection works in.
 */
public interface DasModel extends CasingProvider {
  /**
   * The top objects (databases or schemas, as the DBMS nests them).
   */
  @NotNull JBIterable<? extends DasObject> getModelRoots();

  /**
   * The top namespace the connection works in, or null when the model does not know.
   */
  @Nullable DasNamespace getCurrentRootNamespace();

  @NotNull Dbms getDbms();

  /**
   * Walks the model's objects from its roots down through their children.
   */
  default @NotNull JBTreeTraverser<DasObject> traverser() {
    // Each call builds a new traverser over the roots as getModelRoots gives them at that moment.
    return com.intellij.database.util.DasUtil.dasTraverser().withRoots(getModelRoots());
  }

  /**
   * Whether the element belongs to this model.
   */
  default boolean contains(@NotNull com.intellij.database.model.basic.BasicElement element) {
    // Compared by identity, so an element of another model instance is never contained, even if
    // that model is equal.
    return element.getModel() == this;
  }
}
