package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database model: the tree of elements below its root.
 */
public interface BasicModel extends DasModel {
  @NotNull BasicRoot getRoot();

  /**
   * The root's current database.
   */
  @Override
  default @Nullable DasNamespace getCurrentRootNamespace() {
    return getRoot().getCurrentDatabase();
  }

  @Override
  default @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    // Delegates to the root, whose default gives one casing whatever the kind or context.
    return getRoot().getCasing(kind, context);
  }

  /**
   * The databases below the root: none yet in a model never read.
   */
  default @NotNull com.intellij.util.containers.JBIterable<BasicDatabase> getModelRoots() {
    return getRoot().getAllDatabases();
  }

  @NotNull BasicMetaModel getMetaModel();

  /**
   * Where the source texts of this model's elements are kept.
   */
  @NotNull ModelTextStorage getTextStorage();

  /**
   * Whether the element is one of this model's.
   */
  default boolean contains(@NotNull BasicElement element) {
    // Compared by identity, so an element of an equal but distinct model does not count.
    return element.getModel() == this;
  }

  /**
   * The root's family, else the meta model's.
   */
  default @NotNull Dbms getDbms() {
    Dbms dbms = getRoot().getDbms();
    return dbms != null ? dbms : getMetaModel().dbms;
  }

  /**
   * The model's elements from the root down, parents before children; the root itself only when withRoot.
   */
  default @NotNull com.intellij.util.containers.JBIterable<BasicElement> traverser(boolean withRoot) {
    // Children come from each element's getChildren, so anything not reachable that way is not
    // visited.
    com.intellij.util.containers.JBIterable<BasicElement> all = com.intellij.util.containers.JBTreeTraverser
      .<BasicElement>from(BasicElement::getChildren).withRoot(getRoot()).traverse();
    BasicRoot root = getRoot();
    // The root is filtered out by reference, so only that one instance is skipped.
    return withRoot ? all : all.filter(e -> e != root);
  }
}
