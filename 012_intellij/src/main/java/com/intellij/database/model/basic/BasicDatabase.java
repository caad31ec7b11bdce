package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicDatabase extends BasicNamespace {
  @Override
  default @NotNull BasicDatabase getDatabase() {
    return this;
  }

  /**
   * The element of the database (itself or below it) that has the object id, or null.
   */
  default @Nullable BasicElement findIdentifiedElement(long objectId) {
    // Walks the whole tree from this database, the database included, and returns the first match
    // in traversal order. Passing NO_ID matches the first identified element that has no id.
    return com.intellij.util.containers.JBTreeTraverser.<BasicElement>from(BasicElement::getChildren).withRoot(this).traverse()
      .find(e -> e instanceof BasicIdentifiedElement && ((BasicIdentifiedElement)e).getObjectId() == objectId);
  }
}
